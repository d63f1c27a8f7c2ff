// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
	int getHealth();

	void setHealth(int health);

	int getMaxHealth();

	void damage(int amount);

	void damage(int amount, Entity source);

	Location getEyeLocation();

	boolean addPotionEffect(PotionEffect effect);

	boolean addPotionEffect(PotionEffect effect, boolean force);

	int getRemainingAir();

	void setRemainingAir(int ticks);

	int getMaximumAir();

	Player getKiller();

	<T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
