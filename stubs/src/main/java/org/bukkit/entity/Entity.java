// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	int getEntityId();

	EntityType getType();

	Location getLocation();

	World getWorld();

	Server getServer();

	boolean teleport(Location location);

	boolean teleport(Entity entity);

	List<Entity> getNearbyEntities(double x, double y, double z);

	Vector getVelocity();

	void setVelocity(Vector velocity);

	void remove();

	boolean isDead();

	boolean isValid();

	int getFireTicks();

	void setFireTicks(int ticks);

	float getFallDistance();

	void setFallDistance(float distance);

	int getTicksLived();

	boolean setPassenger(Entity passenger);

	boolean eject();

	Entity getVehicle();

	boolean isInsideVehicle();
}
