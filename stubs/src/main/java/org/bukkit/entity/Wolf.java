// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface Wolf extends Animals {
	void setTamed(boolean tame);

	boolean isTamed();

	void setOwner(AnimalTamer owner);

	AnimalTamer getOwner();

	void setAngry(boolean angry);

	boolean isAngry();
}
