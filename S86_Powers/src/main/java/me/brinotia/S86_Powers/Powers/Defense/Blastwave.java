/*
 * Turns a right-click with a blaze rod into a backward leap that leaves widening discs of fire
 * where the player stood, then a cooldown during which the player takes no damage. The click
 * handler fills the cooldown, wave radius, wave flag and wave location maps. A task every 5 ticks
 * counts cooldowns down, grows and draws each wave, and prunes burnt-out fires from the shared
 * fire list, which the spread and burn handlers read.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Blastwave implements Listener {
	
	private Checks check;
	/**
	 * Fire blocks placed by any wave; noSpread and noBurn check it, and the task drops a block
	 * once it is no longer fire.
	 */
	private List<Block> fireList = new ArrayList<Block>();
	// COOLDOWN LISTS
	private Map<Player, Integer> cooldown = new HashMap<Player, Integer>();
	// WAVE MANAGERS
	private Map<Player, Boolean> startWave = new HashMap<Player, Boolean>();
	private Map<Player, Integer> shockwave = new HashMap<Player, Integer>();
	private Map<Player, Location> shockLoc = new HashMap<Player, Location>();
	private String power = this.getClass().getSimpleName();
	
	public Blastwave(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// RUN LOOPING TASK
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doWave, 5L, 5L);
	}
	
	/**
	 * Runs every 5 ticks. After a click sets radius 1, the first run raises it to 2 and draws, the
	 * second raises it to 3 and draws, the third sees 3 and clears the flag, so radius 1 itself is
	 * never drawn.
	 */
	private Runnable doWave = new Runnable() {
		@Override
		public void run() {
			// DECREMENTS COOLDOWNS
			for (Player p : cooldown.keySet()) {
				if (cooldown.get(p) > 0) {
					cooldown.put(p, cooldown.get(p) - 1);
				}
			}
			// DOES WAVE IF ACTIVE
			for (Player p : shockwave.keySet()) {
				if (shockwave.get(p) < 3) {
					shockwave.put(p, shockwave.get(p) + 1);
				} else {
					startWave.put(p, false);
				}
			}
			for (Player p : startWave.keySet()) {
				if (startWave.get(p)) {
					doShockWave(shockLoc.get(p), shockwave.get(p));
				}
			}
			// REMOVES DEAD FIRES FROM LIST
			if (!fireList.isEmpty()) {
				for (int i = 0; i < fireList.size(); i++) {
					if (fireList.get(i).getType() != Material.FIRE) {
						fireList.remove(i);
					}
				}
			}
		}
	};
	
	private void doShockWave(Location loc, Integer pwr) {
		// Fills a disc at the stored height, turning only air cells with x*x+z*z below pwr*pwr
		// into fire; e.g. pwr 2 covers the 9 cells with both offsets in -1..1.
		for (int x = -pwr; x < pwr; x++) {
			for (int z = -pwr; z < pwr; z++) {
				if (((x * x) + (z * z)) < (pwr * pwr)) {
					Location checkLoc = new Location(loc.getWorld(), loc.getX() + x, loc.getY(), loc.getZ() + z);
					if (loc.getWorld().getBlockAt(checkLoc).getType() == Material.AIR) {
						loc.getWorld().getBlockAt(checkLoc).setType(Material.FIRE);
						fireList.add(loc.getWorld().getBlockAt(checkLoc));
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void getWave (PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (player.getItemInHand().getType() == Material.BLAZE_ROD) {
				if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
					// A first use starts with no cooldown.
					if (cooldown.get(player) == null) {
						cooldown.put(player, 0);
					}
					// A wave starts only at cooldown 0, which is then set to 12 task runs, 60
					// ticks, also the span noFall protects the player.
					if (cooldown.get(player) == 0) {
						// ADDS TO WAVE SYSTEM
						shockLoc.put(player, player.getLocation());
						shockwave.put(player, 1);
						startWave.put(player, true);
						// SETS COOLDOWN
						cooldown.put(player, 12);
						// PLAYER LAUNCH
						Vector dir = player.getLocation().getDirection().multiply(-1.5);
						// Pushes the player opposite to where they face, scaled by 1.5, with a
						// fixed upward speed of 1.5.
						player.setVelocity(new Vector(dir.getX(), 1.5, dir.getZ()));
						// REMOVES ONE BLAZE ROD FROM INVENTORY
						player.getInventory().removeItem(new ItemStack(Material.BLAZE_ROD, 1));
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void noFall(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (cooldown.containsKey(player)) {
				if (cooldown.get(player) > 0) {
					// Cancels every damage cause, not just falls, while any cooldown remains.
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void noSpread(BlockSpreadEvent event) {
		if (!fireList.isEmpty()) {
			// Only fire made by a wave is kept from spreading.
			if (fireList.contains(event.getSource())) {
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void noBurn(BlockBurnEvent event) {
		if (!fireList.isEmpty()) {
			for (int x = -1; x <= 1; x++) {
				for (int y = -1; y <= 1; y++) {
					for (int z = -1; z <= 1; z++) {
						// Cancels the burn if the burning block or any of its 26 neighbours is a
						// wave fire.
						if (fireList.contains(event.getBlock().getRelative(x, y, z))) {
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
