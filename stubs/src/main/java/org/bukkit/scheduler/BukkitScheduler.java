// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs each task once its delay in ticks has passed, as the host advances the ticks. */
public class BukkitScheduler {
	private static class Task {
		final long due;
		final Runnable runnable;

		Task(long due, Runnable runnable) {
			this.due = due;
			this.runnable = runnable;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + Math.max(delay, 1), task));
		return ++lastId;
	}

	/** Advances the clock tick by tick, running the tasks that fall due in the order they were given. */
	public void advance(long ticks) {
		for (long i = 0; i < ticks; i++) {
			tick++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.due <= tick) {
					tasks.remove(task);
					task.runnable.run();
				}
			}
		}
	}
}
