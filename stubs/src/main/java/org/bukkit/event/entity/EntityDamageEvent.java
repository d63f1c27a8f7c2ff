// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
	/**
	 * Lists fewer causes than Bukkit's enum, which also has SUFFOCATION and VOID.
	 */
	public enum DamageCause {
		BLOCK_EXPLOSION, CONTACT, ENTITY_ATTACK, ENTITY_EXPLOSION, FALL, FIRE, FIRE_TICK, LAVA, LIGHTNING, MAGIC, POISON, PROJECTILE, DROWNING
	}

	private final DamageCause cause;
	private int damage;

	public EntityDamageEvent(Entity damagee, DamageCause cause, int damage) {
		super(damagee);
		this.cause = cause;
		this.damage = damage;
	}

	public DamageCause getCause() {
		return cause;
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}
}
