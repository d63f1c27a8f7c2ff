// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {

	void setColor(DyeColor color);
}
