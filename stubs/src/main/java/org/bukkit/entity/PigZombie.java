// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface PigZombie extends Zombie {
	void setAngry(boolean angry);

	boolean isAngry();
}
