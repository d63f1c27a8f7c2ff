package me.brinotia.S86_Powers.Powers.Defense;

import java.util.HashMap;
import java.util.Map;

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

/**
 * Glowstone toggles a constant Speed II with flame particles.
 */
public class Godspeed implements Listener {
	
	private Checks check;
	private Map<Player, Boolean> godspeed = new HashMap<Player, Boolean>();
	private String power = this.getClass().getSimpleName();
	
	public Godspeed(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// The effect is renewed every 5 ticks with a 10-tick duration, so it never lapses while
		// the power is on.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, keepEffect, 5, 5);
	}
	
	private Runnable keepEffect = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (godspeed.get(player) == null) {
						godspeed.put(player, false);
					}
					if (godspeed.get(player)) {
						player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 10, 1), true);
						player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
					}
				}
			}
		}
	};

	@EventHandler(priority = EventPriority.LOW)
	public void createExplos(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			// Left-clicking air or a block with glowstone in hand toggles the power.
			if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
				if (player.getItemInHand().getType() == Material.GLOWSTONE) {
					if (godspeed.get(player) == null) {
						godspeed.put(player, false);
					}
					// Turning the power on costs one glowstone; turning it off costs nothing.
					if (!godspeed.get(player)) {
						player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.GLOWSTONE.getId());
						player.getInventory().removeItem(new ItemStack(Material.GLOWSTONE, 1));
						godspeed.put(player, true);
					} else {
						godspeed.put(player, false);
					}
				}
			}
		}
	}
}
