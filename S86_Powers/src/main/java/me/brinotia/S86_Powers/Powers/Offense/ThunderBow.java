/*
 * Tracks arrows that players with this power shoot at or above a configured force, and calls
 * lightning on them. The bow handler adds the arrow to arrowList; the repeating task strikes
 * lightning along each listed arrow's flight for shooters at level 30 or above, and onHit strikes
 * at the impact, then drops and removes the arrow. Players with the power take no lightning
 * damage.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;

public class ThunderBow implements Listener {
	private Checks			check;
	private List<Arrow>		arrowList	= new ArrayList<>();
	private double			force;
	private String			power		= this.getClass().getSimpleName();

	public ThunderBow(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Minimum bow force, read from the config key required-force; weaker shots are not
		// tracked.
		force = plugin.pCheck.getDouble(power, "required-force");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkArrow, 5, 5);
	}

	private Runnable checkArrow = new Runnable() {
		@Override
		public void run() {
			check.cleanList(arrowList);
			for (int i = 0; i < arrowList.size(); i++) {
				Arrow arrow = arrowList.get(i);
				if (((Player) arrow.getShooter()).getLevel() >= 30)
					if (arrow.isValid() && arrow.getTicksLived() < 200 && arrow.getWorld().getChunkAt(arrow.getLocation()).isLoaded())
						arrow.getWorld().strikeLightning(arrow.getLocation());
			}
		}
	};

	@EventHandler(priority = EventPriority.LOW)
	public void checkArrow(EntityShootBowEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power))
				if (event.getProjectile() instanceof Arrow) {
					if (event.getForce() >= force)
						arrowList.add((Arrow) event.getProjectile());
				}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onHit(ProjectileHitEvent event) {
		if (event.getEntity() instanceof Arrow) {
			Arrow arrow = (Arrow) event.getEntity();
			if (!arrowList.isEmpty())
				if (arrowList.contains(arrow)) {
					arrow.getWorld().strikeLightning(arrow.getLocation());
					arrowList.remove(arrow);
					// Removing the arrow after the strike means it cannot strike again or be
					// picked up.
					arrow.remove();
				}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void noLitDmg(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power))
				if (event.getCause() == EntityDamageEvent.DamageCause.LIGHTNING)
					event.setCancelled(true);
		}
	}
}
