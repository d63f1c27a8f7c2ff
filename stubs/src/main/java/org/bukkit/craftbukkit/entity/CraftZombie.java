// Stand-in for CraftBukkit: a Zombie.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Zombie;

public class CraftZombie extends CraftCreature implements Zombie {
	public CraftZombie(CraftWorld world, Location location) {
		super(world, location);
	}
}
