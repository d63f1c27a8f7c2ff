/*
 * Each tick, every player with this power who has fallen more than 3 blocks has their vertical
 * velocity scaled by fallSpeed and drops a feather moving opposite to them. Sneaking leaves the
 * speed unchanged. featherFall records whether the last handled tick slowed the player. reduceFall
 * reads it when fall damage arrives: a slowed fall takes no damage, while an unslowed one takes
 * damage scaled by fallDmg and releases a ring of feathers. Feathers are tracked per player; they
 * push other entities they touch and are removed once their pickup delay runs down to 7.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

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
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class FeatherFall implements Listener {

	private Checks check;
	/**
	 * True when the most recent tick of a long fall was spent not sneaking, that is, slowed.
	 */
	private Map<Player, Boolean> featherFall = new WeakHashMap<Player, Boolean>();
	private Map<Player, List<Item>> featherList = new WeakHashMap<Player, List<Item>>();
	private double fallDmg, fallSpeed;
	private String power = this.getClass().getSimpleName();
	
	public FeatherFall(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.fallDmg = plugin.pCheck.getDouble(power, "fall-damage-multiplier");
		this.fallSpeed = plugin.pCheck.getDouble(power, "fall-speed-multiplier");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageFeathers, 1L, 1L);
	}
	
	private Runnable manageFeathers = new Runnable(){
		public void run(){
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power) && player.getFallDistance() > 3F) {
					check.bypass(player);
					double mod;
					if (!player.isSneaking()) {
						featherFall.put(player, true);
						mod = fallSpeed;
					}
					else {
						if (featherFall.get(player) == null)
							featherFall.put(player, false);
						// On the first sneaking tick after slowed ticks, the fall distance is
						// reset, so only the distance fallen after that point counts toward
						// damage.
						if (featherFall.get(player))
							player.setFallDistance(0F);
						featherFall.put(player, false);
						mod = 1;
					}
					Vector plVelocity = player.getVelocity();
					// The multiplier is applied again every tick; with fallSpeed 0.5, a downward
					// speed of -1.0 becomes -0.5 before gravity acts on the next tick.
					Vector newVelocity = new Vector(plVelocity.getX(), plVelocity.getY() * mod, plVelocity.getZ());
					player.setVelocity(newVelocity);
					createFeathers(player);
				}
				if (featherList.get(player) == null)
					featherList.put(player, new ArrayList<Item>());
				if (!featherList.get(player).isEmpty()) {
					for (int i=0;i<featherList.get(player).size();i++) {
						Item feather = featherList.get(player).get(i);
						for (Entity entity : feather.getNearbyEntities(1D, 1D, 1D)) {
							// A feather passes its own velocity to any entity within one block,
							// except its owner and that owner's other feathers.
							if (entity != player && !featherList.get(player).contains(entity))
								entity.setVelocity(feather.getVelocity());
						}
					}
				}
			}
			// This second pass covers every tracked player, including ones skipped above for
			// lacking the power, so their feathers are still cleared.
			for (Player player : featherList.keySet()) {
				if (!featherList.get(player).isEmpty()) {
					for (int i=0;i<featherList.get(player).size();i++) {
						Item feather = featherList.get(player).get(i);
						// Trail feathers start at pickup delay 10 and ring feathers at 20, so they
						// are removed about 3 and 13 ticks after being dropped.
						if (feather.getPickupDelay() <= 7) {
							featherList.get(player).remove(feather);
							feather.remove();
						}
					}
				}
			}
		}
	};
	
	private void createFeathers(Player player) {
		Item item = player.getWorld().dropItemNaturally(player.getLocation().subtract(0F, 1F, 0F), new ItemStack(Material.FEATHER, 1));
		// The feather moves opposite to the player, so it trails upward while they fall.
		item.setVelocity(player.getVelocity().multiply(-1));
		item.setPickupDelay(10);
		if (featherList.get(player) == null)
			featherList.put(player, new ArrayList<Item>());
		featherList.get(player).add(item);
	}
	
	private void shockwave(Player player, float modifier) {
		// Steps of 0.5 from -1 to 1 give five values per axis, so each landing drops 25 feathers.
		// With a fall distance of 8, their horizontal speeds range up to 8 in each direction.
		for (double d1 = -1.0D; d1 <= 1.0D; d1 += 0.5D) {
			for (double d2 = -1.0D; d2 <= 1.0D; d2 += 0.5D) {
				Item item = player.getWorld().dropItem(player.getLocation().add(0D, 0.5D, 0D), new ItemStack(Material.FEATHER, 1));
				item.setVelocity(new Vector(d1 * modifier, 0.05D, d2 * modifier));
				item.setPickupDelay(20);
				if (featherList.get(player) == null)
					featherList.put(player, new ArrayList<Item>());
				featherList.get(player).add(item);
			}
		}
	}

	@EventHandler(priority=EventPriority.LOW)
	public void reduceFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power) && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
				check.bypass(player);
				if (featherFall.get(player) == null)
					featherFall.put(player, false);
				if (featherFall.get(player))
					event.setCancelled(true);
				else {
					// The result is cast to int, so 3 damage with a multiplier of 0.5 becomes 1.
					event.setDamage((int) (event.getDamage() * this.fallDmg));
					shockwave(player, player.getFallDistance());
				}
			}
		}
	}
	
}
