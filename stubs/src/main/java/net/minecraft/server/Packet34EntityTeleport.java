// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class Packet34EntityTeleport extends Packet {
	public int a, b, c, d;
	public byte e, f;
}
