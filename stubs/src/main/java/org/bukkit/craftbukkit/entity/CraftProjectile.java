// Stand-in for CraftBukkit: a Projectile.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

public abstract class CraftProjectile extends CraftEntity implements Projectile {
	public CraftProjectile(CraftWorld world, Location location) {
		super(world, location);
	}

	private LivingEntity shooter;
	private boolean bounce;

	public LivingEntity getShooter() {
		return shooter;
	}

	public void setShooter(LivingEntity shooter) {
		this.shooter = shooter;
	}

	/**
	 * Stored but never read, and Bukkit's Projectile also declares doesBounce, which is absent
	 * here.
	 */
	public void setBounce(boolean bounce) {
		this.bounce = bounce;
	}
}
