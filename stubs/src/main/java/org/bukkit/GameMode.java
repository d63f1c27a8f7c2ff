// Stand-in for the Bukkit API.
package org.bukkit;

public enum GameMode {
	CREATIVE, SURVIVAL, ADVENTURE
}
