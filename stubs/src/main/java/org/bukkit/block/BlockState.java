// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
	Block getBlock();

	Material getType();

	boolean update();
}
