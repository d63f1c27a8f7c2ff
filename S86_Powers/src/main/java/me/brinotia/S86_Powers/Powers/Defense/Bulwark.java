/*
 * Lets a player with this power absorb hits from entities while blocking: the hit is cancelled and
 * its damage goes into the held item's wear and the player's food level. A task every 5 ticks runs
 * a per-player countdown from 4 to 0 while the player blocks, costing one food point at each
 * reset.
 */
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
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class Bulwark implements Listener {
	
	private Checks check;
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Bulwark(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 5L, 5L);
	}
	
	private Runnable manage = new Runnable() {
		@Override
		public void run() {
			for (Player p : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(p, power)) {
					// Starts at 4 so the first drain comes after five blocking runs, 25 ticks.
					if (timer.get(p) == null) {
						timer.put(p, 4);
					}
				}
			}
			// BLOCKING DRAINS ONE HUNGER POINT EVERY FIFTH RUN
			for (Player p : timer.keySet()) {
				if (check.playerCheck(p, power) && p.isBlocking()) {
					if (timer.get(p) > 0) {
						timer.put(p, timer.get(p) - 1);
					} else {
						if (p.getFoodLevel() > 0) p.setFoodLevel(p.getFoodLevel() - 1);
						timer.put(p, 4);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void fixDmg(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power) && player.isBlocking()) {
				if (timer.get(player) == null) {
					timer.put(player, 4);
				}
				// BLOCKED DAMAGE WEARS THE HELD ITEM AND IS TURNED INTO HUNGER POINTS
				int dmg = event.getDamage();
				ItemStack sword = player.getItemInHand();
				// Only an item not yet at full wear absorbs the hit; otherwise, or for an item
				// with no durability, the damage goes through.
				if (sword.getDurability() < sword.getType().getMaxDurability()) {
					sword.setDurability((short) (sword.getDurability() + dmg));
					// Caps the gain at full food, e.g. food 17 and damage 5 give 3.
					if (dmg > (20 - player.getFoodLevel())) {
						dmg = (20 - player.getFoodLevel());
					}
					player.setFoodLevel(player.getFoodLevel() + dmg);
					event.setCancelled(true);
				}
			}
		}
	}
}
