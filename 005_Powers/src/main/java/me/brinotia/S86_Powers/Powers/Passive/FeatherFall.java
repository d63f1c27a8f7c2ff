package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Passive power that slows falls of more than 3 blocks and sheds feathers, then softens the
 * landing according to whether the player was sneaking.
 */
public class FeatherFall implements Listener {
	private Checks check;
	/**
	 * True means the player's last falling tick was slowed (not sneaking), which makes the landing
	 * take no damage at all.
	 */
	private Map<Player,Boolean> featherFall = new HashMap<Player,Boolean>();
	private Map<Player,List<Item>> featherList = new HashMap<Player,List<Item>>();
	private String power = this.getClass().getSimpleName();
	
	public FeatherFall(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Runs every tick, so the velocity scaling below compounds once per tick.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageFeathers, 1L, 1L);
	}
	
	private Runnable manageFeathers = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power) && player.getFallDistance() > 3) {
					check.bypass(player);
					double velMod;
					// Sneaking keeps full fall speed and clears the flag, so the landing takes
					// halved damage and fires the shockwave.
					if (player.isSneaking()) {
						if (featherFall.get(player) == null)
							featherFall.put(player, false);
						// When sneaking starts after a slowed fall, the fall distance is reset, so
						// damage counts only the unslowed part of the drop.
						if (featherFall.get(player))
							player.setFallDistance(0);
						featherFall.put(player, false);
						velMod = 1;
					} else {
						featherFall.put(player, true);
						// Vertical speed is cut to a quarter each tick, e.g. -0.8 becomes -0.2.
						velMod = .25;
					}
					Vector playerVel = player.getVelocity();
					Vector newVel = new Vector(playerVel.getX(), (playerVel.getY() * velMod), playerVel.getZ());
					player.setVelocity(newVel);
					createFeathers (player);
				}
				if (featherList.get(player) == null)
					featherList.put(player, new ArrayList<Item>());
				if (!featherList.get(player).isEmpty())
					for (int i = 0; i < featherList.get(player).size(); i++) {
						Item feather = featherList.get(player).get(i);
						// Other entities within 1 block of a feather are pushed along with it; the
						// owner and the owner's own feathers are skipped.
						List<Entity> nearbyEntities = feather.getNearbyEntities(1, 1, 1);
						for (Entity entity : nearbyEntities)
							if (entity != player && !featherList.get(player).contains(entity))										
								entity.setVelocity(feather.getVelocity());
					}
			}
			for (Player player : featherList.keySet())
				if (!featherList.get(player).isEmpty())																	
					for (int i = 0; i < featherList.get(player).size(); i++) {
						Item feather = featherList.get(player).get(i);
						// Pickup delay counts down from 10 or 20, so a feather is removed once it
						// reaches 7, about 3 or 13 ticks after it is spawned.
						if (feather.getPickupDelay() <= 7) {
							featherList.get(player).remove(feather);
							feather.remove();
						}
					}
		}
	};
	
	private void createFeathers(Player player) {
		Item feather = player.getWorld().dropItemNaturally(player.getLocation().subtract(0, 1, 0), new ItemStack(Material.FEATHER, 1));
		// The feather is thrown against the player's motion.
		feather.setVelocity(player.getVelocity().multiply(-1));
		feather.setPickupDelay(10);
		if (featherList.get(player) == null)
			featherList.put(player, new ArrayList<Item>());
		featherList.get(player).add(feather);
	}
	
	/**
	 * Spawns 25 feathers on a 5 by 5 grid of directions (-1 to 1 in steps of .5), with horizontal
	 * speed scaled by the fall distance.
	 */
	private void shockwave(Player player, float shockPower) {
		for (double ix = -1; ix <= 1; ix += .5)
			for (double iz = -1; iz <= 1; iz += .5) {
				Item feather = player.getWorld().dropItem(player.getLocation().add(0, .5, 0), new ItemStack(Material.FEATHER, 1));
				feather.setVelocity(new Vector(ix * shockPower, .05, iz * shockPower));
				feather.setPickupDelay(20);
				if (featherList.get(player) == null)
					featherList.put(player, new ArrayList<Item>());
				featherList.get(player).add(feather);
				}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void reduceFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power) && event.getCause() == DamageCause.FALL) {
				check.bypass(player);
				if (featherFall.get(player) == null)
					featherFall.put(player, false);
				// The flag is set by the per-tick task, so it reflects how the player was falling
				// just before impact.
				if (featherFall.get(player))
					event.setCancelled(true);
				else {
					event.setDamage(event.getDamage() / 2);
					shockwave(player, player.getFallDistance());
				}
			}
		}
	}
}
