/*
 * Report severity levels; emit sends the constant name as text.
 */
package net.raldario.jarvis.api.model;

public enum Severity { INFO, LOW, MEDIUM, HIGH, URGENT }
