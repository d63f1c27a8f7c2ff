// Stand-in for CraftBukkit: a IronGolem.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.IronGolem;

public class CraftIronGolem extends CraftCreature implements IronGolem {
	public CraftIronGolem(CraftWorld world, Location location) {
		super(world, location);
	}
}
