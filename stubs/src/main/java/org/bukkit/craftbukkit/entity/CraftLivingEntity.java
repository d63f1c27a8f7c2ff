// Stand-in for CraftBukkit: a living entity with health, air and potion effects.
package org.bukkit.craftbukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	private int health = 20, remainingAir = 300;
	public Player killer;
	public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();

	public CraftLivingEntity(CraftWorld world, Location location) {
		super(world, location);
	}

	public CraftLivingEntity(CraftWorld world, Location location, net.minecraft.server.Entity handle) {
		super(world, location, handle);
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
		this.health = health;
	}

	public int getMaxHealth() {
		return 20;
	}

	public void damage(int amount) {
		// Takes health straight off, floored at 0, and fires no damage event; in CraftBukkit the
		// damage goes through the server's own damage handling.
		health = Math.max(0, health - amount);
	}

	public void damage(int amount, Entity source) {
		damage(amount);
		if (source instanceof Player && health == 0) killer = (Player) source;
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	public boolean addPotionEffect(PotionEffect effect) {
		return addPotionEffect(effect, false);
	}

	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		if (effects.containsKey(effect.getType()) && !force) return false;
		effects.put(effect.getType(), effect);
		return true;
	}

	public int getRemainingAir() {
		return remainingAir;
	}

	public void setRemainingAir(int ticks) {
		remainingAir = ticks;
	}

	public int getMaximumAir() {
		return 300;
	}

	public Player getKiller() {
		return killer;
	}

	/** Spawns the projectile at the eyes, moving along the look direction, with this as shooter. */
	public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
		T projectile = world.spawn(getEyeLocation(), type);
		projectile.setShooter(this);
		projectile.setVelocity(getLocation().getDirection().multiply(1.5));
		return projectile;
	}
}
