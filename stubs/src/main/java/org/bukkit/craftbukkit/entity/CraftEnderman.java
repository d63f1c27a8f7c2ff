// Stand-in for CraftBukkit: a Enderman.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Enderman;

public class CraftEnderman extends CraftCreature implements Enderman {
	public CraftEnderman(CraftWorld world, Location location) {
		super(world, location);
	}
}
