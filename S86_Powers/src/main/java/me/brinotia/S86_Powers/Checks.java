/*
 * Helper checks for the powers plugin: whether a player may use a named power, judged from the
 * plugin config's "players" and "groups" sections and from s86powers permission nodes, plus world
 * and entity tests such as sunlight, open sky, solid blocks, swords and mob pathing. Beacon state
 * goes into the same config under "beacons.<world>.<block>" and is saved at once. The constructor
 * copies comExec and the config from the plugin, so the plugin must set comExec before it builds
 * this object.
 */
package me.brinotia.S86_Powers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.EntityCreature;
import net.minecraft.server.Navigation;
import net.minecraft.server.PathEntity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftCreature;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;

public class Checks {
	public ComExec comExec;
	private FileConfiguration config;
	public S86_Powers plugin;
	
	public Checks(S86_Powers ref) {
		plugin = ref;
		comExec = plugin.comExec;
		config = plugin.getConfig();
	}
	
	/**
	 * Records or clears a beacon, keyed by world name and the block's toString(); the four
	 * createSection calls make sure each key exists before any set.
	 */
	public void updateBeacon(Block block, Boolean active) {
		if(!config.contains("beacons." + block.getWorld().getName() + "." + block.toString() + 
				".x")) {
			config.createSection("beacons." + block.getWorld().getName() + "." + block.toString() + 
					".x");
		}
		if(!config.contains("beacons." + block.getWorld().getName() + "." + block.toString() + 
				".y")) {
			config.createSection("beacons." + block.getWorld().getName() + "." + block.toString() + 
					".y");
		}
		if(!config.contains("beacons." + block.getWorld().getName() + "." + block.toString() + 
				".z")) {
			config.createSection("beacons." + block.getWorld().getName() + "." + block.toString() + 
					".z");
		}
		if(!config.contains("beacons." + block.getWorld().getName() + "." + block.toString() + 
				".active")) {
			config.createSection("beacons." + block.getWorld().getName() + "." + block.toString() + 
					".active");
		}
		// A null active removes the whole entry for this block, so null means the beacon is gone,
		// not switched off.
		if(active != null) { 
			config.set("beacons." + block.getWorld().getName() + "." + block.toString() + ".x", 
					block.getX());
			config.set("beacons." + block.getWorld().getName() + "." + block.toString() + ".y", 
					block.getY());
			config.set("beacons." + block.getWorld().getName() + "." + block.toString() + ".z", 
					block.getZ());
			config.set("beacons." + block.getWorld().getName() + "." + block.toString() + 
					".active", active);
		} else {
			config.set("beacons." + block.getWorld().getName() + "." + block.toString(), null);
		}
		plugin.saveConfig();
	}
	
	/**
	 * Each attachment grants its exemption node for 20 ticks (one second) and then expires.
	 */
	public void bypass(Player player) {
		// AntiCheat
		player.addAttachment(plugin, "anticheat.check.exempt", true, 20);
		
		// NoCheat
		player.addAttachment(plugin, "nocheat.checks", true, 20);
		
		// NoCheatPlus
		player.addAttachment(plugin, "nocheatplus.checks", true, 20);
	}
	
