package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;

/**
 * Players with this power cannot wear armor. Damage whose cause matches the cause they are adapted
 * to is divided by their multiplier. Any other cause doubles the damage and switches adaptation to
 * that cause.
 */
public class Adaptability implements Listener {
	
	private Checks check;
	/**
	 * Cause index (0-6, see adaptToString) each player is currently adapted to.
	 */
	private Map<Player, Integer> adaptList = new WeakHashMap<Player, Integer>();
	/**
	 * Divisor applied to damage of the adapted cause. It is 1.5 after a switch and grows by x1.5
	 * per repeat hit at level 30+.
	 */
	private Map<Player, Double> adaptVal = new WeakHashMap<Player, Double>();
	private Map<Player, Boolean> armorCheck = new WeakHashMap<Player, Boolean>();
	private String power = this.getClass().getSimpleName();
	
	public Adaptability(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// RUN LOOPING TASK
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkArmor, 5L, 5L);
	}
	
	/**
	 * Runs every 5 ticks. Any worn piece is moved to the first empty slot, or dropped at the feet
	 * if the inventory is full, before the armor slots are cleared, so nothing is lost.
	 */
	private Runnable checkArmor = new Runnable() {
		@Override
		public void run() {
			for (Player p : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(p, power)) {
					// The flag lets one message cover every piece removed in the same pass.
					if (armorCheck.get(p) == null) {
						armorCheck.put(p, false);
					}
					// CHECKS FOR ITEM IN ARMOR SLOT, AND MOVES IT TO THE INVENTORY, OR DROPS IT AT FEET IF THE INVENTORY IS FULL
					for (ItemStack item : p.getInventory().getArmorContents()) {
						if (item.getType() != Material.AIR) {
							armorCheck.put(p, true);
							if (p.getInventory().firstEmpty() != -1) {
								p.getInventory().setItem(p.getInventory().firstEmpty(), item);
							} else {
								p.getWorld().dropItem(p.getLocation(), item);
							}
						}
					}
					// SETS THE ARMOR TO HAVE NO ITEMS
					p.getInventory().setArmorContents(null);
					// IF A PIECE OF ARMOR WAS FOUND, SEND MESSAGE TO PLAYER
					if (armorCheck.get(p) == true) {
						p.sendMessage(ChatColor.RED + "Your power prevents you from equipping armor!");
						armorCheck.put(p, false);
					}
				}
			}
		}
	};
	
	/**
	 * Called after the damage is modified, so the new multiplier only applies from the next hit.
	 */
	private void adapt(Integer index, Player player) {
		if (adaptList.get(player) == null) adaptList.put(player, -1);
		if (adaptVal.get(player) == null) adaptVal.put(player, 0.0);
		// A different cause resets the multiplier rather than keeping progress for the old cause.
		if (adaptList.get(player) != index) {
			// RESETS ADAPTABILITY TO 1.5
			adaptList.put(player, index);
			adaptVal.put(player, 1.5);
			player.sendMessage(ChatColor.RED + "Now increasing " + adaptToString(index) + " resistance.");
		} else {
			// Below level 30 the multiplier stays at 1.5. Example: 1.5 x 1.5 = 2.25 gives defAmt =
			// (int)(100 - 44.4) = 55%, and the next step, 3.375, gives 70%.
			if (player.getLevel() >= 30) {
				// MULTIPLIES ADAPTABILITY BY 1.5
				adaptVal.put(player, adaptVal.get(player) * 1.5);
				int defAmt = (int) (100 - (100 / adaptVal.get(player)));
				if (defAmt != 100) {
					player.sendMessage(ChatColor.RED + "Increased " + adaptToString(index) + " resistance to " + defAmt + "%.");
				}
			}
		}
	}
	
	private String adaptToString(Integer index) {
		if (index == 0) return "explosion";
		else if (index == 1) return "physical";
		else if (index == 2) return "fire";
		else if (index == 3) return "lightning";
		else if (index == 4) return "magic";
		else if (index == 5) return "poison";
		else if (index == 6) return "projectile";
		// Only indexes 0-6 are produced by checkAdapt.
		return null;
	}
	
	/**
	 * LOW priority, so NORMAL and later listeners see the already scaled damage.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void checkAdapt(EntityDamageEvent event) {
		// CHECK IF THE DAMAGED ENTITY IS A PLAYER
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			// RUNS CHECK TO SEE IF PLAYER HAS POWER
			if (check.playerCheck(player, power)) {
				// CHECKS CAUSE OF DAMAGE AND SETS CAUSE INDEX
				int adaptIndex = 0;
				// Causes not listed below, such as falling or drowning, keep index 0 and count as
				// explosion.
				DamageCause cause = event.getCause();
				if (cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_EXPLOSION) {
					adaptIndex = 0; // EXPLOSION
				} else if (cause == DamageCause.CONTACT || cause == DamageCause.ENTITY_ATTACK) {
					adaptIndex = 1; // PHYSICAL
				} else if (cause == DamageCause.FIRE || cause == DamageCause.FIRE_TICK) {
					adaptIndex = 2; // FIRE
				} else if (cause == DamageCause.LIGHTNING) {
					adaptIndex = 3; // LIGHTNING
				} else if (cause == DamageCause.MAGIC) {
					adaptIndex = 4; // MAGIC
				} else if (cause == DamageCause.POISON) {
					adaptIndex = 5; // POISON
				} else if (cause == DamageCause.PROJECTILE) {
					adaptIndex = 6;// PROJECTILE
				}
				// CHECKS IF CAUSE EQUALS CURRENTLY BEING ADAPTED-TOO
				if (adaptList.get(player) != null && adaptList.get(player) == adaptIndex && adaptVal.get(player) > 0) {
					// REDUCES DAMAGE WITH CURRENT RESISTANCE
					event.setDamage((int) (event.getDamage() / adaptVal.get(player)));
				} else {
					// DOUBLES DAMAGE BECAUSE WEAK TO DAMAGE
					event.setDamage(event.getDamage() * 2);
				}
				// ADAPTS TO NEW DAMAGE
				adapt(adaptIndex, player);
			}
		}
	}
}
