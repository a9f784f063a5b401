/*
 * Dispatches the /jarvis subcommands, allowed only for ops and the console. With no arguments it
 * prints help; "getkeys" forwards its two values to GetKeysCommand, "reload" delegates to
 * ReloadConfigCommand, and "debug-mem" reports loaded chunks and entities per world plus JVM
 * memory figures.
 */
package net.raldario.jarvis.command;

import net.raldario.jarvis.Jarvis;
import net.raldario.util.MathUtils;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class JarvisCommand implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!command.getName().equalsIgnoreCase("jarvis")) {
    		return false;
    	}
    	// Other senders are ignored silently; returning true keeps Bukkit from printing usage.
    	if(!sender.isOp() && !(sender instanceof ConsoleCommandSender)) {
    		return true;
    	}
		// No return follows the help text; with zero args every later check fails and control
		// reaches the final return true.
		if(args.length == 0) {
			sender.sendMessage("Jarvis Commands");
            sender.sendMessage("---------------");
            sender.sendMessage("/jarvis getkeys server_id validation_key");
            sender.sendMessage("    Validates your server, and acquires the updated encryption keys.");
        }

		// getkeys needs exactly three args; any other count falls through to the block below,
		// where no branch matches and nothing is printed.
		if((args.length == 3) && args[0].equalsIgnoreCase("getkeys")) {
			String[] parms = { args[1], args[2] };
			GetKeysCommand cmd = new GetKeysCommand();
			return cmd.onCommand(sender, command, label, parms);
		}
		
		if(args.length >= 1) {
			if(args[0].equalsIgnoreCase("reload")) {
				ReloadConfigCommand cmd = new ReloadConfigCommand();
				// The full argument array is passed on, including the subcommand name.
				return cmd.onCommand(sender, command, label, args);
			}

			if(args[0].equalsIgnoreCase("debug-mem")) {
				int loadedChunks = 0;
				int loadedEntities = 0;
				for(World world : Jarvis.getInstance().getServer().getWorlds()) {
					sender.sendMessage("World \"" + world.getName() + "\": " + world.getLoadedChunks().length + " chunks, " + world.getEntities().size() + " entities.");
					loadedChunks += world.getLoadedChunks().length;
					loadedEntities += world.getEntities().size();
				}
				sender.sendMessage("Total Chunks/Entities: " + loadedChunks + "/" + loadedEntities);

		    	Runtime rt = Runtime.getRuntime();
		    	// Used is total minus free; a 512 MB heap with 200 MB free reports 312 MB used.
		    	String memUsed = MathUtils.humanReadableByteCount(rt.totalMemory() - rt.freeMemory());
		        String memFree = MathUtils.humanReadableByteCount(rt.freeMemory());

		        String memAvailable = MathUtils.humanReadableByteCount(rt.totalMemory());
		        // Max minus total is the heap the JVM may still grow into.
		        String memAvailableUnused = MathUtils.humanReadableByteCount(rt.maxMemory() - rt.totalMemory());
		        String memAllocation = MathUtils.humanReadableByteCount(rt.maxMemory());

		        sender.sendMessage("Memory Allocation: " + memAllocation + ", " + "Available: " + memAvailable + ", " + "Available (Unused): " + memAvailableUnused + ", " + "Used: " + memUsed + ", " + "Free: " + memFree + ".");
			}
		}
		return true;
	}
}
