// Stand-in for CraftBukkit: a PigZombie.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.PigZombie;

public class CraftPigZombie extends CraftZombie implements PigZombie {
	public CraftPigZombie(CraftWorld world, Location location) {
		super(world, location);
	}

	private boolean angry;

	public void setAngry(boolean angry) {
		this.angry = angry;
	}

	public boolean isAngry() {
		return angry;
	}
}
