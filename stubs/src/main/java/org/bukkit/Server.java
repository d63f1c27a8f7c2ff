// Stand-in for the Bukkit API: the server as plug-ins see it.
package org.bukkit;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Player[] getOnlinePlayers();

	Player getPlayer(String name);

	World getWorld(String name);

	List<World> getWorlds();

	int getViewDistance();

	PluginCommand getPluginCommand(String name);
}
