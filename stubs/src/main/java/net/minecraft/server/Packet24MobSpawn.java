// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

/** Shows a mob: id, type id, position in 1/32 blocks, yaw, pitch, head yaw, metadata. */
public class Packet24MobSpawn extends Packet {
	public int a, b, c, d, e;
	public byte f, g, h;
	private DataWatcher s;
}
