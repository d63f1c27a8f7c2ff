/*
 * Lets holders of this power heal and breathe while their head is in water, and cancels explosion
 * damage to them. A task runs every 10 ticks. The heal cooldown from config is converted from
 * ticks into these runs. Health is capped at 20, and air is refilled to the maximum on each run
 * underwater.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class WaterBarrier implements Listener {
	
	private Checks check;
	/**
	 * Runs of 10 ticks left before the next heal, per player; a missing entry counts as ready.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	private int healAmt, healCD;
	private String power = this.getClass().getSimpleName();
	
	public WaterBarrier(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		healAmt = plugin.pCheck.getInt(power, "water-heal-amount");
		// Integer division turns ticks into runs: 60 ticks gives 6 runs, and 25 ticks gives 2.
		healCD = plugin.pCheck.getTicks(power, "water-heal-cooldown") / 10;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageO2, 10L, 10L);
	}
	
	private Runnable manageO2 = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				// Checks the block one above the feet, so only a submerged head counts.
				if (check.playerCheck(player, power) 
						&& (player.getLocation().add(0, 1, 0).getBlock().getType() == Material.STATIONARY_WATER
						|| player.getLocation().add(0, 1, 0).getBlock().getType() == Material.WATER)) {
					// A heal happens at 0, then the countdown of healCD runs, so with healCD 6
					// heals come every 7 runs, or 70 ticks.
					if (!cooldown.containsKey(player) || cooldown.get(player) == 0) {
						// A player already at 0 health is not healed.
						if (player.getHealth() > 0) {
							// Caps health at 20: at health 18 with healAmt 4, 4 > 2, so health is
							// set to 20.
							if (healAmt > 20 - player.getHealth()) {
								player.setHealth(20);
							} else {
								player.setHealth(player.getHealth() + healAmt);
							}
						}
						cooldown.put(player, healCD);
					} else {
						cooldown.put(player, cooldown.get(player) - 1);
					}
					if (player.getRemainingAir() < player.getMaximumAir()) player.setRemainingAir(player.getMaximumAir());
				}
			}
		}
	};

	@EventHandler(priority = EventPriority.LOW)
	public void tryBend(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player
				&& check.playerCheck((Player) event.getEntity(), power)) {
			// Cancels explosion damage from blocks and entities alike.
			if (event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
					|| event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) {
				event.setCancelled(true);
			}
		}
	}
	
}
