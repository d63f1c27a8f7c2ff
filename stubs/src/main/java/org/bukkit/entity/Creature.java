// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface Creature extends LivingEntity {
	void setTarget(LivingEntity target);

	LivingEntity getTarget();
}
