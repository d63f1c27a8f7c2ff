// Stand-in for the Bukkit API: a position with a look direction in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	public Block getBlock() {
		return world.getBlockAt(this);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	/** The unit vector the yaw and pitch look along (yaw 0 looks to +z). */
	public Vector getDirection() {
		double rotX = Math.toRadians(yaw), rotY = Math.toRadians(pitch);
		double xz = Math.cos(rotY);
		return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
	}

	public Location setDirection(Vector v) {
		double xz = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
		// Yaw lands in -180 to 180 here, where Bukkit gives 0 to 360; for a vertical vector Bukkit
		// changes only pitch, while here yaw becomes 0.
		yaw = (float) Math.toDegrees(Math.atan2(-v.getX(), v.getZ()));
		pitch = (float) Math.toDegrees(Math.atan(-v.getY() / xz));
		return this;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location add(Vector v) {
		return add(v.getX(), v.getY(), v.getZ());
	}

	public Location add(Location l) {
		return add(l.x, l.y, l.z);
	}

	public Location subtract(double x, double y, double z) {
		return add(-x, -y, -z);
	}

	public Location subtract(Vector v) {
		return add(-v.getX(), -v.getY(), -v.getZ());
	}

	public Location subtract(Location l) {
		return add(-l.x, -l.y, -l.z);
	}

	/**
	 * Measures across worlds too; Bukkit throws IllegalArgumentException when the worlds differ or
	 * either is null.
	 */
	public double distanceSquared(Location l) {
		return (x - l.x) * (x - l.x) + (y - l.y) * (y - l.y) + (z - l.z) * (z - l.z);
	}

	public double distance(Location l) {
		return Math.sqrt(distanceSquared(l));
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z, yaw, pitch);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location l = (Location) o;
		return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(x, y, z, yaw, pitch);
	}

	@Override
	public String toString() {
		return "Location{" + world.getName() + "," + x + "," + y + "," + z + "}";
	}
}
