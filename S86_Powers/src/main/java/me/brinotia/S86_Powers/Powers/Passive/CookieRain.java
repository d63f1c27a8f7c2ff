/*
 * Every five ticks, each online player holding this power may get one cookie dropped from height
 * 256 somewhere in a 5 by 5 block square centred on them. A drop needs food below 10, a passing
 * isOutside check, fewer than maxCookies cookies carried, fewer than 30 entities nearby and a drop
 * count under maxDrops. The count goes up by one per drop and down by one on each pass without a
 * drop, so maxDrops limits a streak of drops rather than the lifetime total.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class CookieRain implements Listener {

	private Checks check;
	private Map<Player, Integer> cookieDrops = new WeakHashMap<Player, Integer>();
	private int maxCookies, maxDrops;
	private String power = this.getClass().getSimpleName();
	
	public CookieRain(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.maxCookies = plugin.pCheck.getInt(power, "maximum-cookies");
		this.maxDrops = plugin.pCheck.getInt(power, "maximum-drops");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, rainCookies, 5L, 5L);
	}
	
	private Runnable rainCookies = new Runnable(){
		public void run(){
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// A player seen for the first time starts at zero so the comparisons below
					// never unbox a missing value.
					if (cookieDrops.get(player) == null)
						cookieDrops.put(player, 0);
					if (player.getFoodLevel() < 10 && check.isOutside(player) && !player.getInventory().contains(Material.COOKIE, maxCookies)
							&& player.getNearbyEntities(15F, 10F, 15F).size() < 30 && cookieDrops.get(player) < maxDrops) {
					    World world = player.getWorld();
					    double x_loc = player.getLocation().getX();
					    double z_loc = player.getLocation().getZ();
					    // Each axis gets an offset from -2.5 to +2.5; for a player at x = 100 the
					    // cookie lands between 97.5 and 102.5.
					    Location loc = new Location(world, x_loc-2.5+(Math.random()*5), 256.0D, z_loc-2.5+(Math.random()*5));
					    world.dropItem(loc, new ItemStack(Material.COOKIE));
					    cookieDrops.put(player, cookieDrops.get(player) + 1);
					}
					else if (cookieDrops.get(player) > 0)
						cookieDrops.put(player, cookieDrops.get(player) - 1);
				}
			}
		}
	};
	
}
