/*
 * Gives holders of the HolyAura power an aura while they hold a torch. A task every 5 ticks
 * rebuilds two maps: whether each holder's aura is on, and which entities lie within 20 blocks of
 * them. The same task slows and weakens nearby monsters and strengthens nearby players and the
 * holder, more strongly in brighter light. The damage handler reads those maps to cancel
 * player-against-player hits on players inside any active aura.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HolyAura implements Listener {
	private Checks check;
	/**
	 * For each holder, the entities found near them on the last run; it is rebuilt on every run.
	 */
	private Map<Player,List<Entity>> inAura = new HashMap<Player,List<Entity>>();
	/**
	 * For each holder, whether they held a torch on the last run; every holder found gets an
	 * entry, either true or false.
	 */
	private Map<Player,Boolean> auraOn = new HashMap<Player,Boolean>();
	private String power = this.getClass().getSimpleName();
	
	public HolyAura(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageAura, 5L, 5L);
	}
	
	private Runnable manageAura = new Runnable() {
		public void run() {
			// Only holders found on this run keep an aura, so one who logged off or lost the power
			// no longer shields anyone.
			auraOn.clear();
			inAura.clear();
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (inAura.get(player) == null)
						inAura.put(player, new ArrayList<Entity>());
					inAura.get(player).clear();
					if (player.getItemInHand().getType() == Material.TORCH) {
						auraOn.put(player, true);
						int lightLevel = player.getLocation().getBlock().getLightLevel();
						int powerLevel = 0;
						// Brighter light gives stronger effects: light 14 or 15 gives amplifier 2,
						// 11 to 13 gives 1, and 10 or less gives 0, so light 12 gives 1.
						if (lightLevel > 13)
							powerLevel = 2;
						else if (lightLevel > 10)
							powerLevel = 1;
						else
							powerLevel = 0;
						// The search box reaches 20 blocks each way on every axis; the 10-tick
						// effects outlast the 5-tick period, so they hold as long as the entity
						// stays in range.
						for (Entity nearby : player.getNearbyEntities(20, 20, 20)) {
							inAura.get(player).add(nearby);
							if (nearby instanceof Monster) {
								((Monster)nearby).addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10, powerLevel), true);
								((Monster)nearby).addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 10, powerLevel), true);
							} else if (nearby instanceof Player) {
								((Player)nearby).addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 10, powerLevel), true);
							}
						}
						player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 10, powerLevel), true);
					} else
						auraOn.put(player, false);
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkDmg(EntityDamageByEntityEvent event) {
		// Damage to a player inside an active aura is cancelled when it comes straight from
		// another player or from a projectile that a player shot; other damagers, such as
		// monsters, are left alone.
		for (Player player : auraOn.keySet())
			if (auraOn.get(player) && inAura.get(player) != null)
				if (inAura.get(player).contains(event.getEntity()) && event.getEntity() instanceof Player)
					if (event.getDamager() instanceof Projectile) {
						Entity cause = ((Projectile)event.getDamager()).getShooter();
						if (cause instanceof Player)
							event.setCancelled(true);
					} else if (event.getDamager() instanceof Player)
						event.setCancelled(true);
	}
}
