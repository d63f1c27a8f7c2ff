/*
 * Lets a player holding a redstone torch push each entity in a 10-block box directly away from
 * them when they swing their arm. Projectiles and explosives are pushed three times as fast. A
 * repeating task lowers each online player's counter in the shared cooldown map once every 20
 * ticks. A successful pulse sets that counter to 5, and the swing handler refuses further pulses
 * until it is back at zero.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Explosive;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.util.Vector;

public class Pulse implements Listener {
	
	private Checks check;
	
	/**
	 * Seconds left per player. The WeakHashMap lets an entry go once the Player object is no
	 * longer referenced elsewhere.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	/**
	 * Name passed to check.playerCheck; here it is "Pulse".
	 */
	private String power = this.getClass().getSimpleName();
	
	public Pulse(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Start delay and period are both 20 ticks, so counters drop by one per second at the
		// normal 20 ticks per second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doCooldown, 20l, 20l);
	}
	
	private Runnable doCooldown = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				// Players with no entry, or already at zero, are skipped, so a counter never goes
				// below zero.
				if (cooldown.get(player) != null && cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void createPulse(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) 
				&& (player.getItemInHand().getType() == Material.REDSTONE_TORCH_OFF || player.getItemInHand().getType() == Material.REDSTONE_TORCH_ON)) {
			// A first swing creates the entry at zero so the pulse fires right away.
			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}
			if (cooldown.get(player) == 0) {
				player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHOOT, 0);
				for (Entity entity : player.getNearbyEntities(10d, 10d, 10d)) {
					// Each axis difference is divided by the straight-line distance, giving a unit
					// vector from player to entity. An entity 3 blocks east and 4 up, at distance
					// 5, gets (0.6, 0.8, 0) before the multiplier.
					double xDelta = (entity.getLocation().getX() - player.getLocation().getX()) / entity.getLocation().distance(player.getLocation());
					double yDelta = (entity.getLocation().getY() - player.getLocation().getY()) / entity.getLocation().distance(player.getLocation());
					double zDelta = (entity.getLocation().getZ() - player.getLocation().getZ()) / entity.getLocation().distance(player.getLocation());
					Vector newDelta = new Vector(xDelta, yDelta, zDelta);
					int multi = 1;
					if (entity instanceof Projectile || entity instanceof Explosive) {
						multi = 3;
					}
					entity.setVelocity(newDelta.multiply(multi));
				}
				// Five runs of doCooldown, about five seconds, must pass before the next pulse.
				cooldown.put(player, 5);
			} else {
				player.sendMessage(ChatColor.RED + "Pulse is still in cooldown for " + cooldown.get(player) + " seconds.");
			}
		}
	}
}
