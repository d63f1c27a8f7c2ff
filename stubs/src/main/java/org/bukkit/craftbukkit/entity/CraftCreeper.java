// Stand-in for CraftBukkit: a Creeper.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Creeper;

public class CraftCreeper extends CraftCreature implements Creeper {
	public CraftCreeper(CraftWorld world, Location location) {
		super(world, location);
	}
}
