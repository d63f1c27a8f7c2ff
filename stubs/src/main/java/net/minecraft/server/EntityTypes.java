// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

/** Which entity class spawns under each name and id. */
public class EntityTypes {
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	static {
		a(EntityBlaze.class, "Blaze", 61);
	}

	private static void a(Class<?> clazz, String name, int id) {
		classes.put(name, clazz);
	}

	/** A new entity of the class registered under the name; null when none can be made. */
	public static Entity createEntityByName(String name, World world) {
		try {
			return (Entity) classes.get(name).getConstructor(World.class).newInstance(world);
		} catch (Exception e) {
			return null;
		}
	}
}
