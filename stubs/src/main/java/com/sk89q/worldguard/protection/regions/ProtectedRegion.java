// Stand-in for WorldGuard (not served by a registry here): a small working store of cuboid regions.
package com.sk89q.worldguard.protection.regions;

/** A cuboid region between two corners, inclusive. */
public class ProtectedRegion {
	private final String id;
	private final int[] min, max;

	public ProtectedRegion(String id, int[] min, int[] max) {
		this.id = id;
		this.min = min;
		this.max = max;
	}

	public String getId() {
		return id;
	}

	public boolean contains(int x, int y, int z) {
		return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
	}
}
