package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EnderSoul implements Listener {

	private Checks check;
	/**
	 * Helper lists are created lazily in jumpBehind, and only for players at level 30 or more.
	 */
	private Map<Player, List<Enderman>> enderList = new WeakHashMap<Player, List<Enderman>>();
	/**
	 * True means the player's next ender pearl teleport is cancelled once, then reset to false.
	 */
	private Map<Player, Boolean> stopTP = new WeakHashMap<Player, Boolean>();
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private boolean blockDrain;
	private int blockLight;
	private double attractRange;
	private boolean enderAttract;
	private boolean enderIgnore;
	private int enderLifespan;
	private int maxEnder;
	private boolean noTP;
	private String power = this.getClass().getSimpleName();

	public EnderSoul(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		attractRange = plugin.pCheck.getDouble(power, "endermen-attract-range");
		blockDrain = plugin.pCheck.getBoolean(power, "block-drain-hunger");
		blockLight = plugin.pCheck.getInt(power, "block-drain-light-level");
		enderLifespan = plugin.pCheck.getTicks(power, "endermen-lifespan");
		attractRange = plugin.pCheck.getDouble(power, "endermen-attract-range");
		enderAttract = plugin.pCheck.getBoolean(power, "endermen-attract");
		enderIgnore = plugin.pCheck.getBoolean(power, "endermen-ignore");
		maxEnder = plugin.pCheck.getInt(power, "maximum-enderman-helpers");
		noTP = plugin.pCheck.getBoolean(power, "disable-normal-teleport");
		// Runs every 5 ticks, so one timer count below equals 5 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageSoul, 5, 5);
	}

	// Runnable to manage Ender Soul effects and endermen
	private Runnable manageSoul = new Runnable() {
		@Override
		public void run() {
			// Process power check
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power) && player.isBlocking()) {
					if (timer.get(player) == null) {
						timer.put(player, 0);
					}
					// Count up while blocking above the light threshold
					if (player.getLocation().getBlock().getLightLevel() > blockLight) {
						timer.put(player, timer.get(player) + 1);
					}
					// Run drain check every 8 counts
					if (timer.get(player) == 8) {
						// Food never drops below 0, and the timer resets even when draining is
						// off.
						if (player.getFoodLevel() > 0 && blockDrain) {
							player.setFoodLevel(player.getFoodLevel() - 1);
						}
						timer.put(player, 0);
					}
				}
			}
			// Move owned endermen
			for (Player player : enderList.keySet()) {
				if (!enderList.get(player).isEmpty()) {
					for (int i = 0; i < enderList.get(player).size(); i++) {
						Enderman enderman = enderList.get(player).get(i);
						if (!enderman.isDead()) {
							// enderLifespan is in ticks, matching getTicksLived; 100 damage ends
							// the helper at the end of its lifespan.
							if (enderman.getTicksLived() >= enderLifespan) {
								enderman.damage(100);
								enderList.get(player).remove(enderman);
							}
							else if (enderman.getTarget() == null) {
								// Only helpers without a target follow the owner, so fighting
								// helpers keep their fight.
								check.mobNav(enderman, player.getLocation());
							}
						}
						else {
							enderList.get(player).remove(enderman);
						}
					}
				}
			}
		}
	};

	// Move the player behind the target and, if leveled, summon a helper enderman against it
	private void jumpBehind (Entity target, Player player) {
		// Find target's location
		Location targetLoc = target.getLocation();
		// Find direction of target and use it to create a vector
		Vector targetDir = targetLoc.getDirection();
		// The direction is a unit vector, so subtracting its x and z puts the player up to one
		// block behind the target, at its height and facing the same way.
		double xMod = targetDir.getX();
		double zMod = targetDir.getZ();
		// Find a location next to target
		Location newLoc = new Location (target.getWorld(), (targetLoc.getX() - xMod), targetLoc.getY(), (targetLoc.getZ() - zMod), targetLoc.getYaw(), targetLoc.getPitch());
		// Display effect at users previous location
		for (int i = 0; i < 9; i++) {
			// Played before the teleport, so the smoke appears at the spot the player leaves.
			player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
		}
		// Spawn an enderman that attacks the target if leveled and the target is living
		if (player.getLevel() >= 30 && target instanceof LivingEntity) {
			if (enderList.get(player) == null) {
				enderList.put(player, new ArrayList<Enderman> ());
			}
			// A new helper is spawned only while the list holds fewer than maxEnder endermen.
			if (enderList.get(player).size() < maxEnder) {
				Enderman enderPet = (Enderman) player.getWorld().spawn(player.getLocation(), Enderman.class);
				enderPet.setTarget((LivingEntity)target);
				enderList.get(player).add(enderPet);
			}
		}
		// Move the player to a position near the target
		player.teleport(newLoc);
	}

	// Check for a power event - pearl hit or attacked player
	@EventHandler(priority = EventPriority.LOW)
	public void checkHit (EntityDamageByEntityEvent event) {
		// Check for a thrown pearl hitting a living entity
		if (event.getDamager() instanceof EnderPearl && event.getEntity() instanceof LivingEntity) {
			LivingEntity target = (LivingEntity) event.getEntity();
			EnderPearl pearl = (EnderPearl) event.getDamager();
			if (pearl.getShooter() instanceof Player) {
				Player player = (Player) pearl.getShooter();
				if (check.playerCheck(player, power)) {
					// Cancel damage if we hit ourself
					if (player == target) {
						// A pearl hitting its own thrower does no damage; its teleport is
						// cancelled only when normal teleports are disabled.
						stopTP.put(player, noTP);
						event.setCancelled(true);
					}
					// Otherwise teleport to our target
					else {
						// Set before jumpBehind, because jumpBehind already moves the player and
						// the pearl's own teleport must not follow.
						stopTP.put(player, true);
						jumpBehind(target, player);
					}
				}
			}
		}
		// Check for a player receiving melee or ranged damage
		else if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				// Use shield if we're blocking
				if (player.isBlocking()) {
					Entity target = event.getDamager();
					if (target instanceof Projectile) {
						// A projectile is traced back to its shooter, so retaliation lands on
						// whoever fired it.
						target = ((Projectile) target).getShooter();
					}
					// Retaliate, unless the projectile has no shooter or is the player's own
					if (target != null && target != player) {
						jumpBehind(target, player);
					}
					// Cancel event
					event.setCancelled(true);
				}
				else if(enderAttract) {
					// Loop through nearby entities
					for (Entity entity : player.getNearbyEntities(attractRange, attractRange, attractRange)) {
						// Focus nearby endermen on our enemy
						if (entity instanceof Enderman) {
							Enderman enderHelper = (Enderman) entity;
							// If the damager was a living entity
							if (event.getDamager() instanceof LivingEntity) {
								enderHelper.setTarget((LivingEntity) event.getDamager());
							}
							// If the damager was a projectile thrown by another entity
							else if (event.getDamager() instanceof Projectile && ((Projectile) event.getDamager()).getShooter() != null && ((Projectile) event.getDamager()).getShooter() != player) {
								enderHelper.setTarget(((Projectile) event.getDamager()).getShooter());
							}
						}
					}
				}
			}
		}
	}

	// Cancels pearl teleports after a power hit, or always if normal teleports are disabled
	@EventHandler(priority = EventPriority.LOW)
	public void onPearlTeleport (PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
			if (!stopTP.containsKey(player)) {
				// Players with no entry default to letting pearl teleports through.
				stopTP.put(player, false);
			}
			// A pending stop flag cancels exactly one pearl teleport and is then cleared.
			if (stopTP.get(player)) {
				event.setCancelled(true);
				stopTP.put(player, false);
			}
			else if (noTP) {
				event.setCancelled(true);
			}
		}
	}

	// Stop endermen from targeting the user
	@EventHandler(priority = EventPriority.LOW)
	public void ignoreMe (EntityTargetEvent event) {
		if (event.getEntity() instanceof Enderman && event.getTarget() instanceof Player) {
			Player player = (Player) event.getTarget();
			if (check.playerCheck(player, power) && enderIgnore) {
				event.setCancelled(true);
			}
		}
	}

	// Return ender pearls to their user
	@EventHandler(priority = EventPriority.LOW)
	public void refundPearl (ProjectileLaunchEvent event) {
		// Check if the projectile is a pearl owned by a player
		if (event.getEntity() instanceof EnderPearl && event.getEntity().getShooter() != null && event.getEntity().getShooter() instanceof Player) {
			EnderPearl pearl = (EnderPearl) event.getEntity();
			Player player = (Player) event.getEntity().getShooter();
			// Check if the player has this power
			if (check.playerCheck(player, power)) {
				// Return the pearl after a short delay
				check.plugin.getServer().getScheduler().scheduleSyncDelayedTask(check.plugin, new Runnable() {
					@Override
					public void run() {
						if (pearl.isValid()) {
							player.getInventory().addItem(new ItemStack (Material.ENDER_PEARL));
						}						
					}
				}, 1);
			}
		}
	}

}
