// Stand-in for CraftBukkit: a Blaze.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.EntityBlaze;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Blaze;

public class CraftBlaze extends CraftCreature implements Blaze {
	public CraftBlaze(CraftWorld world, Location location) {
		super(world, location, new EntityBlaze(world.getHandle()));
	}

	public CraftBlaze(CraftWorld world, Location location, EntityBlaze handle) {
		super(world, location, handle);
	}
}
