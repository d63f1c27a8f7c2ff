// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftCreature;

public class EntityCreature extends Entity {
	private final Navigation navigation = new Navigation(this);
	/** The path the creature is set to follow; it is not walked, as there is no AI. */
	public PathEntity pathEntity;

	public EntityCreature(World world) {
		super(world);
	}

	public Navigation getNavigation() {
		return navigation;
	}

	public void setPathEntity(PathEntity path) {
		pathEntity = path;
	}

	@Override
	protected void createBukkitEntity(Location location) {
		new CraftCreature(world.getWorld(), location, this);
	}
}
