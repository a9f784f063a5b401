/*
 * Pairs a type string with the whole second in which it was constructed.
 */
package net.raldario.jarvis.model;

public class EmitPackage {
    // Unix time in seconds
    public final long timestamp = System.currentTimeMillis() / 1000;
    public final String type;

    public EmitPackage(String type) {
        this.type = type;
    }
}
