/*
 * Gives players with this power a speed boost that grows the longer they go without taking damage,
 * but only while their health is low. A task runs every tick, counts each player's timer down and
 * turns it into a speed level. Any damage resets the timer to the full cooldown, so being hit
 * removes the boost and restarts the build-up.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Evasion implements Listener {

	private Checks check;
	private Map<Player, Integer> speed = new WeakHashMap<Player, Integer>();
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private int cooldown;
	private String power = this.getClass().getSimpleName();
	
	public Evasion(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// The extra 120 ticks are the ramp window. With a configured cooldown of 100 ticks, the
		// timer starts at 220, and the boost only begins once it falls to 120.
		cooldown = plugin.pCheck.getTicks(power, "cooldown") + 120;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageSpeed, 1, 1);
	}

	// Runnable to assign speed degree
	private Runnable manageSpeed = new Runnable() {
		@Override
		public void run() {
			// Process power check
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (timer.get(player) == null) {
						timer.put(player, cooldown);
					}
					// The amplifier rises as the timer falls: 120 to 81 gives 0, 80 to 41 gives 1,
					// 40 to 1 gives 2, and 0 gives 3.
					if (timer.get(player) <= 0) {
						speed.put(player, 3);
					}
					else if (timer.get(player) <= 40) {
						speed.put(player, 2);
					}
					else if (timer.get(player) <= 80) {
						speed.put(player, 1);
					}
					else {
						speed.put(player, 0);
					}
					// The 10-tick effect is reapplied every tick, so it only lasts while health
					// stays at 6 or below.
					if (player.getHealth() <= 6 && timer.get(player) <= 120) {
						player.addPotionEffect(new PotionEffect (PotionEffectType.SPEED, 10, speed.get(player)), true);
					}
					if (timer.get(player) > 0) {
						timer.put(player, timer.get(player) - 1);
					}
				}
			}
		}
	};
	
	// Check if player took damage
	@EventHandler(priority = EventPriority.LOW)
	public void checkDmg (EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				timer.put(player, cooldown);
			}
		}
	}
	
}
