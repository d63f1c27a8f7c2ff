// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

public class Navigation {
	private final EntityCreature creature;

	public Navigation(EntityCreature creature) {
		this.creature = creature;
	}

	/** Sets the creature on the path at the given speed. */
	public boolean a(PathEntity path, float speed) {
		creature.setPathEntity(path);
		return path != null;
	}
}
