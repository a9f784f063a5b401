// Stand-in for the Bukkit API (which can't be had here): only what the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerJoinEvent(Player player) {
		super(player);
	}

	public HandlerList getHandlers() {
		return handlers;
	}
}
