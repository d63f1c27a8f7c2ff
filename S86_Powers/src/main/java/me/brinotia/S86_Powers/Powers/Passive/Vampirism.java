/*
 * Makes sunlight drain a vampire's hunger and then burn them, while sprinting gives jump and speed
 * and fall damage is cancelled. A task runs every 5 ticks. A pumpkin helmet blocks the sun
 * effects. A per-player timer makes food fall by one point every second run in the sun. A damage
 * listener handles the falls.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Vampirism implements Listener {
	
	private Checks check;
	/**
	 * Runs spent in sunlight since the last food point was lost.
	 */
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Vampirism(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, vampStuff, 5L, 5L);
	}
	
	private Runnable vampStuff = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// A missing helmet is checked before calling getType on it, so a bare head
					// counts as exposed.
					if (check.inSunlight(player.getLocation().getBlock()) 
							&& (player.getInventory().getHelmet() == null 
							|| player.getInventory().getHelmet().getType() != Material.PUMPKIN)) {
						if (player.getFoodLevel() > 0) {
							player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.SMOKE, 4);
							if (timer.get(player) == null) timer.put(player, 0);
							timer.put(player, timer.get(player) + 1);
							// Two runs of 5 ticks each, so one food point is lost every 10 ticks
							// in the sun.
							if (timer.get(player) >= 2) {
								player.setFoodLevel(player.getFoodLevel() - 1);
								timer.put(player, 0);
							}
						} else {
							// With food at 0, fire is set to 20 ticks on each 5-tick run, so
							// burning goes on as long as the player stays in the sun.
							player.setFireTicks(20);
						}
					}
					if (player.isSprinting()) {
						// Both effects last 10 ticks and are renewed every 5, so they stay on
						// until sprinting stops.
						player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 10, 2), true);
						player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 10, 2), true);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void reduceFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player
				&& check.playerCheck((Player) event.getEntity(), power)) {
			Player player = (Player) event.getEntity();
			if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
				// Calls check.bypass on the player before the fall damage is cancelled.
				check.bypass(player);
			    event.setCancelled(true);
			}
		}
	}

}
