/*
 * Gives holders of this power spider-like passives: constant jump and speed, scaled fall damage,
 * no poison damage, and spiders that follow and defend them instead of attacking. followMe fills
 * followList with spiders that target a holder, up to a per-player cap. The repeating task
 * refreshes the buffs, moves each listed spider toward its owner and drops stale entries. defendMe
 * points an owner's spiders at whoever hurt that owner.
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Spider;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Arachnophile implements Listener {
	
	// Declare variables
	private Checks check;
	// Build maps for tracking
	private Map<Spider, Player> followList = new WeakHashMap<Spider, Player>();
	// Config variables
	private double fallDmg;
	private int jumpDegree;
	private int maxPets;
	private int speedDegree;
	
	// Load power settings
	private String power = this.getClass().getSimpleName();
	
	// Constructor
	public Arachnophile(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.fallDmg = plugin.pCheck.getDouble(power, "fall-damage-modifier");
		this.jumpDegree = plugin.pCheck.getInt(power, "jump-degree");
		this.maxPets = plugin.pCheck.getInt(power, "maximum-pets");
		this.speedDegree = plugin.pCheck.getInt(power, "speed-degree");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 5L, 5L);
	}
	
	// Run buffs and handle pets following
	private Runnable manage = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// Buff speed and jump
					player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 10, jumpDegree), true);
					player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 10, speedDegree), true);
					if (player.getLocation().getBlock().getType() == Material.WEB || player.getLocation().add(0, 1, 0).getBlock().getType() == Material.WEB) {
						
					}
				}
			}
			if (!followList.isEmpty()) {
				// Iterates a copy of the keys so that entries can be removed inside the loop.
				List<Spider> spiderList = new ArrayList<Spider>(followList.keySet());
				for (int i = 0; i < spiderList.size(); i++) {
					Spider spider = spiderList.get(i);
					// A spider is dropped if it is no longer valid, its owner is offline, or the
					// two are in different worlds; otherwise it is steered to the owner's
					// location.
					if (spider.isValid() && followList.get(spider).isOnline() && spider.getWorld() == followList.get(spider).getWorld()) {
						check.mobNav(spider, followList.get(spider).getLocation());
					} else {
						followList.remove(spider);
					}
				}
			}
		}
	};
	
	// Make spiders follow players
	@EventHandler(priority = EventPriority.LOW)
	public void followMe(EntityTargetEvent event) {
		if (event.getEntity() instanceof Spider) {
			if (event.getTarget() instanceof Player) {
				Player player = (Player)event.getTarget();
				Spider spider = (Spider)event.getEntity();
				if (check.playerCheck(player, power)) {
					// Spiders already following someone else are left alone and may still target
					// this player.
					if (!followList.containsKey(spider) || followList.get(spider) == player) {
						int followCount = 0;
						if (followList.containsValue(player)) {
							for (Spider spider2 : followList.keySet()) {
								if (followList.get(spider2) == player) {
									followCount++;
								}
							}
						}
						// With a cap of 3 and three pets, a new spider is not added, but its
						// targeting is still cancelled below.
						if (followCount < maxPets) {
							followList.put(spider, player);
						}
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	// Set follower spider's target to player's attacker
	@EventHandler(priority = EventPriority.LOW)
	public void defendMe(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			LivingEntity target = null;
			// A projectile's shooter counts as the attacker, so ranged attacks also draw the pets.
			if (event.getDamager() instanceof LivingEntity) {
				target = (LivingEntity)event.getDamager();
			} else if (event.getDamager() instanceof Projectile) {
				target = ((Projectile)event.getDamager()).getShooter();
			}
			// Runs for any owner with pets, without checking that the owner still has the power.
			if (followList.containsValue(player) && target != null) {
				for (Spider spider : followList.keySet()) {
					if (followList.get(spider) == player) {
						spider.setTarget(target);
					}
				}
			}
		}
	}
	
	// Modify damage events
	@EventHandler(priority = EventPriority.LOW)
	public void fixDmg(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
					// Damage is truncated to int: 7 with a 0.5 modifier becomes 3.
					event.setDamage((int)(event.getDamage() * fallDmg));
				} else if (event.getCause() == EntityDamageEvent.DamageCause.POISON) {
					event.setCancelled(true);
				}
			}
		}
	}
}
