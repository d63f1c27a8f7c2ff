// Stand-in for CraftBukkit: a creature, with the target it goes after.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.EntityCreature;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;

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
}
