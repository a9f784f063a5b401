package net.raldario.jarvis.command;

import net.raldario.jarvis.Jarvis;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadConfigCommand implements CommandExecutor {
    @Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The args are ignored, and it always returns true, so Bukkit never shows usage. The file is
		// read again before the config loads from it.
		Jarvis.getInstance().reloadConfig();
		Jarvis.getInstance().config.reloadConfigFromFile();
		return true;
	}
}
