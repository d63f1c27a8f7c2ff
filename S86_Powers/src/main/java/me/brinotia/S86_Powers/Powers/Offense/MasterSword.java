/*
 * Lets holders of this power swing a sword to launch a fireball, at the cost of a configured item
 * and followed by a cooldown. Each fireball is kept in its owner's list. A repeating task counts
 * cooldowns down and removes fireballs that have lived past the lifespan, the hit handler drops
 * fireballs from the lists, and the explosion handler clears block damage for listed fireballs
 * when prevent-griefing is set.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MasterSword implements Listener {
	
	private Checks check;
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	/**
	 * Fireballs each player has launched that are still tracked. They are used to age fireballs
	 * out and to recognise this power's explosions.
	 */
	private Map<Player, List<Fireball>> fballList = new WeakHashMap<Player, List<Fireball>>();
	private int lifespan;
	private ItemStack useItem;
	private int CD;
	private boolean noGrief;
	private String power = this.getClass().getSimpleName();
	
	public MasterSword(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		lifespan = plugin.pCheck.getTicks(power, "fireball-lifespan");
		useItem = plugin.pCheck.getItem(power, "consumable");
		// Divided by five because manageFBalls lowers each counter once per five ticks, so the
		// cooldown lasts about the configured number of ticks.
		CD = plugin.pCheck.getTicks(power, "cooldown") / 5;
		noGrief = plugin.pCheck.getBoolean(power, "prevent-griefing");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageFBalls, 5, 5);
	}
	
	private Runnable manageFBalls = new Runnable() {
		public void run() {
			for (Player player : cooldown.keySet()) {
				if (cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
			for (Player player : fballList.keySet()) {
				if (!fballList.get(player).isEmpty()) {
					// The index steps back after a removal so that the element shifted into slot i
					// is not skipped.
					for (int i = 0; i < fballList.get(player).size(); i++) {
						Fireball fireball = fballList.get(player).get(i);
						// Both values are in ticks, so a fireball is removed on the first pass
						// after it has lived longer than lifespan.
						if (fireball.getTicksLived() > lifespan) {
							fballList.get(player).remove(i);
							i--;
	
							fireball.remove();
						}
					}
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void bladeSwing(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}
			if (check.isSword(player.getItemInHand()) && cooldown.get(player) == 0) {
				if (player.getInventory().contains(useItem.getType(), 1)) {
					Vector fireDir = player.getLocation().getDirection();
					// The fireball spawns 1.5 blocks above the feet and one block ahead along the
					// look direction, which is a unit vector.
					Location fireLoc = player.getLocation().add(0, 1.5, 0).add(fireDir);
					Fireball fireball = player.getWorld().spawn(fireLoc, Fireball.class);

					fireball.setDirection(fireDir);
					// The velocity equals the unit direction, so the fireball starts at one block
					// per tick.
					fireball.setVelocity(fireDir);

					if (fballList.get(player) == null) {
						fballList.put(player, new ArrayList<Fireball>());
					}
					fballList.get(player).add(fireball);
					player.getInventory().removeItem(useItem);
					// The cooldown is set to CD rather than added to.
					cooldown.put(player, CD);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void shotHit(ProjectileHitEvent event) {
		for (Player player : fballList.keySet()) {
			if (fballList.get(player).contains(event.getEntity())) {
				fballList.get(player).remove(event.getEntity());
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void checkExplosion(EntityExplodeEvent event) {
		if (event.getEntity() instanceof Fireball) {
			// Every player's list is searched, so a fireball counts only while it is still
			// tracked.
			if (!fballList.isEmpty() && fballList.values().stream().anyMatch(list -> list.contains(event.getEntity())) && noGrief) {
				event.blockList().clear();
			}
		}
	}

}
