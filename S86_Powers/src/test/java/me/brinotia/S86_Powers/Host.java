package me.brinotia.S86_Powers;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

/** The stand-in server with world "world" and the plug-in enabled, as the tests share it. */
public class Host {
	public final CraftServer server;
	public final CraftWorld world;
	public final S86_Powers plugin;
	public WorldGuardPlugin worldGuard;

	public Host(File folder, boolean withWorldGuard) throws Exception {
		server = new CraftServer(folder);
		world = server.createWorld("world");
		if (withWorldGuard) {
			worldGuard = new WorldGuardPlugin();
			server.getPluginLoader().init(worldGuard, new PluginDescriptionFile("WorldGuard", WorldGuardPlugin.class.getName(), "test"));
			server.getPluginLoader().enablePlugin(worldGuard);
		}
		plugin = (S86_Powers) server.getPluginLoader().loadPlugin(getClass().getClassLoader());
		server.getPluginLoader().enablePlugin(plugin);
	}

	public Host(File folder) throws Exception {
		this(folder, true);
	}

	/** A survival player, not op, standing at x, 64, z. */
	public CraftPlayer player(String name, double x, double z) {
		return server.addPlayer(name, new Location(world, x, 64, z));
	}

	public void command(CommandSender sender, String line) {
		server.dispatchCommand(sender, line);
	}

	/** Gives the power with the real command, run as the console. */
	public CraftPlayer give(CraftPlayer player, String power) {
		command(server.console, "powers player " + player.getName() + " " + power);
		return player;
	}

	public <T extends Event> T fire(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	/** The messages joined by new lines, without colour codes; clears them. */
	public static String text(List<String> messages) {
		String text = String.join("\n", messages).replaceAll("\u00a7.", "");
		messages.clear();
		return text;
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) server.tick();
	}
}
