// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
	/**
	 * Bukkit's event also offers getCaught.
	 */
	public enum State {
		FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT
	}

	private final State state;

	public PlayerFishEvent(Player player, State state) {
		super(player);
		this.state = state;
	}

	public State getState() {
		return state;
	}
}
