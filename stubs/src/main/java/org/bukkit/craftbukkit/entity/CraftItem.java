// Stand-in for CraftBukkit: a Item.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
	public CraftItem(CraftWorld world, Location location) {
		super(world, location);
	}

	private ItemStack stack;
	private int pickupDelay = 10, delaySetAt;

	public ItemStack getItemStack() {
		return stack;
	}

	public void setItemStack(ItemStack stack) {
		this.stack = stack;
	}

	/** Counts down by one each tick, as the server's item does. */
	public int getPickupDelay() {
		return Math.max(0, pickupDelay - (ticksLived - delaySetAt));
	}

	public void setPickupDelay(int delay) {
		pickupDelay = delay;
		delaySetAt = ticksLived;
	}
}
