// Stand-in for the Bukkit API: what a plug-in's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> data;

	/**
	 * Unlike Bukkit, which throws InvalidDescriptionException when name, main or version is
	 * missing, this stub reads any YAML map without checks.
	 */
	public PluginDescriptionFile(InputStream in) {
		this.data = new Yaml().load(in);
	}

	public PluginDescriptionFile(String name, String main, String version) {
		this.data = Map.of("name", name, "main", main, "version", version);
	}

	public String getName() {
		return (String) data.get("name");
	}

	public String getMain() {
		return (String) data.get("main");
	}

	public String getVersion() {
		return String.valueOf(data.get("version"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		return (Map<String, Object>) data.getOrDefault("commands", Collections.emptyMap());
	}

	/** The declared default of a permission ("true", "false", "op", "not op"), or null. */
	@SuppressWarnings("unchecked")
	public String getPermissionDefault(String name) {
		Map<String, Object> perms = (Map<String, Object>) data.getOrDefault("permissions", Collections.emptyMap());
		Object perm = perms.get(name);
		return perm instanceof Map ? String.valueOf(((Map<String, Object>) perm).get("default")) : null;
	}
}
