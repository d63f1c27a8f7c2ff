// Stand-in for the Bukkit API (no server is served by a registry here): a section of nested keys.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

	/** The section that holds the last key of path, created on the way when create is set. */
	private ConfigurationSection parent(String path, boolean create) {
		ConfigurationSection section = this;
		String[] keys = path.split("\\.", -1);
		for (int i = 0; i < keys.length - 1 && section != null; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof ConfigurationSection) && create) {
				next = new ConfigurationSection();
				section.map.put(keys[i], next);
			}
			section = next instanceof ConfigurationSection ? (ConfigurationSection) next : null;
		}
		return section;
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public Object get(String path) {
		ConfigurationSection section = parent(path, false);
		if (section == null) return null;
		// An empty last key ("players.") names the section itself.
		return last(path).isEmpty() ? section : section.map.get(last(path));
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public void set(String path, Object value) {
		if (value == null) {
			ConfigurationSection section = parent(path, false);
			if (section != null) section.map.remove(last(path));
		} else parent(path, true).map.put(last(path), value);
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}

	/** A copy of the keys of this section, in order. */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) for (Object o : (List<?>) value) list.add(String.valueOf(o));
		return list;
	}
}
