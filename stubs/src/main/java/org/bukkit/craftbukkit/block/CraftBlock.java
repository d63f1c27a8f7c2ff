// Stand-in for CraftBukkit: a block of a CraftWorld, which keeps its type and data.
package org.bukkit.craftbukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.inventory.ItemStack;

public class CraftBlock implements Block {
	private final CraftWorld world;
	private final int x, y, z;

	public CraftBlock(CraftWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public int getTypeId() {
		return world.getTypeId(x, y, z);
	}

	public void setType(Material type) {
		setTypeId(type.getId());
	}

	public boolean setTypeId(int id) {
		world.setTypeIdAndData(x, y, z, id, (byte) 0);
		return true;
	}

	public byte getData() {
		return world.getData(x, y, z);
	}

	public void setData(byte data) {
		world.setTypeIdAndData(x, y, z, getTypeId(), data);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face.getModX(), face.getModY(), face.getModZ());
	}

	public Block getRelative(int modX, int modY, int modZ) {
		return world.getBlockAt(x + modX, y + modY, z + modZ);
	}

	public byte getLightLevel() {
		return world.getLightLevel(x, y, z);
	}

	public Biome getBiome() {
		// One biome for the whole world, where CraftBukkit reads the block's column.
		return world.getBiome();
	}

	public BlockState getState() {
		return world.getState(this);
	}

	/** Drops the block as an item and leaves air. */
	public boolean breakNaturally() {
		if (getType() == Material.AIR) return false;
		// Drops one item of the block's own type, where CraftBukkit drops what the block yields,
		// such as cobblestone for stone.
		world.dropItemNaturally(getLocation(), new ItemStack(getType(), 1));
		setTypeId(0);
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(world.getName(), x, y, z);
	}

	@Override
	public String toString() {
		return "CraftBlock{x=" + x + ",y=" + y + ",z=" + z + "}";
	}
}
