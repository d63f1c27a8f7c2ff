/*
 * Gives players who pass the power check a homing mortar volley. Left-clicking with obsidian in
 * hand, while none of their earlier fireballs is still flying, gathers nearby living targets and
 * arms a volley. A repeating task then launches up to three fireballs, each locked to a random
 * target, and re-aims every tracked fireball on each run. Hit events lower the in-flight count
 * that gates the next volley, and explosions of tracked fireballs break no blocks.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;

public class Mortar implements Listener {

	private Checks check;
	private Map<Player, Boolean> beginShot = new WeakHashMap<Player, Boolean>();
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	private Map<Player, Integer> shotCD = new WeakHashMap<Player, Integer>();
	private Map<Player, Integer> shotsInFlight = new WeakHashMap<Player, Integer>();
	private Map<Player, Integer> shotsFired = new WeakHashMap<Player, Integer>();
	/**
	 * Maps each live mortar fireball to the entity it homes in on. The task steers every key, and
	 * the hit and explode handlers look fireballs up here.
	 */
	private Map<Fireball, Entity> mortarList = new WeakHashMap<Fireball, Entity>();
	private Map<Player, List<Entity>> targetList = new WeakHashMap<Player, List<Entity>>();
	private String power = this.getClass().getSimpleName();

	public Mortar(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, takeShot, 2, 2);
	}

	private Runnable takeShot = new Runnable() { public void run() {

		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (check.playerCheck(player, power)) {
				if (beginShot.get(player) == null) {
					beginShot.put(player, false);
				}
				// startMortar arms a volley after zeroing shotsFired and filling targetList, so
				// the reads below depend on that order.
				if (beginShot.get(player)) {
					if (targetList.get(player) == null) {
						targetList.put(player, new ArrayList<Entity>());
					}
					if (shotsInFlight.get(player) == null) {
						shotsInFlight.put(player, 0);
					}
					// Targets are chosen once per volley, so an empty list ends the volley at once
					// with a message.
					if (targetList.get(player).isEmpty()) {
						player.sendMessage(ChatColor.RED + "No available targets.");
						beginShot.put(player, false);
					} else if (shotsFired.get(player) < 3) {
						if (shotCD.get(player) == null) {
							shotCD.put(player, 0);
						}
						// shotCD counts runs between shots. After a shot it is 2, then 1, then 0,
						// so a fireball leaves every third 2-tick run, or every 6 ticks, until
						// three are fired.
						if (shotCD.get(player) == 0) {
							int iTarget = (int)(Math.random() * targetList.get(player).size());
							Entity target = targetList.get(player).get(iTarget);
							// Spawning 3 blocks up and heading straight up makes the shot rise
							// before the steering below bends it toward its target.
							Fireball fireball = (Fireball)player.getWorld().spawn(player.getLocation().add(0,3,0), Fireball.class);
							fireball.setShooter(player);
							fireball.setDirection(new Vector(0,1,0));
							mortarList.put(fireball, target);
							shotsInFlight.put(player, shotsInFlight.get(player) + 1);
							shotsFired.put(player, shotsFired.get(player) + 1);
							shotCD.put(player, 2);
						} else {
							shotCD.put(player, shotCD.get(player) - 1);
						}
					} else {
						beginShot.put(player, false);
					}
				}
			}
		}
		// Each run sets speed to three times the current direction, then adds the unit vector
		// toward the target, so the path curves gradually. For example, a target 10 blocks away
		// along x gives diff (10,0,0), dist 10 and a nudge of (1,0,0).
		if (!mortarList.isEmpty()) {
			for (Fireball fireball : mortarList.keySet()) {
				fireball.setVelocity(fireball.getDirection().multiply(3));
				final Entity target = mortarList.get(fireball);
				double dist = target.getLocation().distance(fireball.getLocation());
				Vector diff = target.getLocation().toVector().subtract(fireball.getLocation().toVector());
				Vector newDelta = diff.multiply(1 / dist);
				fireball.setDirection(fireball.getDirection().add(newDelta));
			}
		}

	}};

	@EventHandler (priority = EventPriority.LOW)
	public void startMortar(PlayerInteractEvent event) {

		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}
			if (cooldown.get(player) == 0 &&
					player.getItemInHand().getType() == Material.OBSIDIAN &&
					(event.getAction() == Action.LEFT_CLICK_AIR ||
					event.getAction() == Action.LEFT_CLICK_BLOCK)) {
				if (shotsInFlight.get(player) == null) {
					shotsInFlight.put(player, 0);
				}
				// A new volley waits until every fireball of the last one has hit, since shotHit
				// brings this count back to zero.
				if (shotsInFlight.get(player) == 0) {
					// Candidates lie within 15 blocks on each axis. The loop keeps only living
					// entities other than the player, stepping i back after each removal so the
					// element shifted into slot i is still checked.
					targetList.put(player, player.getNearbyEntities(15,15,15));
					for (int i = 0; i < targetList.get(player).size(); i++) {
						if (!(targetList.get(player).get(i) instanceof LivingEntity) ||
								targetList.get(player).get(i) == player) {
							targetList.get(player).remove(targetList.get(player).get(i));
							i--;
						}
					}
					player.getWorld().playEffect(player.getLocation().add(0,1,0), Effect.STEP_SOUND, Material.OBSIDIAN.getId());
					shotsInFlight.put(player, 0);
					shotsFired.put(player, 0);
					beginShot.put(player, true);
				}
			}

		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void shotHit(ProjectileHitEvent event) {

		if (!mortarList.isEmpty()) {
			if (mortarList.containsKey(event.getEntity())) {
				if (event.getEntity().getShooter() instanceof Player) {
					Player player = (Player)event.getEntity().getShooter();
					if (shotsInFlight.containsKey(player)) {
						// One fewer fireball in flight, and startMortar waits for this count to
						// reach zero.
						shotsInFlight.put(player, shotsInFlight.get(player) - 1);
					}
				}
				mortarList.remove(event.getEntity());
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkExplosion(EntityExplodeEvent event) {

		if (!mortarList.isEmpty()) {
			if (mortarList.containsKey(event.getEntity())) {
				// Clearing the block list keeps the mortar blast from destroying blocks.
				event.blockList().clear();
			}
		}

	}

}
