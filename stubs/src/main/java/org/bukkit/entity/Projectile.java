// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface Projectile extends Entity {
	LivingEntity getShooter();

	void setShooter(LivingEntity shooter);

	void setBounce(boolean bounce);
}
