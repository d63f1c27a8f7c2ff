// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

/** Entity metadata by index. */
public class DataWatcher {
	public final Map<Integer, Object> values = new HashMap<Integer, Object>();

	public void a(int index, Object value) {
		values.put(index, value);
	}
}
