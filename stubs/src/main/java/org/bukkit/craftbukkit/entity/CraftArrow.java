// Stand-in for CraftBukkit: a Arrow.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Arrow;

public class CraftArrow extends CraftProjectile implements Arrow {
	public CraftArrow(CraftWorld world, Location location) {
		super(world, location);
	}
}
