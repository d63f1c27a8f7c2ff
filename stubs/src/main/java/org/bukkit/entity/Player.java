// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, AnimalTamer {
	boolean isOnline();

	boolean isSneaking();

	void setSneaking(boolean sneak);

	boolean isSprinting();

	int getFoodLevel();

	void setFoodLevel(int value);

	int getLevel();

	void hidePlayer(Player player);

	void showPlayer(Player player);

	boolean canSee(Player player);

	void updateInventory();

	void setCompassTarget(Location location);

	Location getCompassTarget();
}
