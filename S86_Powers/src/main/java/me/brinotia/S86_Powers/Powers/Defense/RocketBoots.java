/*
 * Launches a player holding gunpowder along their look direction on right-click, spawning a primed
 * TNT with zero yield at their feet for the blast. It also shields them from the fall that
 * follows. The usedRocket map marks a player from a launch until their next fall damage; while
 * marked, a task every 5 ticks calls check.bypass for them. The first fall damage clears the mark
 * and is cancelled. The explode handler empties the block list only for the TNT held in exploder,
 * which is replaced on every launch.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class RocketBoots implements Listener {
	
	private Checks check;

	/**
	 * True from a launch until the next fall damage event; a missing key is treated as false in
	 * reduceFall.
	 */
	private Map<Player, Boolean> usedRocket = new WeakHashMap<Player, Boolean>();
	private TNTPrimed exploder;
	
	private String power = this.getClass().getSimpleName();
	
	public RocketBoots(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doBypass, 5l, 5l);
	}
	
	private Runnable doBypass = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					// Entries are created before the boolean is unboxed below, since unboxing a
					// missing (null) value would throw.
					if (usedRocket.get(player) == null) {
						usedRocket.put(player, false);
					}
					if (usedRocket.get(player)) {
						check.bypass(player);
					}
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void rocketJump(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) 
				&& (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) 
				&& player.getItemInHand().getType() == Material.SULPHUR) {
			usedRocket.put(player, true);
			double vel = 0;
			// The level uses integer division. Level 25 gives 25 / 10 = 2, so the direction is
			// multiplied by 3. Levels below 10 give 0 and a multiplier of 1. Level 30 and above is
			// fixed at 3, giving 4.
			if (player.getLevel() < 30) {
				vel = player.getLevel() / 10;
			} else {
				vel = 3;
			}
			exploder = (TNTPrimed) player.getWorld().spawn(player.getLocation(), TNTPrimed.class);
			exploder.setYield(0f);
			// A fuse of zero makes the TNT explode right away at the launch point.
			exploder.setFuseTicks(0);
			player.setVelocity(player.getLocation().getDirection().multiply(vel + 1));
			player.getInventory().removeItem(new ItemStack(Material.SULPHUR, 1));
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void reduceFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power) 
					&& event.getCause() == EntityDamageEvent.DamageCause.FALL) {
				// bypass runs for every fall damage taken by a holder of this power, whether or
				// not a rocket was used; only falls after a launch are cancelled.
				check.bypass(player);
				if (usedRocket.containsKey(player) && usedRocket.get(player)) {
					usedRocket.put(player, false);
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.HIGH)
	public void fixDamage(EntityExplodeEvent event) {
		if (event.getEntity() instanceof TNTPrimed) {
			// Compared by reference against the most recent launch's TNT only; an earlier TNT
			// overwritten by a later launch is not matched.
			if (event.getEntity() == exploder) {
				event.blockList().clear();
			}
		}
	}
}
