/*
 * Pulls a player toward their fishing hook once it lands in the ground and shields them from fall
 * damage meanwhile. Launching a hook records it as the destination, the fish event sets a
 * per-player pull flag, and a task running every tick sets velocity toward the hook until within
 * reach while counting down a fall-damage grace period that the damage handler checks.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.HashMap;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Fish;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.util.Vector;

public class GrapplingHook implements Listener {
	
	private Checks check;
	private Map<Player, Integer> dmgTimer = new HashMap<Player, Integer>();
	private Map<Player, Fish> hookDest = new HashMap<Player, Fish>();
	private Map<Player, Boolean> startHook = new HashMap<Player, Boolean>();
	private String power = this.getClass().getSimpleName();
	
	public GrapplingHook(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doHook, 1, 1);
	}
	
	private Runnable doHook = new Runnable() {
		public void run() {
			for (Player player : startHook.keySet()) {
				if (startHook.get(player) && hookDest.get(player) != null) {
					Location endLoc = hookDest.get(player).getLocation();
					// Pulling stops within about 1.41 blocks (squared distance 2); each pulling
					// tick resets fall protection to 40.
					if (player.getLocation().distanceSquared(endLoc) > 2) {
						dmgTimer.put(player, 40);
						double dist = player.getLocation().distance(endLoc);
						// Dividing by the distance gives a unit vector, e.g. a hook 5 blocks east
						// yields (1, 0, 0); dist exceeds 1.41 here so it is never zero.
						Vector incr = endLoc.subtract(player.getLocation()).toVector().multiply(1/dist);
						player.setVelocity(incr);
					} else {
						startHook.put(player, false);
					}
				}
			}
			for (Player player : dmgTimer.keySet()) {
				// Counts down to 0 and stops there, so protection lasts 40 ticks after the last
				// pull.
				if (dmgTimer.get(player) > 0) {
					dmgTimer.put(player, dmgTimer.get(player) - 1);
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkHook(ProjectileLaunchEvent event) {
		if (event.getEntity() instanceof Fish) {
			Fish hook = (Fish) event.getEntity();
			if (hook.getShooter() != null && hook.getShooter() instanceof Player) {
				Player player = (Player) hook.getShooter();
				if (check.playerCheck(player, power)) {
					// Seeds the flag so the unboxing below has a value on a player's first cast.
					if (startHook.get(player) == null) {
						startHook.put(player, false);
					}
					// A new cast during an active pull does not replace the destination.
					if (!startHook.get(player)) {
						hook.setBounce(false);
						hookDest.put(player, hook);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkHook2(PlayerFishEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (event.getState() == PlayerFishEvent.State.IN_GROUND) {
				startHook.put(player, true);
			} else {
				// Any other state, such as reeling in, stops the pull.
				startHook.put(player, false);
			}
		}	
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				// The key check avoids unboxing a missing timer for players who never pulled.
				if (dmgTimer.containsKey(player)) {
					if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
						if (dmgTimer.get(player) > 0) {
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
