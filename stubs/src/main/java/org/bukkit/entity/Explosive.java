// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface Explosive extends Entity {
	void setYield(float yield);

	float getYield();

	void setIsIncendiary(boolean incendiary);

	boolean isIncendiary();
}
