// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface TNTPrimed extends Explosive {
	void setFuseTicks(int ticks);

	int getFuseTicks();
}
