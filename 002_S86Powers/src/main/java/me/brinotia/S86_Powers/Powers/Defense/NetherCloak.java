package me.brinotia.S86_Powers.Powers.Defense;

import java.util.HashMap;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Starting to sneak while carrying the consumable hides the player. Each item lasts maxDur ticks.
 * The cloak ends on standing up, taking damage, or running out of items.
 */
public class NetherCloak implements Listener {
	
	private Checks check;
	private Map<Player, Boolean> isCloaked = new HashMap<Player, Boolean>();
	private Map<Player, Integer> duration = new HashMap<Player, Integer>();
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private int maxDur;
	private ItemStack useItem;
	private String power =  this.getClass().getSimpleName();
	
	public NetherCloak(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.maxDur = plugin.pCheck.getTicks(power, "duration");
		this.useItem = plugin.pCheck.getItem(power, "consumable");
		// Runs every tick, so the duration counter is in server ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkCloak, 1L, 1L);
	}
	
	private Runnable checkCloak = new Runnable() {
		public void run() {
			if (!isCloaked.isEmpty())
				for (Player player : isCloaked.keySet()) {
					if (isCloaked.get(player)) {
						if (player.isSneaking()) {
							// Hiding is repeated every tick, so players who came online after the
							// cloak began are hidden from too.
							for (Player viewer : Bukkit.getServer().getOnlinePlayers())
								if (viewer != player)
									viewer.hidePlayer(player);
							// Cloaked players at level 30+ gain one food point per 10 ticks, up to
							// 20.
							if (player.getLevel() >= 30) {
								if (timer.get(player) == null)
									timer.put(player, 0);
								timer.put(player, timer.get(player) + 1);
								if (timer.get(player) >= 10) {
									if (player.getFoodLevel() < 20)
										player.setFoodLevel(player.getFoodLevel() + 1);
									timer.put(player, 0);
								}
							}
							if (duration.get(player) > 0)
								duration.put(player, duration.get(player) - 1);
							else if (player.getInventory().contains(useItem.getType(), 1)) {
								player.getInventory().removeItem(useItem);
								player.updateInventory();
								duration.put(player, maxDur);
							}
							else {
								for (Player viewer : Bukkit.getServer().getOnlinePlayers())
									if (viewer != player)
										viewer.showPlayer(player);
								player.sendMessage(ChatColor.RED + "You become visible again.");
								// Entries are set false rather than removed, and the loop skips
								// them.
								isCloaked.put(player, false);
							}
						}
						else {
							for (Player viewer : Bukkit.getServer().getOnlinePlayers())
								if (viewer != player)
									viewer.showPlayer(player);
							player.sendMessage(ChatColor.RED + "You become visible again.");
							isCloaked.put(player, false);
						}
					}
				}
			else
				return;
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void toggleSneak(PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && player.getInventory().contains(useItem.getType(), 1))
			if (!player.isSneaking()) {
				for (int i = 0; i < 9; i++)
					player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
				player.sendMessage(ChatColor.GREEN + "You slip into the shadows...");
				player.getInventory().removeItem(useItem);
				player.updateInventory();
				isCloaked.put(player, true);
				duration.put(player, maxDur);
			}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void breakSneak(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			// Without containsKey, get would return null, and unboxing it would throw.
			if (check.playerCheck(player, power) && isCloaked.containsKey(player))
				if (isCloaked.get(player)) {
					for (Player viewer : Bukkit.getServer().getOnlinePlayers())
						if (viewer != player)
							viewer.showPlayer(player);
					player.sendMessage(ChatColor.RED + "You become visible again.");
					isCloaked.put(player, false);
				}
		}
	}

}
