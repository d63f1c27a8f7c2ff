// Stand-in for the Bukkit API: a plug-in as the host sees it.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	FileConfiguration getConfig();

	void saveConfig();

	Server getServer();

	PluginLoader getPluginLoader();

	boolean isEnabled();

	void onEnable();

	void onDisable();
}
