// Stand-in for WorldGuard (not served by a registry here): a small working store of cuboid regions.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** The regions of one world, by id (ids ignore case). */
public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}

	public ApplicableRegionSet getApplicableRegions(Location loc) {
		List<ProtectedRegion> list = new ArrayList<ProtectedRegion>();
		for (ProtectedRegion region : regions.values()) if (region.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) list.add(region);
		return new ApplicableRegionSet(list);
	}
}
