/*
 * Throws cookies as damaging projectiles when a player swings with a cookie in hand. throwCookie
 * drops one cookie item, launches it, takes one from the inventory and starts a per-player
 * cooldown. The repeating manageCookies task counts cooldowns down and damages living entities
 * near each tracked cookie for as long as it cannot be picked up.
 */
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

public class CookieStars implements Listener {

	private Checks check;

	/**
	 * Ticks left before the player may throw again. An entry is created at 0 on the player's first
	 * swing.
	 */
	private Map<Player, Integer> cooldown = new HashMap<Player, Integer>();
	private Map<Item, Player> cookieList = new HashMap<Item, Player>();

	private int dmgAmt, speedMult, starCD;

	private String power = getClass().getSimpleName();

	public CookieStars(S86_Powers plugin) {

		plugin.getServer().getPluginManager().registerEvents(this, plugin);

		check = plugin.check;

		dmgAmt = plugin.pCheck.getInt(power, "damage");
		speedMult = plugin.pCheck.getInt(power, "speed-multiplier");
		starCD = plugin.pCheck.getTicks(power, "cooldown");

		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageCookies, 1, 1);

	}

	private Runnable manageCookies = new Runnable() {

		public void run() {

			if (!cooldown.isEmpty()) {

				for (Player player : cooldown.keySet()) {

					if (cooldown.get(player) > 0) {
						cooldown.put(player, cooldown.get(player)-1);
					}

				}

			}

			if (!cookieList.isEmpty()) {

				List<Item> cookieList2 = new ArrayList<Item>(cookieList.keySet());

				for (int i = 0; i < cookieList2.size(); i++) {

					Item cookie = cookieList2.get(i);
					Player player = cookieList.get(cookie);

					// A thrown cookie hurts only until it can be picked up
					if (cookie.getPickupDelay() > 0) {

						for (Entity target : cookie.getNearbyEntities(1.0, 1.0, 1.0)) {

							if (target instanceof LivingEntity && target != player) {
								check.bypass(player);
								((LivingEntity) target).damage(dmgAmt, player);
							}

						}

					} else {
						// The cookie is only untracked. The item itself stays in the world.
						cookieList.remove(cookie);
					}

				}

			}

		}

	};

	@EventHandler(priority=EventPriority.LOW)
	public void throwCookie(PlayerAnimationEvent event) {

		Player player = event.getPlayer();

		if (check.playerCheck(player, power)) {

			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}

			if (player.getItemInHand().getType() == Material.COOKIE) {

				if (cooldown.get(player) == 0) {

					// The cookie spawns 1.5 blocks above the feet and one block ahead. loc keeps
					// the player's yaw and pitch, so its direction is the look vector, and the
					// launch speed is that unit vector times speedMult.
					Location loc = player.getLocation().add(0.0, 1.5, 0.0).add(player.getLocation().getDirection());
					Item cookie = loc.getWorld().dropItem(loc, new ItemStack(Material.COOKIE, 1));
					cookie.setVelocity(loc.getDirection().multiply(speedMult));
					cookieList.put(cookie, player);
					player.getInventory().removeItem(new ItemStack(Material.COOKIE, 1));

					cooldown.put(player, starCD);

				}

			}

		}

	}

}
