// Stand-in for the Bukkit API: the base of all events. Events that implement Cancellable take
// their isCancelled and setCancelled from here.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
