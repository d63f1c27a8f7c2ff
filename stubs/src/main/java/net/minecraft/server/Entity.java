// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftEntity;

public class Entity {
	public World world;
	public double locX, locY, locZ;
	private CraftEntity bukkitEntity;

	public Entity(World world) {
		this.world = world;
	}

	public void setPosition(double x, double y, double z) {
		locX = x;
		locY = y;
		locZ = z;
	}

	public void setBukkitEntity(CraftEntity entity) {
		bukkitEntity = entity;
	}

	/** The API view of this entity, made on first use. */
	public CraftEntity getBukkitEntity() {
		if (bukkitEntity == null) createBukkitEntity(new Location(world.getWorld(), locX, locY, locZ));
		return bukkitEntity;
	}

	protected void createBukkitEntity(Location location) {
		new CraftEntity(world.getWorld(), location, this);
	}
}
