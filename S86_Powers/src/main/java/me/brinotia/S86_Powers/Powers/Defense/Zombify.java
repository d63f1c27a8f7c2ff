/*
 * Raises undead helpers for a power holder. When the holder kills a creature that is not a zombie,
 * pig zombie or skeleton, zombify spawns one of those types at the body, paid with the configured
 * item. A task every five ticks walks each helper toward its owner. protect sends a player's
 * helpers after whoever hurts that player, and stayFocused stops those three types from targeting
 * any holder.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.ItemStack;

public class Zombify implements Listener {
	
	private Checks check;
	
	private Map <Creature, Player> zombieList = new WeakHashMap<Creature, Player>();
	private ItemStack useItem;
	private double pZChance;
	private double skChance;
	private double supPZChance;
	private double supSkChance;
	private int lifespan;
	private String power = this.getClass().getSimpleName();
	
	public Zombify(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.useItem = plugin.pCheck.getItem(power, "consumable");
		// Each chance is stored as 1 minus the percent, so 10 percent becomes 0.9, and a random
		// draw at or above that picks the type.
		this.pZChance = 1 - ((double) plugin.pCheck.getInt(power, "pigzombie-spawn-chance") / 100);
		this.skChance = 1 - ((double) plugin.pCheck.getInt(power, "skeleton-spawn-chance") / 100);
		this.supPZChance = 1 - ((double) plugin.pCheck.getInt(power, "superpower-pigzombie-spawn-chance") / 100);
		this.supSkChance = 1 - ((double) plugin.pCheck.getInt(power, "superpower-skeleton-spawn-chance") / 100);
		this.lifespan = plugin.pCheck.getTicks(power, "undead-lifespan");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkZombies, 5, 5);
	}
	
	private Runnable checkZombies = new Runnable() {
		public void run() {
			for (Creature zombie : zombieList.keySet()) {
				// A helper that is valid and younger than lifespan is steered to its owner, and
				// any other helper is dealt 100 damage.
				if (zombie.isValid() && zombie.getTicksLived() < lifespan) {
					check.mobNav(zombie, zombieList.get(zombie).getLocation());
				}
				else zombie.damage(100);
			}
		}
	};

	
	private void makeZombies(LivingEntity entity, Player player) {
		if (player.getInventory().contains(useItem.getType(), 1)) {
			double chance = Math.random();
			double skeleChance = skChance;
			double pigZombChance = pZChance;
			EntityType zombieType = null;
			// Players at level 30 or above use the superpower odds.
			if (player.getLevel() >= 30) {
				skeleChance = supSkChance;
				pigZombChance = supPZChance;
			}
			// Pig zombie is checked first, so the skeleton share is the gap between thresholds.
			// Thresholds of 0.9 and 0.7 give 10 percent pig zombies, 20 percent skeletons and 70
			// percent zombies.
			if (chance >= pigZombChance) zombieType = EntityType.PIG_ZOMBIE;
			else if (chance >= skeleChance) zombieType = EntityType.SKELETON;
			else zombieType = EntityType.ZOMBIE;
			Creature newZombie = (Creature) entity.getWorld().spawnEntity(entity.getLocation(), zombieType);
			zombieList.put(newZombie, player);
			player.getInventory().removeItem(useItem);
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void protect(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				if (zombieList.containsValue(player)) {
					LivingEntity target = null;
					// A projectile's shooter counts as the attacker. Other non-living damagers
					// give no target.
					if (event.getDamager() instanceof Projectile) target = ((Projectile) (event.getDamager())).getShooter();
					else if (event.getDamager() instanceof LivingEntity) target = (LivingEntity) event.getDamager();
					if (target != null) {
						for (Creature zombie : zombieList.keySet()) {
							if (zombieList.get(zombie) == player) {
								// Zero damage credited to the attacker, together with setTarget,
								// turns each of this player's helpers against it.
								zombie.damage(0, target);
								zombie.setTarget(target);
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void zombify(EntityDeathEvent event) {
		LivingEntity target = event.getEntity();
		EntityType targetType = event.getEntityType();
		// Kills of undead are skipped, so helpers do not arise from slain undead.
		if (targetType != EntityType.PIG_ZOMBIE && targetType != EntityType.SKELETON && targetType != EntityType.ZOMBIE) {
			if (target.getKiller() != null) {
				Player player = target.getKiller();
				if (check.playerCheck(player, power)) makeZombies(target, player);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void stayFocused(EntityTargetEvent event) {
		// Covers every mob of these types, not only the player's own helpers.
		if (event.getEntity() instanceof PigZombie || event.getEntity() instanceof Skeleton || event.getEntity() instanceof Zombie) {
			if (event.getTarget() instanceof Player) {
				Player player = (Player) event.getTarget();
				if (check.playerCheck(player, power)) event.setCancelled(true);
			}
		}
	}
}
