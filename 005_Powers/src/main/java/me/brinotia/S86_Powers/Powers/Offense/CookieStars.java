package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Swinging with a cookie in hand throws it as a fast item that damages living entities it passes
 * near.
 */
public class CookieStars implements Listener {
	private Checks check;
	private Map<Player, Integer> cooldown = new HashMap<Player, Integer>();
	private Map<Player, List<Item>> cookieList = new HashMap<Player, List<Item>>();
	private String power = this.getClass().getSimpleName();
	
	public CookieStars(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageCookies, 1, 1);
	}
	
	private Runnable manageCookies = new Runnable() {
		public void run() {
			for (Player player : cooldown.keySet()) {
				// Counts down to 0. A throw needs 0 and sets it to 5, so at most one cookie is
				// thrown every 5 ticks.
				if (cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
			for (Player player : cookieList.keySet()) {
				for (int i = 0; i < cookieList.get(player).size(); i++) {
					// A thrown cookie damages while it still cannot be picked up
					if (cookieList.get(player).get(i).getPickupDelay() > 0) {
						List<Entity> nearby = cookieList.get(player).get(i).getNearbyEntities(1, 1, 1);
						for (Entity target : nearby) {
							// There is no once-only list here, so a target within a block takes 5
							// damage on every tick the cookie is still live.
							if (target instanceof LivingEntity && target != player) {
								check.bypass(player);
								((LivingEntity) target).damage(5, player);
							}
						}
					}
					else {
						cookieList.get(player).remove(i);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void throwCookie(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}
			if (player.getItemInHand().getType() == Material.COOKIE && cooldown.get(player) == 0) {
				// Spawns 1.5 blocks above the feet and one block ahead along the look direction.
				Location loc = player.getLocation().add(0, 1.5, 0).add(player.getLocation().getDirection());
				ItemStack cookie = new ItemStack(Material.COOKIE, 1);
				Item newCookie = loc.getWorld().dropItem(loc, cookie);
				// loc keeps the player's yaw and pitch, so this throws along the look direction at
				// speed 3.
				newCookie.setVelocity(loc.getDirection().multiply(3));
				if (cookieList.get(player) == null) {
					cookieList.put(player, new ArrayList<Item>());
				}
				cookieList.get(player).add(newCookie);
				player.getInventory().removeItem(new ItemStack(Material.COOKIE, 1));
				cooldown.put(player, 5);
			}
		}
	}
}
