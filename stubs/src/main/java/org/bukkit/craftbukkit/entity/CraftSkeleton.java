// Stand-in for CraftBukkit: a Skeleton.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Skeleton;

public class CraftSkeleton extends CraftCreature implements Skeleton {
	public CraftSkeleton(CraftWorld world, Location location) {
		super(world, location);
	}
}
