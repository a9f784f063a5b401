// Stand-in for the Bukkit API (which can't be had here): the plugin only counts chunks.
package org.bukkit;

public class Chunk {
}
