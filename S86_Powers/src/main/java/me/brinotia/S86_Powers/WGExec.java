/*
 * Adds or removes a region's key in the main plugin config and tells the sender whether anything
 * changed. The world name and region id together form the path, so the same id in two worlds makes
 * two separate entries.
 */
package me.brinotia.S86_Powers;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Keeps the neutral regions that /powers region adds and removes, as regions.<world>.<region id>
 * in the plugin config. ComExec saves the config after each command.
 */
public class WGExec {
	private FileConfiguration config;
	private String s86Logo = ChatColor.WHITE + "["+ ChatColor.AQUA +"S86 Powers"+ ChatColor.WHITE +"] ";
	
	public WGExec(S86_Powers plugin) {
		config = plugin.getConfig();
	}
	
	public void addRegion(CommandSender sender, World world, ProtectedRegion region) {
		if(config.contains("regions." + world.getName() + "." + region.getId())) {
			sender.sendMessage(s86Logo + ChatColor.RED + "Region '" + region.getId() + "' is already in the list.");
		} else {
			// An empty section is enough to mark a region, since both methods test only whether
			// the path exists.
			config.createSection("regions." + world.getName() + "." + region.getId());
			sender.sendMessage(s86Logo + ChatColor.GREEN + "Region '" + region.getId() + "' added successfully.");
		}
	}
	
	public void removeRegion(CommandSender sender, World world, ProtectedRegion region) {
		if(config.contains("regions." + world.getName() + "." + region.getId())) {
			// Setting the path to null deletes it, so a second removal of the same region reports
			// that it is not in the list.
			config.set("regions." + world.getName() + "." + region.getId(), null);
			sender.sendMessage(s86Logo + ChatColor.GREEN + "Region '" + region.getId() + "' removed successfully.");
		} else {
			sender.sendMessage(s86Logo + ChatColor.RED + "Region '" + region.getId() + "' is not in the list.");
		}
	}
}
