// Stand-in for CraftBukkit: a EnderPearl.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EnderPearl;

public class CraftEnderPearl extends CraftProjectile implements EnderPearl {
	public CraftEnderPearl(CraftWorld world, Location location) {
		super(world, location);
	}
}
