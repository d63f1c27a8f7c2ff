/*
 * Lets holders of this power throw a burning snowball by left-clicking while holding blaze powder,
 * with a radius that grows with the thrower's level. On landing it sets nearby living entities
 * alight and places fire on open ground in a sphere. Those fire blocks go into fireList, which
 * stops them spreading or burning nearby blocks, and a task every five ticks drops entries that
 * are no longer fire.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Molotov implements Listener {
	
	private Checks check;
	private List<Block> fireList = new ArrayList<Block>();
	/**
	 * Maps each thrown snowball to the thrower's level at the moment of the throw, which later
	 * sets its radius on hit.
	 */
	private Map<Snowball, Integer> molotovList = new WeakHashMap<Snowball, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Molotov(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageFire, 5, 5);
	}
	
	private Runnable manageFire = new Runnable() {
		public void run() {
			if (!fireList.isEmpty()) {
				for (int i = 0; i < fireList.size(); i++) {
					if (fireList.get(i).getType() != Material.FIRE) {
						fireList.remove(i);
					}
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void throwMolotov(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) && player.getItemInHand().getType() == Material.BLAZE_POWDER) {
			Snowball molotov = (Snowball) player.launchProjectile(Snowball.class);
			molotov.setFireTicks(1200);
			molotovList.put(molotov, player.getLevel());
			player.getInventory().removeItem(new ItemStack(Material.BLAZE_POWDER, 1));
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void molotovHit(ProjectileHitEvent event) {
		for (Snowball molotov : molotovList.keySet()) {
			if (molotov == event.getEntity()) {
				// The radius is the level divided by 7.5, cut to an int, and at least 1. For
				// example, level 30 gives 4, while level 5 gives 0 and is raised to 1.
				int maxRad = (int) (molotovList.get(molotov) / 7.5);
				if (maxRad < 1) {
					maxRad = 1;
				}
				for (Entity entity : molotov.getNearbyEntities(maxRad, maxRad, maxRad)) {
					if (entity instanceof LivingEntity) {
						// 60 ticks is three seconds of burning.
						entity.setFireTicks(60);
					}
				}
				for (int x = -maxRad; x < maxRad; x++) {
					for (int y = -maxRad; y < maxRad; y++) {
						for (int z = -maxRad; z < maxRad; z++) {
							// Offsets run from -maxRad to maxRad - 1, and only points strictly
							// inside the sphere count. With maxRad 1, only the landing block
							// itself qualifies.
							if ((x * x) + (y * y) + (z * z) < (maxRad * maxRad)) {
								Location loc = event.getEntity().getLocation();
								Block checkBlock = molotov.getWorld().getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
								// Fire is placed only in air that sits on a non-air block.
								if (checkBlock.getType() == Material.AIR && checkBlock.getRelative(0, -1, 0).getType() != Material.AIR) {
									checkBlock.setType(Material.FIRE);
									fireList.add(checkBlock);
								}

							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void noSpread(BlockSpreadEvent event) {
		// Fire placed by a molotov is never allowed to spread.
		if (!fireList.isEmpty() && fireList.contains(event.getSource())) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void noBurn(BlockBurnEvent event) {
		if (!fireList.isEmpty()) {
			// Checks offsets -1 and 0 on each axis, eight blocks in all, and cancels the burn if
			// any of them is tracked fire.
			for (int x = -1; x < 1; x++) {
				for (int y = -1; y < 1; y++) {
					for (int z = -1; z < 1; z++) {
						if (fireList.contains(event.getBlock().getRelative(x, y, z))) {
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
