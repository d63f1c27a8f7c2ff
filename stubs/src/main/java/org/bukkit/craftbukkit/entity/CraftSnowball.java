// Stand-in for CraftBukkit: a Snowball.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Snowball;

public class CraftSnowball extends CraftProjectile implements Snowball {
	public CraftSnowball(CraftWorld world, Location location) {
		super(world, location);
	}
}
