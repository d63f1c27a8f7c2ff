// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class Packet38EntityStatus extends Packet {
	public int a;
	public byte b;
}
