// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class Packet5EntityEquipment extends Packet {
	public int a, b;
	private org.bukkit.inventory.ItemStack c;
}
