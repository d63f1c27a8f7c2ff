// Stand-in for CraftBukkit: a Fireball.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Fireball;
import org.bukkit.util.Vector;

public class CraftFireball extends CraftProjectile implements Fireball {
	public CraftFireball(CraftWorld world, Location location) {
		super(world, location);
	}

	private Vector direction = new Vector();
	private float yield = 1;
	private boolean incendiary;

	/**
	 * Only keeps a copy of the vector here, whereas CraftBukkit also sets the fireball's flight by
	 * it.
	 */
	public void setDirection(Vector direction) {
		this.direction = direction.clone();
	}

	public Vector getDirection() {
		return direction.clone();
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
