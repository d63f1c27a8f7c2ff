/*
 * Keeps the FAST_DIGGING potion effect at amplifier 3 on each online holder of the Haste power by
 * reapplying it every 5 ticks.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Haste implements Listener {
	private Checks check;
	private String power = this.getClass().getSimpleName();
	
	public Haste(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, keepHaste, 5L, 5L);
	}
	
	private Runnable keepHaste = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power))
					player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 10, 3), true);
			}
		}
	};
}
