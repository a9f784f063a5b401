// Stand-in for the Bukkit API (which can't be had here): a player, never op, whose messages the
// stand-in server prints.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final PrintStream out;

	public Player(String name, Location location, PrintStream out) {
		super(location);
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[to " + name + "] " + message);
	}

	public boolean isOp() {
		return false;
	}
}
