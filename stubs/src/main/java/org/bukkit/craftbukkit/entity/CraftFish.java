// Stand-in for CraftBukkit: a Fish.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Fish;

public class CraftFish extends CraftProjectile implements Fish {
	public CraftFish(CraftWorld world, Location location) {
		super(world, location);
	}
}
