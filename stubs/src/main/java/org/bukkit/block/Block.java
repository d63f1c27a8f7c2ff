// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Declares only a subset of Bukkit's Block methods.
 */
public interface Block {
	World getWorld();

	int getX();

	int getY();

	int getZ();

	Location getLocation();

	Material getType();

	int getTypeId();

	void setType(Material type);

	boolean setTypeId(int id);

	byte getData();

	void setData(byte data);

	Block getRelative(BlockFace face);

	Block getRelative(int modX, int modY, int modZ);

	byte getLightLevel();

	Biome getBiome();

	BlockState getState();

	boolean breakNaturally();
}
