/*
 * Gives holders of this power a passive that poisons living attackers and turns poison damage into
 * healing. The constructor reads the config values and starts a task that runs every tick and
 * lowers each positive cooldown by one. afflict poisons a damager only while the victim's cooldown
 * is zero, then resets it to the configured count. absorb cancels poison damage and heals a
 * fraction of it instead.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AcidBlood implements Listener {
	
	private Checks check;
	private double poisonAbs;
	private int poisonCD;
	private int poisonDur;
	
	/**
	 * Remaining ticks before each player can poison again; weak keys let an entry go once the
	 * Player object is no longer referenced elsewhere.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	
	// Load power settings
	private String power = this.getClass().getSimpleName();
	
	// Constructor
	public AcidBlood(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		// Config percent turned into a fraction, e.g. 50 becomes 0.5.
		this.poisonAbs = plugin.pCheck.getInt(power, "poison-absorb-percent") / 100.0;
		this.poisonCD = plugin.pCheck.getInt(power, "cooldown");
		this.poisonDur = plugin.pCheck.getTicks(power, "poison-duration");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doCD, 1L, 1L);
	}
	
	// Count down poison cooldowns.
	private Runnable doCD = new Runnable() {
		public void run() {
			for (Player player : cooldown.keySet()) {
				if (cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
		}
	};
	
	// Poison attackers
	@EventHandler(priority = EventPriority.LOW)
	public void afflict(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getDamager() instanceof LivingEntity) {
					// The entry is created at zero, so a player's first qualifying hit poisons at
					// once.
					if (cooldown.get(player) == null) {
						cooldown.put(player, 0);
					}
					if (cooldown.get(player) == 0) {
						LivingEntity damager = (LivingEntity)event.getDamager();
						// The amplifier grows one step per ten levels and is capped at 3: level 25
						// gives 2, and level 42 gives 3.
						int degree = player.getLevel() / 10;
						if (player.getLevel() >= 30) {
							degree = 3;
						}
						damager.addPotionEffect(new PotionEffect(PotionEffectType.POISON, poisonDur, degree), true);
						cooldown.put(player, poisonCD);
					}
				}
			}
		}
	}
	
	// Absorb poison damage
	@EventHandler(priority = EventPriority.LOW)
	public void absorb(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getCause() == EntityDamageEvent.DamageCause.POISON) {
					// Truncated to int: 3 damage at 0.5 gives 1, and 1 damage gives 0, so small
					// ticks heal nothing but are still cancelled below.
					int dmgAmt = (int)(event.getDamage() * poisonAbs);
					// Clamps the heal so health ends at no more than 20.
					if ((20 - player.getHealth()) < dmgAmt) {
						dmgAmt = 20 - player.getHealth();
					}
					event.setCancelled(true);
					player.setHealth(player.getHealth() + dmgAmt);
				}
			}
		}
	}
	
}
