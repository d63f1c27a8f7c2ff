// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
	/**
	 * Bukkit's TargetReason also has FORGOT_TARGET, which this stub lacks.
	 */
	public enum TargetReason {
		TARGET_DIED, CLOSEST_PLAYER, TARGET_ATTACKED_ENTITY, TARGET_ATTACKED_OWNER, OWNER_ATTACKED_TARGET, RANDOM_TARGET, CUSTOM
	}

	private Entity target;
	private final TargetReason reason;

	public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
		super(entity);
		this.target = target;
		this.reason = reason;
	}

	public Entity getTarget() {
		return target;
	}

	public void setTarget(Entity target) {
		this.target = target;
	}

	public TargetReason getReason() {
		return reason;
	}
}
