// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class World {
	private final CraftWorld world;

	public World(CraftWorld world) {
		this.world = world;
	}

	public CraftWorld getWorld() {
		return world;
	}

	/** A path for the creature to the block, searched within range; here straight to the block. */
	public PathEntity a(Entity entity, int x, int y, int z, float range, boolean b1, boolean b2, boolean b3, boolean b4) {
		return new PathEntity(x, y, z);
	}

	public boolean addEntity(Entity entity, SpawnReason reason) {
		world.entities.add(entity.getBukkitEntity());
		return true;
	}

	public void removeEntity(Entity entity) {
		entity.getBukkitEntity().remove();
	}
}
