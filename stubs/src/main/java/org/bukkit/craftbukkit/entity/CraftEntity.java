// Stand-in for CraftBukkit: an entity that keeps its place, motion and state plainly.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public class CraftEntity implements Entity {
	private static int nextId = 1;
	protected final net.minecraft.server.Entity handle;
	protected CraftWorld world;
	protected Location location;
	private final int id = nextId++;
	private Vector velocity = new Vector();
	private boolean dead;
	private int fireTicks;
	private float fallDistance;
	public int ticksLived;
	private Entity passenger, vehicle;

	public CraftEntity(CraftWorld world, Location location) {
		this(world, location, new net.minecraft.server.Entity(world.getHandle()));
	}

	public CraftEntity(CraftWorld world, Location location, net.minecraft.server.Entity handle) {
		this.world = world;
		this.location = location;
		this.handle = handle;
		handle.setBukkitEntity(this);
		handle.setPosition(location.getX(), location.getY(), location.getZ());
	}

	public net.minecraft.server.Entity getHandle() {
		return handle;
	}

	public int getEntityId() {
		return id;
	}

	/** The type whose API interface this class implements. */
	public EntityType getType() {
		for (EntityType type : EntityType.values()) if (getClass().getSimpleName().equals("Craft" + type.getEntityClass().getSimpleName())) return type;
		return null;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return world;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public boolean teleport(Location to) {
		if (to.getWorld() != world) {
			world.entities.remove(this);
			world = (CraftWorld) to.getWorld();
			world.entities.add(this);
		}
		location = to.clone();
		handle.setPosition(to.getX(), to.getY(), to.getZ());
		return true;
	}

	public boolean teleport(Entity entity) {
		return teleport(entity.getLocation());
	}

	/**
	 * Compares entity positions only, so entity sizes play no part, unlike CraftBukkit, which
	 * searches the entity's bounding box grown by x, y and z.
	 */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> list = new ArrayList<Entity>();
		for (Entity entity : world.getEntities()) {
			Location l = entity.getLocation();
			if (entity != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) list.add(entity);
		}
		return list;
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	public void remove() {
		dead = true;
		world.entities.remove(this);
	}

	public boolean isDead() {
		return dead;
	}

	public boolean isValid() {
		return !dead;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int ticks) {
		fireTicks = ticks;
	}

	public float getFallDistance() {
		return fallDistance;
	}

	public void setFallDistance(float distance) {
		fallDistance = distance;
	}

	public int getTicksLived() {
		return ticksLived;
	}

	public boolean setPassenger(Entity passenger) {
		if (passenger == null) return eject();
		this.passenger = passenger;
		((CraftEntity) passenger).vehicle = this;
		return true;
	}

	public boolean eject() {
		if (passenger == null) return false;
		((CraftEntity) passenger).vehicle = null;
		passenger = null;
		return true;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public boolean isInsideVehicle() {
		return vehicle != null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + "}";
	}
}
