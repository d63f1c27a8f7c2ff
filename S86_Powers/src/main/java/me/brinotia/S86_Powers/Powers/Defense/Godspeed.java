/*
 * Lets a player switch a lasting speed boost on and off by left-clicking with the configured item.
 * The click handler flips a per-player flag and only uses up the item when switching on. A task
 * running every 5 ticks gives a short speed effect and flame particles to each player whose flag
 * is set. Switching off only clears the flag, so the last effect runs out by itself.
 */
package me.brinotia.S86_Powers.Powers.Defense;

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
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Godspeed implements Listener {

	private Checks check;
	private Map<Player, Boolean> godspeed = new WeakHashMap<Player, Boolean>();
	private int degree;
	private ItemStack useItem;
	private String power = this.getClass().getSimpleName();
	
	public Godspeed(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		degree = plugin.pCheck.getInt(power, "speed-degree");
		useItem = plugin.pCheck.getItem(power, "consumable");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, keepEffect, 5, 5);
	}
	
	// Runnable to give user the effects of Godspeed
	private Runnable keepEffect = new Runnable() {
		@Override
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// Both this task and the click handler create a false flag the first time they
					// see a player, so either one can run first.
					if (godspeed.get(player) == null) {
						godspeed.put(player, false);
					}
					if (godspeed.get(player)) {
						// The 10-tick effect outlasts the 5-tick repeat, so the boost stays
						// unbroken while the flag is on.
						player.addPotionEffect(new PotionEffect (PotionEffectType.SPEED, 10, degree), true);
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
					}
				}
			}
		}
	};
	
	// Start or end godspeed event
	@EventHandler(priority = EventPriority.LOW)
	public void toggleGodspeed (PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// The held item must match the consumable in both type and data value; right-clicks and
		// clicks with any other item do nothing.
		if (check.playerCheck(player, power) && (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) && player.getItemInHand().getType() == useItem.getType() && player.getItemInHand().getData().getData() == useItem.getData().getData()) {
				if (godspeed.get(player) == null) {
					godspeed.put(player, false);
				}
				// Start godspeed event
				if (!godspeed.get(player)) {
					player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.GLOWSTONE.getId());
					// This takes the configured stack's full amount from the inventory.
					player.getInventory().removeItem(useItem);
					godspeed.put(player, true);
				}
				// End event
				else {
					godspeed.put(player, false);
				}
		}
	}
	
}
