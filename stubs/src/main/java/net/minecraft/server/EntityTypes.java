// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

/** Which entity class spawns under each name and id. */
public class EntityTypes {
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	private static void a(Class<?> clazz, String name, int id) {
		classes.put(name, clazz);
	}
}
