/*
 * Makes a sword hit by a player with this power cost one gunpowder from their inventory and set
 * off primed TNT with zero fuse one block above the living target. The spawned TNT is kept in a
 * shared field that both damage handlers read. While it is set, explosion damage to entities
 * within its yield box is cut to a third, and the explosion's block list is cleared when that TNT
 * goes off. The field is then reset to null.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

public class BlastBlade implements Listener {
	private Checks check;
	/**
	 * Holds only the most recent TNT, so a second strike before the first blast replaces the
	 * tracked one.
	 */
	private TNTPrimed exploder;
	private String power = this.getClass().getSimpleName();
	
	public BlastBlade(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkStrike(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof Player) {
			Player player = (Player) event.getDamager();
			if (check.playerCheck(player, power)) {
				if (check.isSword(player.getItemInHand())) {
					if (event.getEntity() instanceof LivingEntity) {
						LivingEntity target = (LivingEntity) event.getEntity();
						if (player.getInventory().contains(Material.SULPHUR, 1)) {
							exploder = target.getWorld().spawn(target.getLocation().add(0, 1, 0), TNTPrimed.class);
							// A fuse of zero makes the TNT go off at once rather than after the
							// usual delay.
							exploder.setFuseTicks(0);
							player.getInventory().removeItem(new ItemStack(Material.SULPHUR, 1));
						}
					}
				}
			}
		}
	}
	
	// Explosion damage near the spawned TNT is reduced; users of this power take none
	@EventHandler(priority = EventPriority.NORMAL)
	public void fixDmg(EntityDamageEvent event) {
		if (exploder != null) {
			// The yield is used as the half-size of the search box around the TNT.
			double area = exploder.getYield();
			for (Entity entity : exploder.getNearbyEntities(area, area, area)) {
				if (event.getEntity() == entity) {
					if (event.getCause() == DamageCause.BLOCK_EXPLOSION || event.getCause() == DamageCause.ENTITY_EXPLOSION) {
						// For example, 9 explosion damage becomes 3.
						event.setDamage(event.getDamage()/3);
						if (event.getEntity() instanceof Player) {
							if (check.playerCheck((Player) event.getEntity(), power)) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void fixDamage(EntityExplodeEvent event) {
		if (event.getEntity() == exploder) {
			// Emptying the list keeps the blast from breaking any blocks.
			event.blockList().clear();
			// The blast's damage events come before this one, so later explosions near the spot are
			// not taken for it.
			exploder = null;
		}
	}
}
