// Stand-in for CraftBukkit: a Sheep.
package org.bukkit.craftbukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Sheep;

public class CraftSheep extends CraftCreature implements Sheep {
	public CraftSheep(CraftWorld world, Location location) {
		super(world, location);
	}

	private DyeColor color = DyeColor.WHITE;

	/**
	 * There is no getColor here, unlike Bukkit's Sheep.
	 */
	public void setColor(DyeColor color) {
		this.color = color;
	}
}
