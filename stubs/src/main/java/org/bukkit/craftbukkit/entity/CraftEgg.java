// Stand-in for CraftBukkit: a Egg.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Egg;

public class CraftEgg extends CraftProjectile implements Egg {
	public CraftEgg(CraftWorld world, Location location) {
		super(world, location);
	}
}
