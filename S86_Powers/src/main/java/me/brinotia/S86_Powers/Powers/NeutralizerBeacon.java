/*
 * Tracks neutralizer beacons and strips the s86powers.enable permission from players near the lit
 * ones. Each beacon is stored as its lapis block, mapped to whether the torch on top is lit. The
 * map is filled from the config at construction and kept current by the break and physics
 * handlers, which add, drop or flip entries as the structure changes. A task repeating every tick
 * rechecks each entry, reports its state through check.updateBeacon, disables players within
 * maxRange of lit beacons and records them in inZone. The same task then releases each inZone
 * player who is no longer near any lit beacon in their world.
 */
package me.brinotia.S86_Powers.Powers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.ComExec;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;

public class NeutralizerBeacon implements Listener {
	private Checks check;
	private ComExec comExec;
	private FileConfiguration config;
	/**
	 * Players counted as inside a lit beacon's range; disablePowers adds them, and the tick task
	 * removes them once they are out of range of every lit beacon.
	 */
	private List<Player> inZone = new ArrayList<Player>();
	/**
	 * Key is the beacon's lapis block; value is true while the torch on top is lit, and only true
	 * entries neutralize anyone.
	 */
	private Map<Block, Boolean> beaconList = new HashMap<Block, Boolean>();
	private int maxRange;
	private S86_Powers plugin;
	
	public NeutralizerBeacon(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
		config = plugin.getConfig();
		check = plugin.check;
		comExec = plugin.comExec;
		// Range in blocks, compared with <= against straight-line distance, so with a range of 10
		// a player exactly 10.0 blocks away is still neutralized.
		maxRange = plugin.pCheck.getInt(this.getClass().getSimpleName(), "range");
		loadBeacons();
		// Runs every tick, so the two-tick permission attachment set in disablePowers is renewed
		// before it lapses.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkArea, 1L, 1L);
	}
	
	private Runnable checkArea = new Runnable() {
		@Override
		public void run() {
			if (!beaconList.isEmpty()) {
				// Iterates over a copy of the keys because entries may be removed from beaconList
				// inside the loop.
				List<Block> beacons = new ArrayList<Block>(beaconList.keySet());
				for (int i = 0; i < beacons.size(); i++) {
					Block block = beacons.get(i);
					if (isBeacon(block)) {
						if (beaconList.get(block)) {
							disablePowers(block);
						}
						// Reports each intact beacon's state, lit or not; a beacon that lost its
						// structure is reported with null instead.
						check.updateBeacon(block, beaconList.get(block));
					} else {
						beaconList.remove(block);
						check.updateBeacon(block, null);
					}
				}
			}
			if (!inZone.isEmpty()) {
				for (int i = 0; i < inZone.size(); i++) {
					Player target = inZone.get(i);
					// One lit beacon in the same world within maxRange is enough to keep the
					// player neutralized.
					boolean stillInZone = false;
					if (!beaconList.isEmpty()) {
						List<Block> beacons = new ArrayList<Block>(beaconList.keySet());
						for (int j = 0; j < beacons.size(); j++) {
							Block block = beacons.get(j);
							if (isBeacon(block) && beaconList.get(block)) {
								if (target.getWorld() == block.getWorld() && Math.abs(target.getLocation().distance(block.getLocation())) <= maxRange) {
									stillInZone = true;
								}
							}
						}
					}
					if (!stillInZone) {
						// Only players for whom comExec.checkForPlayer returns something other
						// than "N/A" get the message and the explicit enable attachment; others
						// regain the permission when the last two-tick attachment lapses.
						if (!comExec.checkForPlayer(target.getName()).equalsIgnoreCase("N/A")) {
							target.sendMessage(ChatColor.GREEN + "Your powers have returned to you!");
							target.addAttachment(plugin, "s86powers.enable", true);
						}
						inZone.remove(target);
					}
				}
			}
		}
	};
	
	private void loadBeacons() {
		if (config.contains("beacons")) {
			// Expected layout is beacons.<world>.<key> with x, y, z and active entries; worlds
			// that are not loaded are skipped, so their beacons are not tracked.
			for (String strWorld : config.getConfigurationSection("beacons.").getKeys(false)) {
				if (Bukkit.getWorlds().contains(Bukkit.getWorld(strWorld))) {
					World world = Bukkit.getWorld(strWorld);
					for (String craftBlock : config.getConfigurationSection("beacons." + strWorld + ".").getKeys(false)) {
						int x = config.getInt("beacons." + strWorld + "." + craftBlock + ".x");
						int y = config.getInt("beacons." + strWorld + "." + craftBlock + ".y");
						int z = config.getInt("beacons." + strWorld + "." + craftBlock + ".z");
						boolean active = config.getBoolean("beacons." + strWorld + "." + craftBlock + ".active");
						// Missing coordinates read as 0 and a missing active flag as false,
						// through the getInt and getBoolean defaults.
						beaconList.put(world.getBlockAt(x, y, z), active);
					}
				}
			}
		}
	}
	
