// Stand-in for the Bukkit API.
package org.bukkit;

public enum DyeColor {
	WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, SILVER, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

	public byte getData() {
		return (byte) ordinal();
	}

	public static DyeColor getByData(byte data) {
		// Wraps past 15; Bukkit returns null.
		return values()[data & 15];
	}
}
