/*
 * Makes holding sugar a rising speed boost that ends in a slowness crash. A task runs every 5
 * ticks. While sugar is in hand it refreshes a 10-second speed effect and eats one sugar every 9
 * runs, raising the effect's level up to a cap of 3. It also resets a 60-run grace period. Once
 * the sugar leaves the hand, the level drops to 0 and the grace period counts down. When it
 * reaches 0 the player gets slowness and the cycle can start again.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SugarHigh implements Listener {
	
	private Checks check;
	/**
	 * True from the first run with sugar in hand until the crash; it gates both the rush message
	 * and the countdown.
	 */
	private Map<Player, Boolean> ateSugar = new WeakHashMap<Player, Boolean>();
	/**
	 * Runs left before the crash; 60 runs of 5 ticks is 15 seconds.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	/**
	 * Speed amplifier, from 0 to 3, that goes up with each sugar eaten.
	 */
	private Map<Player, Integer> intensity = new WeakHashMap<Player, Integer>();
	/**
	 * Runs spent holding sugar since the last one was eaten; it is not cleared when the sugar is
	 * put away.
	 */
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public SugarHigh(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;		
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkSugar, 5L, 5L);
	}
	
	private Runnable checkSugar = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (ateSugar.get(player) == null) ateSugar.put(player, false);
					if (player.getItemInHand().getType() == Material.SUGAR) {
						if (ateSugar.get(player) == false) {
							player.sendMessage(ChatColor.GREEN + "SUGAR! What a rush!");
						}
						int qty = player.getItemInHand().getAmount();
						ateSugar.put(player, true);
						if (intensity.get(player) == null) intensity.put(player, 0);
						// The 200-tick effect is renewed every 5 ticks, so it lasts about 10
						// seconds after the sugar is no longer held.
						player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, intensity.get(player)), true);
						if (timer.get(player) == null) timer.put(player, 0);
						timer.put(player, timer.get(player) + 1);
						// Crossing 8 means the 9th run, about 45 ticks per sugar eaten.
						if (timer.get(player) > 8) {
							// Takes one sugar from the stack; with a last single item the hand is
							// cleared.
							player.getInventory().setItemInHand(qty > 1 ? new ItemStack(Material.SUGAR, qty - 1) : null);
							if (intensity.get(player) < 3) {
								intensity.put(player, intensity.get(player) + 1);
							}
							timer.put(player, 0);
						}
						cooldown.put(player, 60);
					} else if (ateSugar.get(player) == true) {
						if (cooldown.get(player) == null) cooldown.put(player, 0);
						// A missing cooldown starts at 0, so the first decrement takes it below 0
						// and the crash fires at once.
						cooldown.put(player, cooldown.get(player) - 1);
						intensity.put(player, 0);
						if (cooldown.get(player) <= 0) {
							player.sendMessage(ChatColor.RED + "Ugh... You crash from sugar withdrawal...");
							player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 200, 1), true);
							ateSugar.put(player, false);
						}
					}
				}
			}			
		}
	};

}
