// Stand-in for CraftBukkit: a Ghast.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Ghast;

public class CraftGhast extends CraftLivingEntity implements Ghast {
	public CraftGhast(CraftWorld world, Location location) {
		super(world, location);
	}
}
