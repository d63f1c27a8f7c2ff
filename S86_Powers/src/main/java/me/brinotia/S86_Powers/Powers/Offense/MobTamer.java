/*
 * Lets holders of this power make a monster their pet by right-clicking it with an empty hand,
 * then ride it, steer it toward a fishing bobber, and have it fight back for them. tame fills the
 * pet map, and the hook launch handler fills the bobber map for pet owners. Every five ticks a
 * task walks idle pets to their owner, or a ridden pet to the bobber. Targeting events are
 * filtered so pets leave their owners alone, and damage to an owner sends the pet after the
 * attacker.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Fish;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobTamer implements Listener {
	
	private Checks check;
	/**
	 * Each player has at most one pet. Both maps are weak on the player key.
	 */
	private Map<Player, Monster> pet = new WeakHashMap<Player, Monster>();
	private Map<Player, Fish> bobber = new WeakHashMap<Player, Fish>();
	private String power = this.getClass().getSimpleName();
	
	public MobTamer(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, follow, 5, 5);
	}
	
	private Runnable follow = new Runnable() {
		public void run() {
			for (Player player : pet.keySet()) {
				if (pet.get(player).isDead() == false) {
					Monster mob = pet.get(player);
					// An idle pet walks toward its owner. The bobber call below runs after this
					// one, so it takes over while the pet is ridden.
					if (mob.getTarget() == null) {
						check.mobNav(mob, player.getLocation());
					}
					// A ridden pet heads toward its rider's fishing bobber
					if (player.getVehicle() == mob && bobber.containsKey(player) && bobber.get(player).isDead() == false) {
						check.mobNav(mob, bobber.get(player).getLocation());
					}
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void tame(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && event.getRightClicked() instanceof Monster && player.getItemInHand().getType() == Material.AIR) {
			Monster target = (Monster) event.getRightClicked();
			// Right-clicking your own pet toggles riding it. Right-clicking any other monster
			// makes that one the pet.
			if (pet.containsKey(player)) {
				if (pet.get(player) == target) {
					if (player.isInsideVehicle() && player.getVehicle() == target) {
						target.eject();
					} else {
						target.setPassenger(player);
					}
				} else {
					// The monster is replaced by a new one of the same class at the same spot, and
					// only the new one is stored. A previous pet stays in the world but is no
					// longer tracked.
					Monster newPet = (Monster) target.getWorld().spawn(target.getLocation(), target.getClass());
					target.remove();
					pet.put(player, newPet);
				} 
			} else {
				Monster newPet = (Monster) target.getWorld().spawn(target.getLocation(), target.getClass());
				target.remove();
				pet.put(player, newPet);
			}
		}		
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void ignoreMe(EntityTargetEvent event) {
		// Cancels a pet targeting its owner. It also cancels any pet target change whose reason is
		// not CUSTOM, TARGET_ATTACKED_ENTITY or TARGET_DIED.
		if (pet.containsValue(event.getEntity())) {
			for (Player player : pet.keySet()) {
				if (pet.get(player) == event.getEntity() && event.getTarget() == player) {
					event.setCancelled(true);
				} else if (event.getReason() != TargetReason.CUSTOM && event.getReason() != TargetReason.TARGET_ATTACKED_ENTITY && event.getReason() != TargetReason.TARGET_DIED) {
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void defendMe(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				LivingEntity target = null;
				// The attacker is the shooter for a projectile hit, or the damager itself for a
				// melee hit. Anything else leaves target null and nothing happens.
				if (event.getDamager() instanceof Projectile) {
					if (((Projectile) event.getDamager()).getShooter() != null) {
						target = ((Projectile) event.getDamager()).getShooter();
					}
				} else if (event.getDamager() instanceof LivingEntity) {
					target = (LivingEntity) event.getDamager();
				}
				if (pet.get(player) != null && target != null) {
					// Endermen and pig zombies are given the target directly. Other pets instead
					// take zero damage credited to the attacker.
					if (pet.get(player) instanceof Enderman || pet.get(player) instanceof PigZombie) {
						pet.get(player).setTarget(target);
					} else {
						pet.get(player).damage(0, target);
					}
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void defendMe(ProjectileLaunchEvent event) {
		if (event.getEntity() instanceof Fish) {
			Fish fish = (Fish) event.getEntity();
			if (fish.getShooter() instanceof Player) {
				Player player = (Player) fish.getShooter();
				// Hooks are stored only for players who already have a pet, and a newer cast
				// replaces the older one.
				if (pet.containsKey(player) == true) {
					bobber.put(player, fish);
				}
			}
		}
	}

}
