// Stand-in for CraftBukkit: a LightningStrike.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.LightningStrike;

public class CraftLightningStrike extends CraftEntity implements LightningStrike {
	public CraftLightningStrike(CraftWorld world, Location location) {
		super(world, location);
	}
}
