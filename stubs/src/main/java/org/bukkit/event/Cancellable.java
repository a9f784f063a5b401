// Stand-in for the Bukkit API (which can't be had here): only what the plugin calls.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancelled);
}
