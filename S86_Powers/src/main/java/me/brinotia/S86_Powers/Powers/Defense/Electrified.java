/*
 * Strikes lightning on any living attacker that damages a blocking player who passes the power
 * check, then starts a cooldown for that player. A repeating task lowers every cooldown by one
 * each 5 ticks. A second handler cancels lightning damage to power holders, so a strike landing
 * beside them does not hurt them.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.HashMap;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class Electrified implements Listener {
	
	private Checks check;
	/**
	 * Counts 5-tick steps left per player; a missing entry or 0 means the shock is ready.
	 */
	private Map<Player, Integer> cooldown = new HashMap<Player, Integer>();
	private int CD;
	private String power =  this.getClass().getSimpleName();
	
	public Electrified(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		// Each unit lasts 5 ticks because manage lowers it once per run, so a value of 20 lasts
		// about 100 ticks.
		this.CD = plugin.pCheck.getTicks(power, "cooldown");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 5L, 5L);
	}
	
	private Runnable manage = new Runnable() {
		public void run() {
			if (!cooldown.isEmpty())
				for (Player player : cooldown.keySet()) {
					// Stops at 0 and leaves the entry in place, which doShock treats as ready.
					if (cooldown.get(player) > 0)
						cooldown.put(player, cooldown.get(player) - 1);
				}
			else
				return;
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void doShock(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player && event.getDamager() instanceof LivingEntity) {
			Player player = (Player) event.getEntity();
			LivingEntity target = (LivingEntity) event.getDamager();
			if (check.playerCheck(player, power)) {
				if (player.isBlocking()) {
					if (!cooldown.containsKey(player) || cooldown.get(player) == 0) {
						target.getWorld().strikeLightning(target.getLocation());
						cooldown.put(player, CD);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void fixDmg(EntityDamageEvent event) {
		// Cancels all lightning damage to a power holder, whatever its source.
		if (event.getEntity() instanceof Player && event.getCause() == DamageCause.LIGHTNING) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				event.setCancelled(true);
			}
		}
	}
	
}
