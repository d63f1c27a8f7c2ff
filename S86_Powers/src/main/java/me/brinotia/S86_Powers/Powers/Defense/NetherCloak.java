/*
 * Grants sneak-activated invisibility as a Bukkit listener. Starting to sneak with the consumable
 * item in the inventory spends one item, marks the player cloaked and sets a tick budget. A task
 * run every tick hides each cloaked sneaker from other online players and counts the budget down.
 * When the budget runs out it spends another item, and it reveals the player once they stop
 * sneaking or run out of items. Taking damage reveals them at once. The three player-keyed maps
 * carry the shared state between the handlers and the task.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * S86's Powers - NetherCloak
 * 
 * Pull off a devious smokescreen to make yourself invisible while sneaking.
 * Each cloak consumes an item, being hurt breaks the invisibility.
 *
 */


public class NetherCloak implements Listener {


	private Checks check;
	/**
	 * True while a cloak is active. Ending a cloak stores false instead of removing the entry, so
	 * the task skips that player.
	 */
	private Map<Player, Boolean> isCloaked = new WeakHashMap<Player, Boolean>();
	/**
	 * Ticks left before another item must be spent.
	 */
	private Map<Player, Integer> duration = new WeakHashMap<Player, Integer>();
	/**
	 * Counts ticks toward the next hunger point.
	 */
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private int maxDur;
	private ItemStack useItem;
	private String power = getClass().getSimpleName();
	
	
	public NetherCloak(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		maxDur = plugin.pCheck.getTicks(power, "duration");
		useItem = plugin.pCheck.getItem(power, "consumable");
		// Runs every tick, starting one tick after registration.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkCloak, 1L, 1L);
	}
	
	
	private Runnable checkCloak = new Runnable() {
		
		@Override
		public void run() {
			if (!isCloaked.isEmpty()) {
				for (Player player : isCloaked.keySet()) {
					if (isCloaked.get(player) == true) {
						if (player.isSneaking()) {
							for (Player oPlayer : Bukkit.getServer().getOnlinePlayers()) {
								if (oPlayer != player)
									oPlayer.hidePlayer(player);
							}
							// Players of level 30 or higher slowly regain hunger while cloaked
							if (player.getLevel() >= 30) {
								if (timer.get(player) == null) {
									timer.put(player, 0);
								}
								timer.put(player, timer.get(player) + 1);
								// For example, a level-30 cloaked sneaker gains one food point
								// every 10 ticks, up to 20.
								if (timer.get(player) >= 10) {
									if (player.getFoodLevel() < 20) {
										player.setFoodLevel(player.getFoodLevel() + 1);
									}
									timer.put(player, 0);
								}
							}
							// This is never null here, because toggleSneak fills duration before
							// it sets isCloaked to true.
							if (duration.get(player) > 0) { 
								duration.put(player, duration.get(player) - 1);
							} else {
								// Once the budget reaches zero, one more item buys another maxDur
								// ticks. An item therefore covers maxDur+1 ticks: maxDur
								// decrements, then this tick.
								if (player.getInventory().contains(useItem.getType(), 1)) {
									player.getInventory().removeItem(useItem);
									player.updateInventory();
									duration.put(player, maxDur);
								} else {
									for (Player oPlayer : Bukkit.getServer().getOnlinePlayers()) {
										if (oPlayer != player)
											oPlayer.showPlayer(player);
									}
									player.sendMessage(ChatColor.RED + "You become visible again.");
									isCloaked.put(player, false);
								}
							}
						} else {
							for (Player oPlayer : Bukkit.getServer().getOnlinePlayers()) {
								if (oPlayer != player)
									oPlayer.showPlayer(player);
							}
							player.sendMessage(ChatColor.RED + "You become visible again.");
							isCloaked.put(player, false);
						}
					}
				}
			}
		}
		
	};
	
	
	@EventHandler (priority = EventPriority.LOW)
	public void toggleSneak(PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			// The event fires before the sneak state changes, so false here means the player is
			// starting to sneak.
			if (player.getInventory().contains(useItem.getType(), 1) && !player.isSneaking()) {
				// Plays the smoke effect once for each data value from 0 to 8.
				for (int i = 0; i < 9; i++) {
					player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
				}
				player.sendMessage(ChatColor.GREEN + "You slip into the shadows...");
				player.getInventory().removeItem(useItem);
				player.updateInventory();
				isCloaked.put(player, true);
				duration.put(player, maxDur);
			}
		}
	}
	
	
	@EventHandler (priority = EventPriority.LOW)
	public void breakSneak(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				// Only an active cloak is broken. Damage to an uncloaked user changes nothing.
				if (isCloaked.containsKey(player) && isCloaked.get(player) == true) {
					for (Player oPlayer : Bukkit.getServer().getOnlinePlayers()) {
						if (oPlayer != player)
							oPlayer.showPlayer(player);
					}
					player.sendMessage(ChatColor.RED + "You become visible again.");
					isCloaked.put(player, false);
				}
			}
		}
	}
	
	
}
