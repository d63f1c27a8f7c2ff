// Stand-in for the Bukkit API.
package org.bukkit.block;

public enum Biome {
	PLAINS, DESERT, DESERT_HILLS, FOREST, OCEAN
}
