// Stand-in for CraftBukkit: the state of a block.
package org.bukkit.craftbukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class CraftBlockState implements BlockState {
	protected final Block block;
	private final Material type;

	public CraftBlockState(Block block) {
		this.block = block;
		this.type = block.getType();
	}

	public Block getBlock() {
		return block;
	}

	public World getWorld() {
		return block.getWorld();
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public Material getType() {
		return type;
	}

	public boolean update() {
		return true;
	}

	/** States of the same block and type are equal, as CraftBukkit's are. */
	@Override
	public boolean equals(Object o) {
		return o instanceof CraftBlockState && ((CraftBlockState) o).block.equals(block) && ((CraftBlockState) o).type == type;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(block, type);
	}
}
