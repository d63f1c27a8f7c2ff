// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class MathHelper {
	public static int floor(double value) {
		return (int) Math.floor(value);
	}
}
