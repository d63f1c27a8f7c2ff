/*
 * Lets a player with an empty hand right-click a living entity to hold it and drain it, refilling
 * the player's hunger and then health. tryBend puts the target in the player's bend list with a
 * 600-tick timer per entity, and at level 30 or more adds every living entity within 10 blocks
 * too. A task every tick pulls and drains targets whose timer is above 580, using the player's
 * cycling damage timer, and removes targets that died or ran out of time.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.util.Vector;

public class Bloodbend implements Listener {
	
	private Checks check;
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private Map<Player, Integer> shriekTimer = new HashMap<Player, Integer>();
	private Map<Player, List<LivingEntity>> bendList = new HashMap<Player, List<LivingEntity>>();
	/**
	 * Ticks left per bent entity, shared by all players; a target stays listed, and cannot be
	 * added again by the same player, until this reaches 0.
	 */
	private Map<LivingEntity, Integer> bendTimer = new HashMap<LivingEntity, Integer>();
	private String power = this.getClass().getSimpleName();
	
	public Bloodbend(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// RUN LOOPING TASK
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doBend, 1L, 1L);
	}
	
	private Runnable doBend = new Runnable() {
		@Override
		public void run() {
			// CHECKS FOR BENDS LEFT ON ENTITY
			for (Player p : bendList.keySet()) {
				for (int i = 0; i < bendList.get(p).size(); i++) {
					LivingEntity target = bendList.get(p).get(i);
					if (!target.isDead()) {
						if (bendTimer.get(target) > 0) {
							// Only the first 20 ticks of the 600 (values 600 down to 581) pull and
							// drain; the rest only keep the target listed.
							if (bendTimer.get(target) > 580) {
								// SETS TARGET VELOCITY AND PLAYS BLOODY EFFECT AT TARGET
								target.setVelocity(new Vector(0, 0.1, 0));
								target.getWorld().playEffect(target.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.REDSTONE_WIRE.getId());
								// The timer cycles 0 to 3 and is advanced after this loop, so the
								// drain lands every fourth tick, about 5 times per bend.
								if (timer.get(p) >= 3) {
									// DAMAGES TARGET AND RESTORES PLAYER HUNGER AND HEALTH
									target.damage(1);
									// Hunger is refilled first; health rises only once food is
									// full.
									if (p.getFoodLevel() < 20) {
										p.setFoodLevel(p.getFoodLevel() + 1);
									} else if (p.getHealth() < p.getMaxHealth()) {
										p.setHealth(p.getHealth() + 1);
									}
								}
							}
							// TIMER TICK ON BEND
							bendTimer.put(target, bendTimer.get(target) - 1);
						} else {
							// REMOVES TARGET FROM BENDLIST
							bendList.get(p).remove(target);
							// Steps back so the entry that slid into this index is not skipped.
							i--;
						}
					} else {
						// REMOVES TARGET FROM BENDLIST
						bendList.get(p).remove(target);
						i--;
					}
				}
			}
			// DAMAGE TICK TIMER ON PLAYER BENDING
			for (Player p : timer.keySet()) {
				if (timer.get(p) < 3) {
					timer.put(p, timer.get(p) + 1);
				} else {
					timer.put(p, 0);
				}
			}
			// SHRIEK COOLDOWN
			for (Player p : shriekTimer.keySet()) {
				if (shriekTimer.get(p) > 0) {
					shriekTimer.put(p, shriekTimer.get(p) - 1);
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void tryBend(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (player.getItemInHand().getType() == Material.AIR) {
				// IF HAND IS EMPTY, ADDS AND SETS INTEGER VALUES TO MANAGERS
				if (timer.get(player) == null) timer.put(player, 0);
				if (shriekTimer.get(player) == null) shriekTimer.put(player, 0);
				// The shriek plays on any empty-hand entity click, even a non-living one, at most
				// once per 40 ticks.
				if (shriekTimer.get(player) == 0) {
					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 0);
					shriekTimer.put(player, 40);
				}
				if (event.getRightClicked() instanceof LivingEntity) {
					LivingEntity target = (LivingEntity) event.getRightClicked();
					// ADDS TARGET AND SETS DEFAULT TIMERS
					if (bendList.get(player) == null) bendList.put(player, new ArrayList<LivingEntity>());
					// A target already in this player's list is left alone, so clicking it again
					// does not refresh its timer.
					if (bendList.get(player).isEmpty() || !bendList.get(player).contains(target)) {
						if (target instanceof Player) {
							((Player)target).sendMessage(ChatColor.RED + "Your muscles freeze up as your blood is seemingly pulled from your body!");
						}
						bendList.get(player).add(target);
						bendTimer.put(target, 600);
						// FOUNTAIN OF BLOOD
						if (player.getLevel() >= 30) {
							// Nearby entities get a fresh 600-tick timer even if another player's
							// bend already tracks them.
							for (Entity e : player.getNearbyEntities(10, 10, 10)) {
								if (e instanceof LivingEntity && !bendList.get(player).contains(e)) {
									bendList.get(player).add((LivingEntity)e);
									bendTimer.put((LivingEntity) e, 600);
								}
							}
						}
					}
				}
			}
		}
	}
}
