/*
 * Makes holders of this power stronger and faster while their world has a storm, refills their
 * hunger now and then while outside, and cancels lightning damage to them. A repeating task runs
 * every tick and reapplies 5-tick potion effects, so the buffs fade within a few ticks once the
 * storm ends. Per-player cooldowns count down in ticks between hunger refills. Amounts and
 * cooldowns are read from config once, in the constructor.
 */
package me.brinotia.S86_Powers.Powers.Passive;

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

public class StormChaser implements Listener {
	
	private Checks check;
	/**
	 * Ticks left before the next hunger refill, per player; a missing entry counts as ready.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	private int healAmt, healCD, speed, strength;
	private String power = this.getClass().getSimpleName();
	
	public StormChaser(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		healAmt = plugin.pCheck.getInt(power, "hunger-regen-amount");
		healCD = plugin.pCheck.getTicks(power, "hunger-regen-cooldown");
		speed = plugin.pCheck.getInt(power, "speed-degree");
		strength = plugin.pCheck.getInt(power, "strength-degree");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 1, 1);
	}
	
	private Runnable manage = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power) 
						&& player.getWorld().hasStorm()) {
					player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 5, strength), true);
					player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 5, speed), true);
					// A refill happens at 0, then the cooldown is set to healCD and counts down
					// once per tick, so refills come every healCD + 1 ticks.
					if (!cooldown.containsKey(player) || cooldown.get(player) == 0) {
						if (check.isOutside(player)) {
							// Caps food at 20: at food 17 with healAmt 6, 6 > 3, so food is set to
							// 20 rather than 23.
							if (healAmt > 20 - player.getFoodLevel()) {
								player.setFoodLevel(20);
							} else {
								player.setFoodLevel(player.getFoodLevel() + healAmt);
							}
						}
						// The cooldown restarts even when the player is indoors and got no food.
						cooldown.put(player, healCD);
					} else {
						cooldown.put(player, cooldown.get(player) - 1);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void fixDmg(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player 
				&& check.playerCheck((Player) event.getEntity(), power)
				&& event.getCause() == EntityDamageEvent.DamageCause.LIGHTNING) {
			event.setCancelled(true);
		}
	}

}
