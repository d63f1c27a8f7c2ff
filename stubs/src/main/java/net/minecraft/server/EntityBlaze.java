// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftBlaze;

public class EntityBlaze extends EntityCreature {
	public EntityBlaze(World world) {
		super(world);
	}

	@Override
	protected void createBukkitEntity(Location location) {
		new CraftBlaze(world.getWorld(), location, this);
	}
}
