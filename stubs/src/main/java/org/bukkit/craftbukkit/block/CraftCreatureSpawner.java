// Stand-in for CraftBukkit: a spawner block's state; update() writes its creature type back.
package org.bukkit.craftbukkit.block;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;

public class CraftCreatureSpawner extends CraftBlockState implements CreatureSpawner {
	private EntityType spawnedType;
	private final int delay;

	public CraftCreatureSpawner(Block block) {
		super(block);
		EntityType type = ((CraftWorld) block.getWorld()).spawnerTypes.get(block);
		spawnedType = type == null ? EntityType.PIG_ZOMBIE : type;
		Integer delay = ((CraftWorld) block.getWorld()).spawnerDelays.get(block);
		this.delay = delay == null ? 200 : delay;
	}

	public EntityType getSpawnedType() {
		return spawnedType;
	}

	public void setSpawnedType(EntityType type) {
		spawnedType = type;
	}

	public int getDelay() {
		return delay;
	}

	@Override
	public boolean update() {
		((CraftWorld) block.getWorld()).spawnerTypes.put(block, spawnedType);
		// Always returns true here, even if the block has since changed type; Bukkit's update()
		// leaves such a block alone and returns false.
		return true;
	}
}
