// Stand-in for CraftBukkit: a SmallFireball.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.SmallFireball;

public class CraftSmallFireball extends CraftFireball implements SmallFireball {
	public CraftSmallFireball(CraftWorld world, Location location) {
		super(world, location);
	}
}
