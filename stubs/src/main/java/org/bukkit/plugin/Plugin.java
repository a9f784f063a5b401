// Stand-in for the Bukkit API (which can't be had here): only what the plugin calls.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();
}
