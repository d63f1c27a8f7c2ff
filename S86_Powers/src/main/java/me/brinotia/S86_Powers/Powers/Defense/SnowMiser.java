/*
 * Gives snowballs thrown by players with this power three effects. They freeze water they pass
 * through, leave a snow layer where they land, and freeze living entities they hit for 60 ticks.
 * snowballList holds tracked snowballs from launch until they freeze water or hit something.
 * Frozen entities live in three parallel lists (freezeList, freezeLoc, freezeTimer) that share an
 * index and must be added to and removed from together. A per-tick task freezes water and counts
 * down the timers, teleporting frozen mobs back to their start point, while keepFrozen pins frozen
 * players by undoing their movement.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.List;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class SnowMiser implements Listener {

	private Checks check;
	
	private List<Snowball> snowballList = new ArrayList<Snowball>();
	private List<LivingEntity> freezeList = new ArrayList<LivingEntity>();
	private List<Location> freezeLoc = new ArrayList<Location>();
	private List<Integer> freezeTimer = new ArrayList<Integer>();
	
	private String power = this.getClass().getSimpleName();
	
	public SnowMiser(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Runs every tick, so a freeze timer of 60 lasts about three seconds at 20 ticks per
		// second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageFreeze, 1l, 1l);
	}
	
	private Runnable manageFreeze = new Runnable() {
		public void run() {
			for (int i = 0; i < snowballList.size(); i++) {
				Block block = snowballList.get(i).getLocation().getBlock();
				// Both still and flowing water count.
				if (block.getType() == Material.STATIONARY_WATER || block.getType() == Material.WATER) {
					Block blockA = block.getRelative(1, 0, 0);
					Block blockB = block.getRelative(-1, 0, 0);
					Block blockC = block.getRelative(0, 1, 0);
					Block blockD = block.getRelative(0, 0, 1);
					Block blockE = block.getRelative(0, 0, -1);
					
					// The water turns to ice only if at least one of five neighbours is air: the
					// two on the x axis, the one above, and the two on the z axis. The block below
					// is not checked.
					if (blockA.getType() == Material.AIR || blockB.getType() == Material.AIR || blockC.getType() == Material.AIR 
							|| blockD.getType() == Material.AIR || blockE.getType() == Material.AIR) {
						block.setType(Material.ICE);
						snowballList.remove(i);
						// Steps back one place because remove shifts the later snowballs down,
						// which would otherwise skip one.
						i--;
					}
				}
			}
			for (int i = 0; i < freezeList.size(); i++) {
				Entity target = freezeList.get(i);
				// A dead mob leaves the three lists together, as if its time had run out.
				if (freezeTimer.get(i) > 0 && target.isValid()) {
					// Players are not teleported here; keepFrozen holds them in place instead.
					if (target.getType() != EntityType.PLAYER) {
						target.teleport(freezeLoc.get(i));
					}
					freezeTimer.set(i, freezeTimer.get(i) - 1);
				} else {
					freezeList.remove(i);
					freezeLoc.remove(i);
					freezeTimer.remove(i);
					// Each list lost entry i, so they stay aligned, and the step back keeps the
					// next entry from being skipped.
					i--;
				}
			}
			check.cleanList(snowballList);
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void checkThrown(ProjectileLaunchEvent event) {
		if (event.getEntity().getShooter() instanceof Player 
				&& event.getEntity() instanceof Snowball) {
			Player player = (Player)event.getEntity().getShooter();
			if (check.playerCheck(player, power)) {
				// Only snowballs shot by players who pass the check are tracked, which is why
				// freezeTarget can cast the shooter to Player.
				snowballList.add((Snowball)event.getEntity());
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void checkHit(ProjectileHitEvent event) {
		if (event.getEntity() instanceof Snowball) {
			Snowball snowball = (Snowball)event.getEntity();
			for (int i = 0; i < snowballList.size(); i++) {
				if (snowball == snowballList.get(i)) {
					Block target = snowball.getLocation().getBlock();
					Block blockCheck = target.getRelative(0, -1, 0);
					// Snow is placed only in an air block that rests on a non-air block accepted
					// by check.isSolidBlock.
					if (blockCheck.getType() != Material.AIR 
							&& target.getType() == Material.AIR
							&& check.isSolidBlock(blockCheck)) {
						target.setType(Material.SNOW);
					}
					snowballList.remove(i);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void freezeTarget(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof Snowball && event.getEntity() instanceof LivingEntity) {
			Snowball snowball = (Snowball)event.getDamager();
			for (int i = 0; i < snowballList.size(); i++) {
				if (snowball == snowballList.get(i)) {
					Player player = (Player)snowball.getShooter();
					// A player's own snowball neither damages nor freezes them.
					if (event.getEntity() != player) {
						if (event.getEntity() instanceof Player) {
							Player target = (Player)event.getEntity();
							target.sendMessage(ChatColor.RED + "Frozen by " + player.getName() + "'s snowball!");
						}
						// A second hit on a frozen entity adds another entry with its own 60-tick
						// timer; keepFrozen holds a player while any of their entries remains.
						freezeList.add((LivingEntity)event.getEntity());
						freezeLoc.add(event.getEntity().getLocation());
						freezeTimer.add(60);
					} else {
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void keepFrozen(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (freezeList.contains(player)) {
			// Only a change of position is undone; a pure head turn has zero distance and passes.
			if (event.getFrom().distanceSquared(event.getTo()) > 0) {
				double x = event.getFrom().getX();
				double y = event.getFrom().getY();
				double z = event.getFrom().getZ();
				// The new pitch and yaw are kept, so a frozen player can still look around.
				float pitch = event.getTo().getPitch();
				float yaw = event.getTo().getYaw();
				player.teleport(new Location(player.getWorld(), x, y, z, yaw, pitch));
			}
		}
	}
}
