package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Lets the player swap places with pearl targets or attackers. At level 30 or above it also
 * summons up to three endermen against them.
 */
public class EnderSoul implements Listener {
	
	private Checks check;
	private Map<Player, List<Enderman>> enderList = new HashMap<Player, List<Enderman>>();
	private Map<Player, Boolean> stopTP = new HashMap<Player, Boolean>();
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public EnderSoul(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Runs every 5 ticks, so the counters below count in 5-tick steps.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageSoul, 5, 5);
	}
	
	private Runnable manageSoul = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (player.isBlocking()) {
						if (timer.get(player) == null) {
							timer.put(player, 0);
						}
						// Blocking drains hunger only in light above level 12. Every 8 bright
						// steps (40 ticks) cost one food point, and food never goes below 0.
						if (player.getLocation().getBlock().getLightLevel() > 12) {
							timer.put(player, timer.get(player) + 1);
						}
						if (timer.get(player) == 8) {
							if (player.getFoodLevel() > 0) {
								player.setFoodLevel(player.getFoodLevel() - 1);
							}
							timer.put(player, 0);
						}
					}
				}
			}
			for (Player player : enderList.keySet()) {
				if (!enderList.get(player).isEmpty()) {
					for (int i = 0; i < enderList.get(player).size(); i ++ ) {
						Enderman enderman = enderList.get(player).get(i);
						if (!enderman.isDead()) {
							// Summoned endermen live 1200 ticks (a minute at 20 ticks per second)
							// and are then killed with 100 damage. Idle ones are walked back
							// toward their owner.
							if (enderman.getTicksLived() >= 1200) {
								enderman.damage(100);
								enderList.get(player).remove(enderman);
							} else if (enderman.getTarget() == null) {
								check.mobNav(enderman, player.getLocation());
							}
						} else {
							enderList.get(player).remove(enderman);
						}
					}
				}
			}
		}
	};
	
	private void findTarget(Entity target, Player player) {
		Location targetLoc = target.getLocation();
		Vector targetDir = targetLoc.getDirection();
		double xMod = targetDir.getX();
		double zMod = targetDir.getZ();
		// The player lands one step behind the target, against the way it faces. Only the
		// horizontal parts of the unit direction are used, so a target looking up or down leaves
		// less than a block between them.
		Location newLoc = new Location(target.getWorld(), targetLoc.getX() - xMod, targetLoc.getY(), targetLoc.getZ() - zMod, targetLoc.getYaw(), targetLoc.getPitch());
		for (int i = 0; i < 9; i ++) {
			player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
		}
		if (player.getLevel() >= 30) {
			if (enderList.get(player) == null) {
				enderList.put(player, new ArrayList<Enderman>());
			}
			// Each player gets at most three summoned endermen. The list is created on first use.
			if (enderList.get(player).isEmpty() || enderList.get(player).size() < 3) {
				Enderman enderPet = (Enderman) player.getWorld().spawn(player.getLocation(), Enderman.class);
				enderPet.setTarget((LivingEntity) target);
				enderList.get(player).add(enderPet);
			}
		}
		player.teleport(newLoc);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkHit(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof EnderPearl && event.getEntity() instanceof LivingEntity) {
			LivingEntity target = (LivingEntity) event.getEntity();
			EnderPearl pearl = (EnderPearl) event.getDamager();
			if (pearl.getShooter() instanceof Player) {
				Player player = (Player) pearl.getShooter();
				if (check.playerCheck(player, power)) {
					// A pearl that hits its own thrower is cancelled. Any other hit sets a
					// one-shot flag so the normal pearl teleport is cancelled and the player lands
					// behind the target instead.
					if (player == target) {
						event.setCancelled(true);
					} else {
						stopTP.put(player, true);
						findTarget(target, player);
					}
					// The pearl is refunded in both cases.
					player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL));
				}
			}
		} else if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				if (!player.isBlocking()) {
					// When the player is not blocking, every enderman within 25 blocks, summoned
					// or not, turns on the attacker, or on the shooter for projectiles.
					for (Entity entity : player.getNearbyEntities(25, 25, 25)) {
						if (entity instanceof Enderman) {
							Enderman enderHelper = (Enderman) entity;
							if (event.getDamager() instanceof LivingEntity) {
								enderHelper.setTarget((LivingEntity) event.getDamager());
							} else if (event.getDamager() instanceof Projectile) {
								enderHelper.setTarget(((Projectile) event.getDamager()).getShooter());
							}
						}
					}
				} else {
					// While the player is blocking, the damage is cancelled and the player jumps
					// behind the attacker, or behind the shooter for projectiles.
					Entity target = event.getDamager();
					if (target instanceof Projectile) {
						target = ((Projectile) target).getShooter();
					}
					findTarget(target, player);
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onThrowPearl(PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
				if (stopTP.get(player) == null) {
					stopTP.put(player, false);
				}
				// The first pearl teleport after the flag is set uses it up.
				if (stopTP.get(player)) {
					event.setCancelled(true);
					stopTP.put(player, false);
				}
			}
		}
	}
}
