/*
 * Gives water passives to holders of this power through one task that runs every 5 ticks and one
 * snowball handler. The task refills air when the head block is water and adds one food point per
 * run in outdoor storms outside desert biomes. The first time a holder's head is in water, it also
 * enrolls them in two maps. The counter map drives periodic water healing, and the accel map
 * drives a sword-blocking swim dash whose speed ramps up and decays. Snowball hits are cancelled
 * and turned into healing.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

public class Aquaphile implements Listener {
	
	// Declare variables
	private Checks check;
	/**
	 * Task runs since the last water-heal check for each enrolled player.
	 */
	private Map<Player, Integer> counter = new WeakHashMap<Player, Integer>();
	/**
	 * Current swim-dash speed multiplier for each enrolled player.
	 */
	private Map<Player, Double> accel = new WeakHashMap<Player, Double>();
	// Config variables
	private double maxSpeed;
	private int snowHeal;
	private int waterCD;
	private int waterHeal;
	
	// Load power settings
	private String power = this.getClass().getSimpleName();
	
	// Constructor
	public Aquaphile(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.maxSpeed = plugin.pCheck.getDouble(power, "max-swim-speed");
		this.snowHeal = plugin.pCheck.getInt(power, "snowball-heal-amt");
		// Stored in task runs rather than ticks because the task fires every 5 ticks: 100 ticks
		// becomes 20 runs.
		this.waterCD = plugin.pCheck.getTicks(power, "water-heal-cooldown") / 5;
		this.waterHeal = plugin.pCheck.getInt(power, "water-heal-amt");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, aquaStuff, 5L, 5L);
	}
	
	// Keep players from drowning and heal them when in water
	private Runnable aquaStuff = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					Block block = player.getLocation().getBlock().getRelative(0, 1, 0);
					if (block.getType() == Material.STATIONARY_WATER || block.getType() == Material.WATER) {
						player.setRemainingAir(player.getMaximumAir());
						if (!counter.containsKey(player)) {
							counter.put(player, 0);
						}
						if (!accel.containsKey(player)) {
							accel.put(player, 0.0);
						}
					}
					if (player.getWorld().hasStorm() && check.isOutside(player)) {
						if (player.getLocation().getBlock().getBiome() != Biome.DESERT && player.getLocation().getBlock().getBiome() != Biome.DESERT_HILLS) {
							if (player.getFoodLevel() < 20) {
								player.setFoodLevel(player.getFoodLevel() + 1);
							}
						}
					}
				}
			}
			if (!counter.isEmpty()) {
				for (Player player : counter.keySet()) {
					counter.put(player, counter.get(player) + 1);
					// The heal happens only if the player still has the power and has water at
					// head height on this run; the count resets either way.
					if (counter.get(player) == waterCD) {
						if (check.playerCheck(player, power) && inWater(player)) {
							// Below the threshold the full amount is added; otherwise health is
							// set to the cap of 20.
							if (player.getHealth() < (20 - waterHeal)) {
								player.setHealth(player.getHealth() + waterHeal);
							} else {
								player.setHealth(20);
							}
						}
						counter.put(player, 0);
					}
				}
			}
			if (!accel.isEmpty()) {
				for (Player player : accel.keySet()) {
					if (check.playerCheck(player, power) && check.isSword(player.getItemInHand())) {
						Block block = player.getLocation().getBlock();
						if (block.getType() == Material.STATIONARY_WATER || block.getType() == Material.WATER) {
							// The ramp step is one fifteenth of the top speed: with a max of 1.5
							// the step is 0.1, so full speed takes 15 runs, about 75 ticks.
							double diff = maxSpeed / 15;
							if (player.isBlocking()) {
								check.bypass(player);
								Vector newVel = player.getLocation().getDirection();
								// Checked before adding, so the speed can end up to one step above
								// the max.
								if (accel.get(player) < maxSpeed) {
									accel.put(player, accel.get(player) + diff);
								}
								// Velocity points along the look direction, scaled by the current
								// multiplier.
								player.setVelocity(newVel.multiply(accel.get(player)));
							} else {
								// When the player is not blocking, speed drops two steps per run
								// while above one step, then one step.
								if (accel.get(player) > diff) {
									accel.put(player, accel.get(player) - (diff * 2));
								} else if (accel.get(player) > 0) {
									accel.put(player, accel.get(player) - diff);
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Tests the block one above the feet, the same head-height test the task uses to refill air.
	 */
	private boolean inWater(Player player) {
		if (player.getLocation().add(0, 1, 0).getBlock().getType() == Material.STATIONARY_WATER || player.getLocation().add(0, 1, 0).getBlock().getType() == Material.WATER) {
			return true;
		} else {
			return false;
		}
	}
	
	// Heal player from snowballs
	@EventHandler(priority = EventPriority.LOW)
	public void checkSnowballs(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getDamager() instanceof Snowball) {
					// The heal applies only while the player is alive, and the snowball damage is
					// cancelled only in that case.
					if (player.getHealth() > 0) {
						if (player.getHealth() <= (20 - snowHeal)) {
							player.setHealth(player.getHealth() + snowHeal);
						} else {
							player.setHealth(20);
						}
						event.setCancelled(true);
					}
				}
			}
		}
	}
}
