// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import java.util.EnumSet;
import java.util.Set;

/** A block material: solid and light-blocking, or neither. */
public class Material {
	private static final Set<org.bukkit.Material> OPEN = EnumSet.of(org.bukkit.Material.WATER, org.bukkit.Material.STATIONARY_WATER,
			org.bukkit.Material.LAVA, org.bukkit.Material.STATIONARY_LAVA, org.bukkit.Material.LONG_GRASS, org.bukkit.Material.TORCH,
			org.bukkit.Material.FIRE, org.bukkit.Material.REDSTONE_WIRE, org.bukkit.Material.LEVER, org.bukkit.Material.REDSTONE_TORCH_OFF,
			org.bukkit.Material.REDSTONE_TORCH_ON, org.bukkit.Material.SNOW, org.bukkit.Material.PORTAL, org.bukkit.Material.WEB);
	private final boolean solid;

	private Material(boolean solid) {
		this.solid = solid;
	}

	static Material of(org.bukkit.Material type) {
		return new Material(!OPEN.contains(type));
	}

	public boolean isSolid() {
		return solid;
	}

	public boolean blocksLight() {
		return solid;
	}
}
