// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

/** A path to a block; only its end point is kept. */
public class PathEntity {
	public final int x, y, z;

	public PathEntity(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
