// Stand-in for CraftBukkit: a TNTPrimed.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.TNTPrimed;

public class CraftTNTPrimed extends CraftEntity implements TNTPrimed {
	public CraftTNTPrimed(CraftWorld world, Location location) {
		super(world, location);
	}

	private int fuseTicks = 80;
	private float yield = 4;
	private boolean incendiary;

	public void setFuseTicks(int ticks) {
		fuseTicks = ticks;
	}

	/**
	 * Stays at the last value set, whereas the server's fuse counts down each tick.
	 */
	public int getFuseTicks() {
		return fuseTicks;
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	public float getYield() {
		return yield;
	}

	public void setIsIncendiary(boolean incendiary) {
		this.incendiary = incendiary;
	}

	public boolean isIncendiary() {
		return incendiary;
	}
}
