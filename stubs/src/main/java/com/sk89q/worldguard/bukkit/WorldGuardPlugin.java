// Stand-in for WorldGuard (not served by a registry here): a small working store of cuboid regions.
package com.sk89q.worldguard.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * The WorldGuard plug-in: one region manager per world. On enable it reads regions.yml in its data
 * folder, laid out as <world>.<id>.min / .max: [x, y, z].
 */
public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	@Override
	public void onEnable() {
		YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "regions.yml"));
		for (String world : file.getKeys(false)) {
			ConfigurationSection regions = file.getConfigurationSection(world);
			for (String id : regions.getKeys(false)) getRegionManager(world).addRegion(new ProtectedRegion(id, corner(regions.get(id + ".min")), corner(regions.get(id + ".max"))));
		}
	}

	private static int[] corner(Object list) {
		List<?> xyz = (List<?>) list;
		return new int[] { ((Number) xyz.get(0)).intValue(), ((Number) xyz.get(1)).intValue(), ((Number) xyz.get(2)).intValue() };
	}

	private RegionManager getRegionManager(String world) {
		if (!managers.containsKey(world)) managers.put(world, new RegionManager());
		return managers.get(world);
	}

	public RegionManager getRegionManager(World world) {
		return getRegionManager(world.getName());
	}
}
