// Stand-in for CraftBukkit: a ExperienceOrb.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.ExperienceOrb;

public class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {
	public CraftExperienceOrb(CraftWorld world, Location location) {
		super(world, location);
	}
}
