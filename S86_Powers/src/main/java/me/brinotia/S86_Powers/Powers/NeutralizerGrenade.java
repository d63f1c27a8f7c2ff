/*
 * Lets a player arm an egg by left-clicking with it, then throw it as a grenade that removes the
 * s86powers.enable permission from nearby players for disDur ticks. activate arms or disarms
 * through eggTimer, and eggThrow marks the egg in eggList only while that timer is above zero.
 * eggHit applies the effect to players around a marked egg. A task every five ticks counts
 * eggTimer down and announces when each player in targetList has the permission back.
 */
package me.brinotia.S86_Powers.Powers;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.ComExec;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class NeutralizerGrenade implements Listener {
	private ComExec comExec;
	private ArrayList<Egg> eggList = new ArrayList<Egg>();
	/**
	 * Per-player countdown in five-tick steps; zero or no entry means unarmed. Weak keys let an
	 * entry vanish once its Player object is no longer referenced.
	 */
	public Map<Player, Integer> eggTimer = new WeakHashMap<Player, Integer>();
	private ArrayList<Player> targetList = new ArrayList<Player>();
	private int armDur;
	private int disDur;
	private int disRange;
	private S86_Powers plugin;

	public NeutralizerGrenade(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		comExec = plugin.comExec;
		this.plugin = plugin;
		armDur = plugin.pCheck.getTicks(this.getClass().getSimpleName(),
				"arm-duration");
		disDur = plugin.pCheck.getTicks(this.getClass().getSimpleName(),
				"disable-duration");
		disRange = plugin.pCheck.getInt(this.getClass().getSimpleName(),
				"disable-range");
		// The five-tick period is what makes each eggTimer unit worth five ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkPowers, 5,
				5);
	}

	private Runnable checkPowers = new Runnable() {
		@Override
		public void run() {
			if (!targetList.isEmpty()) {
				for (int i = 0; i < targetList.size(); i++) {
					// hasPermission turning true means the disDur attachment from eggHit has
					// expired.
					if (targetList.get(i).hasPermission("s86powers.enable")) {
						targetList.get(i).sendMessage(
								ChatColor.RED
										+ "Your powers have been restored!");
						targetList.remove(i);
					}
				}
			}
			for (Player player : eggTimer.keySet()) {
				if (eggTimer.get(player) != null
						&& eggTimer.get(player) > 0) {
					eggTimer.put(player, eggTimer.get(player) - 1);
				}
			}
		}
	};

	@EventHandler(priority = EventPriority.LOW)
	public void activate(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (player.hasPermission("s86powers.enable") && (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) && player.getItemInHand().getType() == Material.EGG) {
			if (eggTimer.get(player) == null) {
				eggTimer.put(player, 0);
			}
			if (eggTimer.get(player) > 0) {
				eggTimer.put(player, 0);
				player.sendMessage(ChatColor.RED + "Neutralizer disarmed.");
			} else {
				// Stored in five-tick units: an armDur of 100 ticks gives 20, which the task
				// counts down over 100 ticks. The message divides by 20 with integer division, so
				// 110 ticks is shown as 5 seconds.
				eggTimer.put(player, armDur / 5);
				player.sendMessage(ChatColor.RED + "Neutralizer armed! You have " + (armDur / 20) + " seconds to throw it!");
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void eggHit(ProjectileHitEvent event) {
		if (event.getEntity() instanceof Egg) {
			Egg egg = (Egg) event.getEntity();
			if (eggList.contains(egg)) {
				// A box search first, then a true distance check, so only players inside the
				// sphere of radius disRange count; the thrower can be hit too.
				for (Entity entity : egg.getNearbyEntities(disRange, disRange,
						disRange)) {
					if (entity instanceof Player) {
						if (Math.abs(egg.getLocation().distance(
								entity.getLocation())) <= disRange) {
							Player target = (Player) entity;
							boolean targetValid = false;
							if (!comExec.checkForPlayer(target.getName())
									.equalsIgnoreCase("N/A")) {
								targetValid = true;
							}
							// Players already without the permission are skipped, so a neutralized
							// player is not hit again or added to targetList twice.
							if (target.hasPermission("s86powers.enable")
									&& targetValid) {
								target.getWorld().playEffect(
										target.getLocation(), Effect.STEP_SOUND,
										Material.GLASS.getId());
								target.addAttachment(plugin,
										"s86powers.enable", false, disDur);
								target.sendMessage(ChatColor.RED
										+ "Your powers have been disabled by a neutralizer!");
								targetList.add(target);
							}
						}
					}
				}
				eggList.remove(egg);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void eggThrow(PlayerEggThrowEvent event) {
		Player player = event.getPlayer();
		if (eggTimer.get(player) == null) {
			eggTimer.put(player, 0);
		}
		if (eggTimer.get(player) > 0) {
			Egg egg = event.getEgg();
			// Sets the egg burning for 1200 ticks and cancels hatching, so the grenade spawns no
			// chickens.
			egg.setFireTicks(1200);
			event.setHatching(false);
			eggList.add(egg);
			// Resetting the timer limits each arming to a single throw.
			eggTimer.put(player, 0);
		}
	}
}
