/*
 * Slowly restores health and food to players with this power while they stand in sunlight in a
 * world with no storm. A task runs every 5 ticks and, for each player, either counts down a
 * cooldown or, once it reaches zero, adds one point of health and one of food as configured, then
 * restarts the cooldown from the block's light level.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Photosynthesis implements Listener	{
	
	private Checks check;
	
	/**
	 * Task runs left before each player's next regeneration.
	 */
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	
	private boolean regenHealth, regenHunger;
	private String power = this.getClass().getSimpleName();
	
	public Photosynthesis(S86_Powers plugin)	{
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		regenHealth = plugin.pCheck.getBoolean(power, "regen-health");
		regenHunger = plugin.pCheck.getBoolean(power, "regen-hunger");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 5, 5);
	}
	
	private Runnable manage = new Runnable()	{
		public void run()	{
			for (Player player : Bukkit.getServer().getOnlinePlayers())	{
				if (check.playerCheck(player, power))	{
					if (check.inSunlight(player.getLocation().getBlock()) && !player.getWorld().hasStorm())	{
						// A missing or zero timer means regeneration is due; otherwise this run
						// only counts down. Out of sun the countdown pauses.
						if (timer.containsKey(player) && timer.get(player) != 0)
							timer.put(player, timer.get(player) - 1);
						else if (player.getHealth() < 20 || player.getFoodLevel() < 20)	{
							// Requiring health above 0 keeps dead players from being healed.
							if (player.getHealth() > 0 && player.getHealth() < 20 && regenHealth)
								player.setHealth(player.getHealth() + 1);
							if (player.getFoodLevel() < 20 && regenHunger)
								player.setFoodLevel(player.getFoodLevel() + 1);
							// Brighter light means a shorter wait. Light 15 gives 0, so
							// regeneration comes every run (every 5 ticks); light 12 gives 3, so
							// it comes every fourth run (every 20 ticks).
							timer.put(player, 15 - player.getLocation().getBlock().getLightLevel());
							player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.ENDER_SIGNAL, 0);
						}
					}
				}
			}
		}
	};
}
