// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

/** A player's connection; it keeps every packet it is sent, in order. */
public class NetServerHandler {
	public final List<Packet> sent = new ArrayList<Packet>();

	public void sendPacket(Packet packet) {
		sent.add(packet);
	}
}
