// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class EntityPlayer extends Entity {
	public NetServerHandler netServerHandler = new NetServerHandler();

	public EntityPlayer(World world) {
		super(world);
	}
}
