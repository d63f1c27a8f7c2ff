// Stand-in for the Bukkit API: the base class of a plug-in, set up by the PluginLoader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginLoader loader;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;
	private boolean enabled;

	public final void init(Server server, PluginLoader loader, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.loader = loader;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		// Unlike Bukkit, no defaults are taken from the config.yml packed inside the plug-in.
		if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}

	public Server getServer() {
		return server;
	}

	public PluginLoader getPluginLoader() {
		return loader;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * In Bukkit, setEnabled also calls onEnable or onDisable when the state changes, but here it
	 * only sets the flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
