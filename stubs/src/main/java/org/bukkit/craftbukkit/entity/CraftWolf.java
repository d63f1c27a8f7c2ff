// Stand-in for CraftBukkit: a Wolf.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Wolf;

public class CraftWolf extends CraftCreature implements Wolf {
	public CraftWolf(CraftWorld world, Location location) {
		super(world, location);
	}

	private boolean tamed, angry;
	private AnimalTamer owner;

	public void setTamed(boolean tame) {
		tamed = tame;
	}

	public boolean isTamed() {
		return tamed;
	}

	public void setOwner(AnimalTamer owner) {
		this.owner = owner;
	}

	public AnimalTamer getOwner() {
		return owner;
	}

	public void setAngry(boolean angry) {
		this.angry = angry;
	}

	public boolean isAngry() {
		return angry;
	}
}
