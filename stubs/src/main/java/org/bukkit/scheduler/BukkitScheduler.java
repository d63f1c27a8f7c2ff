// Stand-in for the Bukkit API: runs tasks when the host ticks it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Tasks run only when the host calls tick(), and unlike Bukkit, scheduling never checks whether
 * the plugin is enabled.
 */
public class BukkitScheduler {
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int nextId = 1;
	private long tick;

	private static class Task {
		Plugin plugin;
		Runnable run;
		long next, period;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable run, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.run = run;
		task.next = tick + Math.max(1, delay);
		task.period = period;
		tasks.put(nextId, task);
		return nextId++;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
		return scheduleSyncRepeatingTask(plugin, run, delay, -1);
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable run) {
		return scheduleSyncDelayedTask(plugin, run, 0);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.values().removeIf(t -> t.plugin == plugin);
	}

	/** One server tick: runs every task that is due. */
	public void tick() {
		tick++;
		for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
			Task task = entry.getValue();
			if (task.next > tick || tasks.get(entry.getKey()) != task) continue;
			if (task.period > 0) task.next = tick + task.period;
			else tasks.remove(entry.getKey());
			task.run.run();
		}
	}
}