	// A beacon is a lapis block with a redstone torch on top and a lever on one of its sides.
	private boolean isBeacon(Block block) {
		if (block.getType() == Material.LAPIS_BLOCK) {
			if (block.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_OFF || block.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_ON) {
				if (block.getRelative(-1, 0, 0).getType() == Material.LEVER || block.getRelative(1, 0, 0).getType() == Material.LEVER || block.getRelative(0, 0, -1).getType() == Material.LEVER || block.getRelative(0, 0, 1).getType() == Material.LEVER) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private void disablePowers(Block block) {
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player.getWorld() == block.getWorld()) {
				if (Math.abs(block.getLocation().distance(player.getLocation())) <= maxRange) {
					// The entry message and glass effect fire once per stay, on the tick the
					// player is first added to inZone.
					if (inZone.isEmpty() || !inZone.contains(player)) {
						if (!comExec.checkForPlayer(player.getName()).equalsIgnoreCase("N/A")) {
							player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.GLASS.getId());
							player.sendMessage(ChatColor.RED + "Now entering a neutralized zone. Your powers are disabled!");
						}
						inZone.add(player);
					}
					// Lasts two ticks, so it overlaps the next tick's and the permission never lapses.
					player.addAttachment(plugin, "s86powers.enable", false, 2);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkBreak(BlockBreakEvent event) {
		Block target = event.getBlock();
		Block beaconBlock = null;
		// Resolves the broken part back to its lapis block: the block itself, the block under a
		// torch, or a lapis block beside a lever, checked -x, +x, -z, +z. For example, breaking a
		// lever at (1,64,0) finds the lapis at (0,64,0).
		if (target.getType() == Material.LAPIS_BLOCK) {
			if (isBeacon(target)) {
				beaconBlock = target;
			}
		} else if (target.getType() == Material.REDSTONE_TORCH_OFF || target.getType() == Material.REDSTONE_TORCH_ON) {
			if (isBeacon(target.getRelative(0, -1, 0))) {
				beaconBlock = target.getRelative(0, -1, 0);
			}
		} else if (target.getType() == Material.LEVER) {
			if (isBeacon(target.getRelative(-1, 0, 0))) {
				beaconBlock = target.getRelative(-1, 0, 0);
			} else if (isBeacon(target.getRelative(1, 0, 0))) {
				beaconBlock = target.getRelative(1, 0, 0);
			} else if (isBeacon(target.getRelative(0, 0, -1))) {
				beaconBlock = target.getRelative(0, 0, -1);
			} else if (isBeacon(target.getRelative(0, 0, 1))) {
				beaconBlock = target.getRelative(0, 0, 1);
			}
		}
		// Only beacons already in the map are removed; breaking part of an untracked structure
		// changes nothing.
		if (!beaconList.isEmpty() && beaconBlock != null) {
			if (beaconList.containsKey(beaconBlock)) {
				beaconList.remove(beaconBlock);
				check.updateBeacon(beaconBlock, null);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkPhys(BlockPhysicsEvent event) {
		// After loading, this is the only place new beacons enter the map: a physics update on a
		// lapis block that now forms a beacon adds it.
		if (event.getBlock().getType() == Material.LAPIS_BLOCK) {
			Block target = event.getBlock();
			if (!beaconList.isEmpty()) {
				if (beaconList.containsKey(target)) {
					if (!isBeacon(target)) {
						beaconList.remove(target);
						check.updateBeacon(target, null);
					} else {
						// A lit torch marks the beacon active (true) and an unlit one inactive
						// (false); isBeacon has already confirmed that one of the two is there.
						if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_OFF) {
							beaconList.put(target, false);
						} else if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_ON) {
							beaconList.put(target, true);
						}
					}
				} else {
					if (isBeacon(target)) {
						if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_OFF) {
							beaconList.put(target, false);
						} else if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_ON) {
							beaconList.put(target, true);
						}
					}
				}
			} else {
				if (isBeacon(target)) {
					if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_OFF) {
						beaconList.put(target, false);
					} else if (target.getRelative(0, 1, 0).getType() == Material.REDSTONE_TORCH_ON) {
						beaconList.put(target, true);
					}
				}
			}
		}
	}
}
