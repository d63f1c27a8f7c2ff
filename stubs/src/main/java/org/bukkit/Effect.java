// Stand-in for the Bukkit API.
package org.bukkit;

public enum Effect {
	ENDER_SIGNAL, GHAST_SHOOT, GHAST_SHRIEK, MOBSPAWNER_FLAMES, SMOKE, STEP_SOUND
}