	/**
	 * Parses a duration such as "1d2h3m4s5t" into ticks at 20 per second; each unit is optional
	 * but units must come in the order d, h, m, s, t, because each step cuts off the text up to
	 * its suffix. "1m30s" gives 1200 + 600 = 1800. Non-numeric text before a suffix, or units out
	 * of order such as "30s1m", throws NumberFormatException, and trailing digits with no suffix
	 * are ignored.
	 */
	public int getTicks(String time) {
		int days = 0, hours = 0, minutes = 0, seconds = 0, ticks = 0;
		if(time.contains("d")) {
			int i = time.indexOf("d");
			days = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("h")) {
			int i = time.indexOf("h");
			hours = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("m")) {
			int i = time.indexOf("m");
			minutes = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("s")) {
			int i = time.indexOf("s");
			seconds = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("t")) {
			int i = time.indexOf("t");
			ticks = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		return (
				(days * 1728000) + (hours * 72000) + (minutes * 1200) + (seconds * 20) + ticks);
	}
	
	public boolean hasPower(Player player, String power) {
		// checkForPlayer returns "N/A" when the player has no entry; otherwise every key under
		// that entry except "group" is taken as a power name.
		String target = comExec.checkForPlayer(player.getName());
		if(!target.equalsIgnoreCase("N/A")) {
			List<String> type = new ArrayList<String>(
					config.getConfigurationSection("players." + target).getKeys(false));
			for(String powerType : type) {
				if(!powerType.equalsIgnoreCase("group")) {
					if(config.getString("players." + target + "." + powerType)
							.equalsIgnoreCase(power)) {
						return true;
					}
				}
			}
		}
		// The node must be granted and also explicitly set, so a grant by default alone does not
		// count.
		if(player.hasPermission("s86powers.use." + power.toLowerCase()) && 
				player.isPermissionSet("s86powers.use." + power.toLowerCase())) {
			return true;
		} else if(config.contains("groups")) {
			for(String group : config.getConfigurationSection("groups").getKeys(false)) {
				if(groupHasPower(group, power)) {
					// A group gives the power when it is the player's configured "group" entry or
					// when its group permission is explicitly set.
					if(!target.equalsIgnoreCase("N/A") && 
							group.equalsIgnoreCase(config.getString("players." + target + ".group"))) {
						return true;
					} else if(player.hasPermission("s86powers.groups." + group.toLowerCase()) && 
							player.isPermissionSet("s86powers.groups." + group.toLowerCase())) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Mirrors the player lookup in hasPower, but the "members" key is skipped rather than "group".
	 */
	public boolean groupHasPower(String group, String power) {
		String target = comExec.checkForGroup(group);
		if(!target.equalsIgnoreCase("N/A")) {
			List<String> type = new ArrayList<String>(
					config.getConfigurationSection("groups." + target).getKeys(false));
			for(String powerType : type) {
				if(!powerType.equalsIgnoreCase("members")) {
					if(config.getString("groups." + target + "." + powerType)
							.equalsIgnoreCase(power)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Powers work only for players with s86powers.enable who are in survival mode.
	 */
	public boolean playerCheck(Player player, String power) {
		if(player.hasPermission("s86powers.enable") && 
				player.getGameMode() == GameMode.SURVIVAL) {
			return hasPower(player, power);
		} else {
			return false;
		}
	}
	
	/**
	 * Scans the player's column from y 1 to 255; highestBlock ends one above the topmost non-air
	 * block. With that block at y 70 (highestBlock 71), a player at y 71 is outside (71 < 73),
	 * while one at y 64 is not (71 < 66 fails).
	 */
	public boolean isOutside(Player player) {
		Location loc = player.getLocation();
		int curY = 1, highestBlock = 1;
		int x = loc.getBlockX(); int z = loc.getBlockZ();
		Block b;
		while (curY < 256) {
		    b = loc.getWorld().getBlockAt(x, curY++, z);
		    if (b.getType()!= Material.AIR) {
		        highestBlock = curY;
		  	}
		}
		if(highestBlock < player.getLocation().getBlockY() + 2) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSolidBlock(Block block) {
		// Type id 0 is air; other ids are looked up in the server's block table and count if their
		// material is solid or blocks light.
		if(block.getTypeId() != 0) {
			if(net.minecraft.server.Block.byId[block.getTypeId()].material.isSolid() || 
					net.minecraft.server.Block.byId[block.getTypeId()].material.blocksLight()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean isSword(ItemStack item) {
		if(item.getType() == Material.DIAMOND_SWORD || item.getType() == Material.GOLD_SWORD || 
				item.getType() == Material.IRON_SWORD || item.getType() == Material.STONE_SWORD || 
				item.getType() == Material.WOOD_SWORD) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Paths are found within range 16. Beyond 10 blocks (distance squared above 100) the mob is
	 * teleported; between about 2.2 and 10 blocks it follows the path; closer than that nothing
	 * happens.
	 */
	public void mobNav(Creature mob, Location loc) {
		EntityCreature eMob = ((CraftCreature) mob).getHandle();
		PathEntity pf = ((CraftWorld) loc.getWorld()).getHandle().a(
				eMob, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), 16.0F, true, false, false, 
				true);
		
		if(mob.getLocation().distanceSquared(loc) > 100) {
			mob.teleport(loc);
		} else if(mob.getLocation().distanceSquared(loc) > 5) {
			// Creepers, skeletons and zombies are steered through their navigation at speed 0.25;
			// other creatures get the path set directly.
			if(mob instanceof Creeper || mob instanceof Skeleton || mob instanceof Zombie) {
				Navigation nav = eMob.getNavigation();
				nav.a(pf, 0.25F);
			} else {
				eMob.setPathEntity(pf);
			}
		}
	}
	
	/**
	 * Daytime (world time below 12000) with nothing solid or light-blocking between the block and
	 * the sky.
	 */
	public boolean inSunlight(Block block) {
		if(block.getWorld().getTime() >= 12000) {
			return false;
		}
		// Starting one block above means the block itself never counts as shade.
		for(int y = block.getY() + 1; y < 256; y++) {
			if(isSolidBlock(block.getWorld().getBlockAt(block.getX(), y, block.getZ()))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Drops dead or removed entities from a list the caller keeps.
	 */
	public void cleanList(List<? extends Entity> list) {
		// Walking backwards keeps indices still to be checked from shifting when an element is
		// removed.
		for(int i = list.size() - 1; i >= 0; i--) {
			if(!list.get(i).isValid()) {
				list.remove(i);
			}
		}
	}
	
	/**
	 * The entity with this id in any world, or null.
	 */
	public Entity entityById(int id) {
		// Linear scan over every entity in every loaded world; the first id match is returned.
		for(World world : plugin.getServer().getWorlds()) {
			for(Entity entity : world.getEntities()) {
				if(entity.getEntityId() == id) {
					return entity;
				}
			}
		}
		return null;
	}
}
