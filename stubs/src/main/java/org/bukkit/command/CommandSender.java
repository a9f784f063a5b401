// Stand-in for the Bukkit API (which can't be had here): only what the plugin calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();
}
