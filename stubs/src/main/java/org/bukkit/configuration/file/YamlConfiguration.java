// Stand-in for the Bukkit API: YAML files, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(InputStream in) {
		YamlConfiguration config = new YamlConfiguration();
		// A null stream gives an empty configuration and malformed YAML throws SnakeYAML's
		// exception, where Bukkit rejects a null stream and logs a parse error instead.
		if (in != null) read(config, new Yaml().load(in));
		return config;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	private static void read(ConfigurationSection section, Object data) {
		if (!(data instanceof Map)) return;
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
			String key = String.valueOf(entry.getKey());
			if (entry.getValue() instanceof Map) read(section.createSection(key), entry.getValue());
			else section.set(key, entry.getValue());
		}
	}

	private static Map<String, Object> write(ConfigurationSection section) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			data.put(key, value instanceof ConfigurationSection ? write((ConfigurationSection) value) : value);
		}
		return data;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(write(this)).getBytes(StandardCharsets.UTF_8));
	}
}
