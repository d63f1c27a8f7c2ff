// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
	Block getBlock();

	World getWorld();

	Location getLocation();

	Material getType();

	boolean update();
}
