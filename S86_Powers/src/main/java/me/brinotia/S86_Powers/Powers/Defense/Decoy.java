/*
 * Disguises a creature as the player who right-clicks it with a blaze rod, by sending players in
 * its world a named-entity spawn packet that reuses the creature's entity ID with the player's
 * name and slot-0 item. A repeating task resends each disguise, or a destroy packet once the
 * creature is dead. A dying decoy loses its drops and leaves all three lists.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import net.minecraft.server.MathHelper;
import net.minecraft.server.Packet20NamedEntitySpawn;
import net.minecraft.server.Packet29DestroyEntity;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class Decoy implements Listener {
	
	private Checks check;
	/**
	 * Parallel lists: index i in decoyList, itemList and nameList describes the same decoy, so
	 * entries are added and removed together.
	 */
	private ArrayList<Creature> decoyList = new ArrayList<Creature>();
	private ArrayList<ItemStack> itemList = new ArrayList<ItemStack>();
	private ArrayList<Player> nameList = new ArrayList<Player>();
	private String power = this.getClass().getSimpleName();
	
	public Decoy(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Starts after 5 ticks and repeats every 100, so players who enter the world later still
		// receive the disguise.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, managePackets, 5, 100);
	}
	
	private Runnable managePackets = new Runnable() {
		public void run() {
			if (!decoyList.isEmpty()) {
				for (int i = 0; i < decoyList.size(); i++) {
					Packet20NamedEntitySpawn decoySpawnPacket = spawnPacket(decoyList.get(i), nameList.get(i), itemList.get(i));
					for (Player player : Bukkit.getServer().getOnlinePlayers()) {
						if (player.getWorld() == decoyList.get(i).getWorld()) {
							// Dead decoys still in the list are hidden with a destroy packet
							// instead of being respawned.
							if (!decoyList.get(i).isDead()) {
								((CraftPlayer) player).getHandle().netServerHandler.sendPacket(decoySpawnPacket);
							} else {
								((CraftPlayer) player).getHandle().netServerHandler.sendPacket(new Packet29DestroyEntity(decoyList.get(i).getEntityId()));
							}
						}
					}
				}
			}
		}
	};
	
	private Packet20NamedEntitySpawn spawnPacket(Entity target, Player player, ItemStack item) {
		Location loc = target.getLocation();
		Packet20NamedEntitySpawn packet = new Packet20NamedEntitySpawn();
		packet.a = target.getEntityId();
		packet.b = player.getName();
		// Coordinates are scaled by 32 and floored, e.g. x = 10.5 gives 336.
		packet.c = MathHelper.floor(loc.getX() * 32.0D);
		packet.d = MathHelper.floor(loc.getY() * 32.0D);
		packet.e = MathHelper.floor(loc.getZ() * 32.0D);
		// Yaw is truncated to int before mapping 360 degrees onto 256 steps: 90.7 becomes 90, then
		// 64; 270 gives 192, which the byte cast stores as -64.
		packet.f = (byte) ((int) ((int) loc.getYaw() * 256.0F / 360.0F));
		packet.g = (byte) ((int) ((int) loc.getPitch() * 256.0F / 360.0F));
		// Slot 0 may be empty, in which case 0 is sent as the item ID.
		if (item != null) {
			packet.h = (short) item.getTypeId();
		} else {
			packet.h = 0;
		}
		return packet;
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void createDecoy(PlayerInteractEntityEvent event ) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (player.getItemInHand().getType() == Material.BLAZE_ROD) {
				if (event.getRightClicked() instanceof Creature) {
					Creature target = (Creature) event.getRightClicked();
					target.getWorld().playEffect(target.getLocation(), Effect.SMOKE, 4);
					decoyList.add(target);
					nameList.add(player);
					// The slot-0 item is captured now, so later refreshes keep showing it even if
					// the player changes that slot.
					itemList.add(player.getInventory().getItem(0));
					Packet20NamedEntitySpawn decoySpawnPacket = spawnPacket(target, player, player.getInventory().getItem(0));
					for (Player observer : Bukkit.getServer().getOnlinePlayers()) {
						if (observer.getWorld() == target.getWorld()) {
							((CraftPlayer) observer).getHandle().netServerHandler.sendPacket(decoySpawnPacket);
						}
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void decoyDeath(EntityDeathEvent event) {
		if (!decoyList.isEmpty()) {
			for (int i = 0; i < decoyList.size(); i ++) {
				if (event.getEntity() == decoyList.get(i)) {
					event.getDrops().clear();
					for (Player player : Bukkit.getServer().getOnlinePlayers()) {
						if (player.getWorld() == decoyList.get(i).getWorld()) {
							((CraftPlayer) player).getHandle().netServerHandler.sendPacket(new Packet29DestroyEntity(decoyList.get(i).getEntityId()));
						}
					}
					// Removing index i shifts later entries down, so i is decremented to re-check
					// the element that moved into position i.
					decoyList.remove(i);
					itemList.remove(i);
					nameList.remove(i);
					i--;
				}
			}
		}
	}
}
