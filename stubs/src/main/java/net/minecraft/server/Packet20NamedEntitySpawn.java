// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

/** Shows a player entity: id, name, position in 1/32 blocks, yaw and pitch, held item id. */
public class Packet20NamedEntitySpawn extends Packet {
	public int a;
	public String b;
	public int c, d, e;
	public byte f, g;
	public int h;
	private DataWatcher i;
}
