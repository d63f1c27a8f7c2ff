// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** The arm swing. */
public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {
	public PlayerAnimationEvent(Player player) {
		super(player);
	}
}
