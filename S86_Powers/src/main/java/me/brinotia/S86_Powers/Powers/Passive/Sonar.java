/*
 * Gives holders of this power a periodic list of nearby players and their distances. A repeating
 * task, started by the constructor, runs once a second. For each online player who passes the
 * power check and carries a watch, it counts up toward 30. The list is sent when the count reaches
 * 30, and every run while the watch is in hand.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Sonar implements Listener {
	
	private Checks check;
	/**
	 * Seconds since the last report, per player; held weakly so entries for players who are gone
	 * can be collected.
	 */
	private Map<Player, Integer> counter = new WeakHashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Sonar(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;		
		// First run after 20 ticks, then every 20 ticks, so each counter step is one second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doSonar, 20L, 20L);
	}
	
	private Runnable doSonar = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// Starts new holders at 0, so unboxing the count below never meets null.
					if (counter.get(player) == null) counter.put(player, 0);
					if (player.getInventory().contains(Material.WATCH, 1)) {
						// Searches a box reaching 100 blocks out on each axis; only players are
						// kept, in matching name and distance lists.
						List<Entity> sonarList = player.getNearbyEntities(100, 100, 100);
						List<String> playerList = new ArrayList<String>();
						List<Integer> playerDist = new ArrayList<Integer>();
						for (int i = 0; i < sonarList.size(); i++) {
							if (sonarList.get(i) instanceof Player) {
								playerList.add(((Player) sonarList.get(i)).getName());
								// The cast truncates, so 12.9 blocks is reported as 12 meters.
								playerDist.add((int) player.getLocation().distance(sonarList.get(i).getLocation()));
							}
						}						
						if (player.getItemInHand().getType() == Material.WATCH) {
							// Holding the watch jumps straight to 30, so the report below is sent
							// this same second.
							counter.put(player, 30);
						} else {
							counter.put(player, counter.get(player) + 1);
						}
						if (counter.get(player) >= 30) {
							if (!playerList.isEmpty()) {
								player.sendMessage(ChatColor.YELLOW + "Players in range:");
								for (int j = 0; j < playerList.size(); j++) {
									player.sendMessage(ChatColor.GREEN + playerList.get(j)
											+ ChatColor.YELLOW + ": " 
											+ playerDist.get(j) + " meters away.");
								}
							} else {
								player.sendMessage(ChatColor.RED + "No players in range.");
							}
							// After a report the count restarts; without the watch in hand the
							// next one comes 30 runs later.
							counter.put(player, 0);
						}
					}
				}
			}			
		}
	};

}
