/*
 * Multiplies bare-handed hits by players with this power: damage is tripled below level 30 and
 * multiplied by seven at 30 or above. A living target gets Slowness IV for 40 ticks and a 100-tick
 * timer, but only if it is not already in that attacker's list. A repeating task, scheduled in the
 * constructor to run every tick, counts all positive timers down. While a player target's timer is
 * above 60 the task forces them to sneak, and it releases them at 60. Once the timer reaches 0 the
 * target leaves the attacker's list, so the same attacker can stun it again.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Brawler implements Listener {
	private Checks check;
	private Map<Player, List<LivingEntity>> gutList = new HashMap<Player, List<LivingEntity>>();
	/**
	 * Timers are shared across attackers, so a second attacker's hit resets a target to 100.
	 */
	private Map<LivingEntity, Integer> gutTimer = new HashMap<LivingEntity, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Brawler(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		// Runs with a delay and period of one tick each.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, gutCheck, 1, 1);
	}
	
	private Runnable gutCheck = new Runnable() {
		public void run() {
			for (Player player : gutList.keySet()) {
				for (int i = 0; i < gutList.get(player).size(); i++) {
					LivingEntity target = gutList.get(player).get(i);
					if (target instanceof Player) {
						// Struck players are forced to crouch for the first 40 ticks
						Player pTarget = (Player) target;
						if (gutTimer.get(target) > 60) {
							pTarget.setSneaking(true);
						}
						else if (gutTimer.get(target) == 60) {
							pTarget.setSneaking(false);
						}
					}
					if (gutTimer.get(target) <= 0) {
						gutList.get(player).remove(target);
						// Steps back so the element shifted into this index is not skipped.
						i--;
					}
				}
			}
			for (LivingEntity target : gutTimer.keySet()) {
				if (gutTimer.get(target) > 0) {
					// Entries that reach 0 stay in the map and are no longer changed.
					gutTimer.put(target, gutTimer.get(target) - 1);
				}
			}
		}
	};

	@EventHandler(priority = EventPriority.LOW)
	public void fistDmg(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof Player) {
			Player player = (Player) event.getDamager();
			if (check.playerCheck(player, power)) {
				if (player.getItemInHand().getType() == Material.AIR) {
					if (player.getLevel() < 30) {
						// For example, 2 damage becomes 6, or 14 at level 30 or above.
						event.setDamage(event.getDamage()*3);
					}
					else {
						event.setDamage(event.getDamage()*7);
					}
					if (event.getEntity() instanceof LivingEntity) {
						LivingEntity target = (LivingEntity) event.getEntity();
						if (gutList.get(player) == null) {
							gutList.put(player, new ArrayList<LivingEntity>());
						}
						if (gutList.get(player).isEmpty() || !gutList.get(player).contains(target)) {
							// Amplifier 3 is Slowness level IV; the true flag forces the effect
							// over any existing one.
							target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 40, 3), true);
							gutList.get(player).add(target);
							gutTimer.put(target, 100);
						}
					}
				}
			}
		}
	}
}
