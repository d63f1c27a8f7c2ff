// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

/** Removes entities from the client. */
public class Packet29DestroyEntity extends Packet {
	public int[] a;

	public Packet29DestroyEntity(int... ids) {
		a = ids;
	}
}
