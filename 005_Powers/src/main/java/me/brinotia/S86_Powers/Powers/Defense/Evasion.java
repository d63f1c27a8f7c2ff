package me.brinotia.S86_Powers.Powers.Defense;

import java.util.HashMap;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Grants Speed at low health, and the Speed grows the longer the player goes without damage.
 */
public class Evasion implements Listener {
	
	private Checks check;
	private Map<Player, Integer> speed = new HashMap<Player, Integer>();
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Evasion(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageSpeed, 1, 1);
	}
	
	/**
	 * Runs every tick. The timer counts down from 200 ticks after the last damage, and a player
	 * seen for the first time starts at 200.
	 */
	private Runnable manageSpeed = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (timer.get(player) == null) {
						timer.put(player, 200);
					}
					// Amplifier by remaining ticks: 0 gives 3, 1–40 gives 2, 41–80 gives 1, and
					// above 80 gives 0 (Speed I).
					if (timer.get(player) <= 0) {
						speed.put(player, 3);
					} else if (timer.get(player) <= 40) {
						speed.put(player, 2);
					} else if (timer.get(player) <= 80) {
						speed.put(player, 1);
					} else {
						speed.put(player, 0);
					}
					// Speed is applied only at 6 health or less and after at least 80 ticks
					// without damage. The 10-tick effect is renewed every tick.
					if (player.getHealth() <= 6 && timer.get(player) <= 120) {				
							player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 10, speed.get(player)), true);
					}
					if (timer.get(player) > 0) {
						timer.put(player, timer.get(player) - 1);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkDmg(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				// Any damage to the player, whatever the cause, restarts the countdown.
				timer.put(player, 200);
			}
		}
	}
}
