// Stand-in for CraftBukkit: a Spider.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Spider;

public class CraftSpider extends CraftCreature implements Spider {
	public CraftSpider(CraftWorld world, Location location) {
		super(world, location);
	}
}
