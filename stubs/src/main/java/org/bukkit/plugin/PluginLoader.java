// Stand-in for the Bukkit API: loads plug-in jars, and enables and disables plug-ins.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader {
	private final Server server;
	private final File folder;

	public PluginLoader(Server server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/** Reads plugin.yml from the class path of loader and makes the plug-in, not yet enabled. */
	public Plugin loadPlugin(ClassLoader classLoader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, classLoader).getDeclaredConstructor().newInstance();
		return init(plugin, description);
	}

	public Plugin loadPlugin(File jar) throws Exception {
		return loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()));
	}

	/** Sets up a plug-in made by the host itself. */
	public Plugin init(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(server, this, description, new File(folder, description.getName()));
		server.getPluginManager().addPlugin(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) return;
		((JavaPlugin) plugin).setEnabled(true);
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		plugin.onDisable();
		server.getPluginManager().unregister(plugin);
		server.getScheduler().cancelTasks(plugin);
		((JavaPlugin) plugin).setEnabled(false);
	}
}
