// Stand-in for the game server (a Bukkit host, which can't be had here). It does the host's part
// for the plugins in plugins/ and no more: loads and enables them, ticks the tasks they schedule,
// dispatches their events and commands, and turns console lines into what a real server would
// produce. Lines: jarvis ARGS..., join NAME, quit NAME, chat NAME MESSAGE..., tnt WORLD X Y Z,
// tps N, stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private static final Logger log = Logger.getLogger("Server");
	private static final String LINES = "Lines: jarvis ARGS..., join NAME, quit NAME, chat NAME MESSAGE..., tnt WORLD X Y Z, tps N, stop";

	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final Map<Integer, Task> tasks = new ConcurrentHashMap<Integer, Task>();
	private final AtomicInteger lastTaskId = new AtomicInteger();
	private final BlockingQueue<FutureTask<Object>> work = new LinkedBlockingQueue<FutureTask<Object>>();
	private final Thread mainThread = new Thread(this::tick, "Server thread");
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean isOp() {
			return true;
		}
	};
	private volatile int ticksPerSecond = 20;
	private volatile boolean running = true;
	private volatile long tick;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.line(line);
			} catch (Exception ex) {
				System.out.println("Cannot run \"" + line + "\": " + ex);
			}
		}
		server.stop();
		System.exit(0);
	}

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		worlds.put("world", new World("world"));
		Bukkit.setServer(this);
	}

	// Starts the main thread and loads and enables every jar in plugins/ on it.
	public void start() throws Exception {
		mainThread.start();
		File[] jars = new File(folder, "plugins").listFiles();
		for (File jar : jars == null ? new File[0] : jars) {
			if (jar.getName().endsWith(".jar")) {
				onMain(() -> enable(jar));
			}
		}
		log.info("Done. " + LINES);
	}

	public void stop() throws Exception {
		onMain(() -> {
			for (JavaPlugin plugin : plugins) {
				disablePlugin(plugin);
			}
		});
		running = false;
	}

	// Runs one console line and returns when it is done.
	public void line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
			case "":
				break;
			case "join":
				onMain(() -> {
					Player player = new Player(words[1], new Location(worlds.get("world"), 0, 64, 0), out);
					players.put(player.getName(), player);
					worlds.get("world").addEntity(player);
					callEvent(new PlayerJoinEvent(player));
				});
				break;
			case "quit":
				onMain(() -> {
					Player player = players.remove(words[1]);
					if (player == null) {
						out.println(words[1] + " is not online.");
						return;
					}
					player.getLocation().getWorld().removeEntity(player);
					callEvent(new PlayerQuitEvent(player));
				});
				break;
			case "chat":
				// Chat arrives on a thread of its own, as in the game; a command runs on the main thread.
				Player player = players.get(words[1]);
				String message = line.trim().split("\\s+", 3)[2];
				if (player == null) {
					out.println(words[1] + " is not online.");
				} else if (message.startsWith("/")) {
					onMain(() -> dispatch(player, message.substring(1).split("\\s+")));
				} else {
					// The line is printed before the event is called, so handlers cannot cancel or
					// reformat it as Bukkit's chat event allows.
					out.println("<" + player.getName() + "> " + message);
					callEvent(new AsyncPlayerChatEvent(player, message));
				}
				break;
			case "tnt":
				onMain(() -> {
					World world = worlds.computeIfAbsent(words[1], World::new);
					TNTPrimed tnt = new TNTPrimed(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
					world.addEntity(tnt);
					// Nothing reads the cancelled flag afterwards and no explosion follows, so
					// cancelling changes nothing here.
					callEvent(new ExplosionPrimeEvent(tnt));
				});
				break;
			case "tps":
				ticksPerSecond = Math.max(1, Integer.parseInt(words[1]));
				break;
			case "stop":
				stop();
				break;
			default:
				onMain(() -> dispatch(console, words));
		}
	}

	private void onMain(Runnable runnable) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(runnable, null);
		if (Thread.currentThread() == mainThread) {
			task.run();
		} else {
			work.add(task);
		}
		task.get();
	}

	private void tick() {
		long next = System.nanoTime();
		while (running) {
			FutureTask<Object> job;
			while ((job = work.poll()) != null) {
				job.run();
			}
			for (Task task : tasks.values()) {
				if (tick >= task.next) {
					task.next = tick + Math.max(1, task.period);
					try {
						task.runnable.run();
					} catch (Throwable ex) {
						log.log(Level.SEVERE, "Task threw", ex);
					}
				}
			}
			tick++;
			// A slow tick is not made up for: the next one comes a full tick later.
			next = Math.max(next + TimeUnit.SECONDS.toNanos(1) / ticksPerSecond, System.nanoTime());
			long wait;
			while ((wait = next - System.nanoTime()) > 0) {
				try {
					job = work.poll(wait, TimeUnit.NANOSECONDS);
				} catch (InterruptedException ex) {
					return;
				}
				if (job != null) {
					job.run();
				}
			}
		}
	}

	/**
	 * Each jar is loaded and enabled before the next is read, in listFiles order, with no onLoad
	 * and no depend or softdepend ordering, whereas Bukkit loads every plugin before enabling any.
	 */
	@SuppressWarnings("unchecked")
	private void enable(File jar) {
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			Map<String, Object> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			String name = (String) description.get("name");
			Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
			for (String command : declared == null ? new ArrayList<String>() : declared.keySet()) {
				Object usage = declared.get(command) == null ? null : declared.get(command).get("usage");
				commands.put(command, new PluginCommand(command, usage == null ? null : usage.toString()));
			}
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
			plugin.init(this, name, new File(folder, "plugins/" + name), commands);
			plugins.add(plugin);
			log.info("Enabling " + name);
			plugin.setEnabled(true);
		} catch (Throwable ex) {
			log.log(Level.SEVERE, "Cannot enable " + jar, ex);
		}
	}

	/**
	 * A command with no executor set does nothing here, while in Bukkit the owning plugin is the
	 * default executor, whose onCommand returns false and so sends the usage.
	 */
	private void dispatch(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0].toLowerCase());
			if (command == null) {
				continue;
			}
			if (!plugin.isEnabled()) {
				sender.sendMessage("Cannot execute command '" + words[0] + "': plugin " + plugin.getName() + " is disabled.");
			} else if (command.getExecutor() != null
					&& !command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
					&& command.getUsage() != null) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
			return;
		}
		sender.sendMessage("Unknown command. " + LINES);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	/**
	 * Only public methods are found, and a disabled plugin may register; Bukkit also finds
	 * non-public handler methods and refuses listeners from a disabled plugin.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1) {
				handlers.add(new Handler(plugin, listener, method, annotation.priority()));
			}
		}
	}

	/**
	 * Only the enabled flag changes: the plugin's tasks keep running and its handlers stay listed,
	 * though callEvent skips them, whereas Bukkit cancels the plugin's tasks and unregisters its
	 * listeners.
	 */
	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) {
			log.info("Disabling " + plugin.getName());
			((JavaPlugin) plugin).setEnabled(false);
		}
	}

	// Calls the enabled plugins' handlers for this type of event, lowest priority first.
	public void callEvent(Event event) {
		for (EventPriority priority : EventPriority.values()) {
			for (Handler handler : handlers) {
				if (handler.priority == priority && handler.plugin.isEnabled()
						&& handler.method.getParameterTypes()[0].isInstance(event)) {
					try {
						handler.method.invoke(handler.listener, event);
					} catch (Exception ex) {
						log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), ex);
					}
				}
			}
		}
	}

	/**
	 * The plugin argument is ignored, so the task is not tied to its plugin and a disabled plugin
	 * may schedule; Bukkit refuses a disabled plugin.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		int id = lastTaskId.incrementAndGet();
		tasks.put(id, new Task(runnable, tick + delay, period));
		return id;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	public int getTaskCount() {
		return tasks.size();
	}

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}
