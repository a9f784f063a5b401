/*
 * Five deprecated severity levels, declared in order from INFO to URGENT.
 */
package net.raldario.jarvis.model;

@Deprecated
public enum Severity {
    INFO,
    LOW,
    MEDIUM,
    HIGH,
    URGENT;
}
