/*
 * When a player with this power is hurt by a living entity, or by a projectile whose shooter is
 * known, a pig zombie decoy is spawned where they stand and set angry at the attacker. Every
 * player in the same world receives a spawn packet that draws the decoy with the player's name and
 * held item. The player is hidden from everyone else. While decoyActive is true, the player cannot
 * hit, cannot interact and cannot be targeted. The one-tick checkDecoys task counts cooldown down
 * from divCD and then reveals the player and damages the decoy. If the decoy dies sooner,
 * decoyDeath reveals the player instead. The three player-keyed maps are the state that all four
 * handlers and the task share.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import net.minecraft.server.DataWatcher;
import net.minecraft.server.EntityPlayer;
import net.minecraft.server.MathHelper;
import net.minecraft.server.Packet20NamedEntitySpawn;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Diversion implements Listener {

	private Checks check;
	/**
	 * Holds the most recent decoy per player; a new diversion overwrites it.
	 */
	private Map<Player, PigZombie> decoy = new WeakHashMap<Player, PigZombie>();
	private Map<Player, Boolean> decoyActive = new WeakHashMap<Player, Boolean>();
	/**
	 * One counter serves as both the decoy's lifetime and the lock on reuse, because
	 * createDiversion only fires when it is exactly zero.
	 */
	private Map<Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	private int divCD;
	private String power = this.getClass().getSimpleName();
	
	public Diversion(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.divCD = plugin.pCheck.getTicks(power, "diversion-duration");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkDecoys, 1L, 1L);
	}
	
	private Runnable checkDecoys = new Runnable(){
		public void run(){
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (cooldown.get(player) == null)
						cooldown.put(player, 0);
					if (decoyActive.get(player) == null)
						decoyActive.put(player, false);
					// While counting down, the expiry branch below is skipped, so the reveal
					// happens on the tick after the count reaches zero.
					if (cooldown.get(player) > 0)
						cooldown.put(player, cooldown.get(player) - 1);
					else if (decoyActive.get(player)) {
						for (Player allPlayers : Bukkit.getServer().getOnlinePlayers()) {
							if (allPlayers != player)
								allPlayers.showPlayer(player);
						}
						// The flag is cleared before the decoy is damaged, so if that damage kills
						// it, decoyDeath finds the flag false and sends no second "exposed"
						// message.
						decoyActive.put(player, false);
						if (!decoy.get(player).isDead())
							decoy.get(player).damage(100);
						player.sendMessage(ChatColor.RED + "You become exposed!");
					}
				}
			}
		}
	};

	// Builds a spawn packet that makes the given entity appear as the player
	public Packet20NamedEntitySpawn p20(Entity entity, Player mimic) {
		DataWatcher data = new DataWatcher();
		data.a(16, (byte) 0);
		ItemStack heldItem = mimic.getItemInHand();
		Location loc = entity.getLocation();
		Packet20NamedEntitySpawn spawn = new Packet20NamedEntitySpawn();
		spawn.a = entity.getEntityId();
		spawn.b = mimic.getName();
		// Positions are sent as whole 1/32 block units, so x = 10.5 becomes 336.
		spawn.c = MathHelper.floor(loc.getX() * 32.0D);
		spawn.d = MathHelper.floor(loc.getY() * 32.0D);
		spawn.e = MathHelper.floor(loc.getZ() * 32.0D);
		// The angle is cast to int first and then scaled to 256 steps per turn, so a yaw of 90
		// becomes 64.
		spawn.f = (byte) ((int) loc.getYaw() * 256.0F / 360.0F);
		spawn.g = (byte) ((int) loc.getPitch() * 256.0F / 360.0F);
		if (heldItem != null)
			spawn.h = heldItem.getTypeId();
		else
			spawn.h = 0;
		// If the reflective write fails, the error is only logged and the packet is still returned
		// without the watcher attached.
		try {
			Field field = spawn.getClass().getDeclaredField("i");
			field.setAccessible(true);
			field.set(spawn, data);
		} catch (Exception x) {
			System.err.println("[S86 Powers] Diversion: Unable to create packet!");
		}
		return spawn;
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void createDiversion(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			LivingEntity enemy = null;
			if (check.playerCheck(player, power)) {
				// The attacker is the shooter for projectiles and the damager itself for living
				// entities; anything else leaves enemy null and no decoy is made.
				if (event.getDamager() instanceof Projectile) {
					Projectile proj = (Projectile) event.getDamager();
					if (proj.getShooter() != null)
						enemy = proj.getShooter();
				}
				else if (event.getDamager() instanceof LivingEntity)
					enemy = (LivingEntity) event.getDamager();
				if (cooldown.get(player) == null)
					cooldown.put(player, 0);
				// Self-inflicted damage and hits taken during the countdown create no decoy.
				if (enemy != null && enemy != player && cooldown.get(player) == 0) {
					decoy.put(player, (PigZombie) player.getWorld().spawn(player.getLocation(), PigZombie.class));
					decoy.get(player).setTarget(enemy);
					decoy.get(player).setAngry(true);
					Packet20NamedEntitySpawn spawn = p20(decoy.get(player), player);
					for (Player allPlayers : Bukkit.getServer().getOnlinePlayers()) {
						// Only players in the decoy's world get the disguise packet, but the
						// player is hidden from all other online players in any world.
						if (allPlayers.getWorld() == decoy.get(player).getWorld()) {
							EntityPlayer eplayer = ((CraftPlayer) allPlayers).getHandle();
							eplayer.netServerHandler.sendPacket(spawn);
						}
						if (allPlayers != player)
							allPlayers.hidePlayer(player);
					}
					// Only creature attackers are turned onto the decoy; a player attacker keeps
					// no target.
					if (enemy instanceof Creature)
						((Creature) enemy).setTarget(decoy.get(player));
					player.sendMessage(ChatColor.GREEN + "Diversion created!");
					cooldown.put(player, divCD);
					decoyActive.put(player, true);
				}
			}
		}
		// This check runs on every damage event, even one that already made a decoy. It cancels
		// damage dealt by a player whose decoy is active, so the player cannot reveal themselves
		// by attacking.
		if (event.getDamager() instanceof Player) {
			Player player = (Player) event.getDamager();
			if (check.playerCheck(player, power)) {
				if (decoyActive.get(player) == null)
					decoyActive.put(player, false);
				if (decoyActive.get(player))
					event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void decoyDeath(EntityDeathEvent event) {
		// Decoys drop nothing. The owner is found by scanning online players, so a decoy whose
		// owner has left is still stripped of drops but reveals no one.
		if (!decoy.isEmpty() && decoy.containsValue(event.getEntity())) {
			Player player = null;
			for (Player allPlayers : Bukkit.getServer().getOnlinePlayers()) {
				if (decoy.get(allPlayers) != null && decoy.get(allPlayers) == event.getEntity())
					player = allPlayers;
			}
			event.getDrops().clear();
			if (player != null) {
				for (Player allPlayers : Bukkit.getServer().getOnlinePlayers()) {
					if (allPlayers != player)
						allPlayers.showPlayer(player);
				}
				if (decoyActive.get(player))
					player.sendMessage(ChatColor.RED + "You become exposed!");
			}
			decoyActive.put(player, false);
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void ignoreMe(EntityTargetEvent event) {
		if (event.getTarget() instanceof Player) {
			Player player = (Player) event.getTarget();
			// Mobs cannot pick the hidden player as a target while the decoy is active.
			if (check.playerCheck(player, power) && decoyActive.get(player) != null && decoyActive.get(player))
				event.setCancelled(true);
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void noAction(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Clicks and other interactions by the hidden player are cancelled for the same period.
		if (check.playerCheck(player, power) && decoyActive.get(player) != null && decoyActive.get(player)) {
			event.setCancelled(true);
		}
	}
	
}
