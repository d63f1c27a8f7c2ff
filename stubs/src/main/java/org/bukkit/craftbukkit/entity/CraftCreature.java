// Stand-in for CraftBukkit: a creature, with the target it goes after.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.EntityCreature;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;

public class CraftCreature extends CraftLivingEntity implements Creature {
	private LivingEntity target;

	public CraftCreature(CraftWorld world, Location location) {
		super(world, location, new EntityCreature(world.getHandle()));
	}

	public CraftCreature(CraftWorld world, Location location, EntityCreature handle) {
		super(world, location, handle);
	}

	@Override
	public EntityCreature getHandle() {
		return (EntityCreature) handle;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	public LivingEntity getTarget() {
		return target;
	}

	/** A monster hurt by another living entity turns on it, as the server's monsters do when damaged. */
	@Override
	public void damage(int amount, Entity source) {
		super.damage(amount, source);
		if (this instanceof Monster && source instanceof LivingEntity && source != this) target = (LivingEntity) source;
	}
}
