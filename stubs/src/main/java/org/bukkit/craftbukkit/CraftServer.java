// Stand-in for CraftBukkit: the server that hosts the plug-ins. Its main is the example that does
// the host's part: it loads the plug-in jars named on its command line and the WorldGuard
// stand-in, makes world "world", enables them, ticks 20 times a second and runs each line typed on
// standard input as a console command until "stop".
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class CraftServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginLoader loader;
	private final List<World> worlds = new ArrayList<World>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	public final ConsoleCommandSender console = new ConsoleCommandSender();

	/** Plug-ins keep their data in folders under pluginFolder. */
	public CraftServer(File pluginFolder) {
		loader = new PluginLoader(this, pluginFolder);
		Bukkit.setServer(this);
	}

	public PluginLoader getPluginLoader() {
		return loader;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CraftWorld createWorld(String name) {
		CraftWorld world = new CraftWorld(name);
		worlds.add(world);
		return world;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		for (World world : worlds) if (world.getName().equals(name)) return world;
		return null;
	}

	/** A player joins, in survival, at the given place. */
	public CraftPlayer addPlayer(String name, Location location) {
		CraftPlayer player = new CraftPlayer((CraftWorld) location.getWorld(), location, name);
		((CraftWorld) location.getWorld()).entities.add(player);
		return player;
	}

	public Player[] getOnlinePlayers() {
		List<Player> players = new ArrayList<Player>();
		for (World world : worlds) for (Player player : world.getPlayers()) if (player.isOnline()) players.add(player);
		return players.toArray(new Player[0]);
	}

	/** The online player of that name, or else the first whose name starts with it, ignoring case. */
	public Player getPlayer(String name) {
		Player found = null;
		for (Player player : getOnlinePlayers()) {
			if (player.getName().equalsIgnoreCase(name)) return player;
			if (found == null && player.getName().toLowerCase().startsWith(name.toLowerCase())) found = player;
		}
		return found;
	}

	public int getViewDistance() {
		return 10;
	}

	public PluginCommand getPluginCommand(String name) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin.getDescription().getCommands().containsKey(name)) {
				if (!commands.containsKey(name)) commands.put(name, new PluginCommand(name, plugin));
				return commands.get(name);
			}
		}
		return null;
	}

	/** Runs a command line (without the slash) as the sender would. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		PluginCommand command = getPluginCommand(words[0].toLowerCase());
		if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
			sender.sendMessage("Unknown command. Type \"help\" for help.");
			return false;
		}
		return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** One server tick. */
	public void tick() {
		scheduler.tick();
		for (World world : worlds) for (org.bukkit.entity.Entity entity : world.getEntities()) ((org.bukkit.craftbukkit.entity.CraftEntity) entity).ticksLived++;
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(new File("plugins"));
		server.console.echo = true;
		server.createWorld("world");
		for (String jar : args) server.loader.loadPlugin(new File(jar));
		server.loader.init(new WorldGuardPlugin(), new PluginDescriptionFile("WorldGuard", WorldGuardPlugin.class.getName(), "stand-in"));
		// The WorldGuard stand-in first, so that plug-ins find it when they are enabled.
		Plugin[] plugins = server.pluginManager.getPlugins();
		server.loader.enablePlugin(plugins[plugins.length - 1]);
		for (Plugin plugin : plugins) server.loader.enablePlugin(plugin);
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("Stand-in server ready. Type console commands (e.g. \"powers\"), or \"stop\".");
		while (true) {
			long start = System.currentTimeMillis();
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equalsIgnoreCase("stop")) {
					for (Plugin plugin : server.pluginManager.getPlugins()) server.loader.disablePlugin(plugin);
					return;
				}
				if (!line.trim().isEmpty()) server.dispatchCommand(server.console, line.replaceFirst("^/", ""));
			}
			server.tick();
			Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
		}
	}
}
