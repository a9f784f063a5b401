/*
 * Possible outcomes of one Emitter.emit call.
 */
package net.raldario.jarvis.api.model;

public enum EmitterResult { SUCCESS, NETWORK_ERROR, SENT_RECENTLY, ENCRYPTION_NOT_AVAILABLE }
