/*
 * Lets a player with this power summon up to three blazes with a blaze rod, which follow and
 * defend their owner. summon spawns each blaze, swapping it for a SuperBlaze at level 30 or more,
 * and lists it under its owner; the repeating checkBlazes task drops dead blazes and sends idle
 * ones toward the owner. ignoreMe and defendMe steer targeting: blazes ignore players with the
 * power, owned blazes accept only some target reasons, and attackers of the owner are handed to
 * every owned blaze. Blocks around an owned blaze's fireball impact are kept briefly in fireList,
 * which holds off fire spread and burning there.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.Entities.SuperBlaze;
import me.brinotia.S86_Powers.S86_Powers;

import net.minecraft.server.EntityBlaze;
import net.minecraft.server.EntityTypes;
import net.minecraft.server.World;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SummonBlaze implements Listener {
	private Checks						check;
	/**
	 * Blocks near fireball impacts, with runs left before they may be dropped; a block stays past
	 * zero while it is still fire.
	 */
	private Map<Block, Integer>			fireList	= new HashMap<>();
	/**
	 * Blazes per owner; weak keys let an entry go once the player is no longer held elsewhere.
	 */
	private Map<Player, List<Creature>>	blazeList	= new WeakHashMap<>();
	private String						power		= this.getClass().getSimpleName();

	public SummonBlaze(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Runs every 5 ticks, four times per second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkBlazes, 5, 5);
	}

	private Runnable checkBlazes = new Runnable() {
		@Override
		public void run() {
			// /////////////////////
			// NAVIGATION CONTROL //
			// /////////////////////
			for (Player player : blazeList.keySet())
				if (!blazeList.get(player).isEmpty())
					for (int i = 0; i < blazeList.get(player).size(); i++) {
						Creature blaze = blazeList.get(player).get(i);
						if (blaze.isDead()) {
							blazeList.get(player).remove(blaze);
							// Removing the blaze shifts later ones down, so i steps back to avoid
							// skipping one.
							i--;
						} else {
							// Only a blaze with no target is moved, so fighting blazes keep their
							// target and idle ones head for the owner's location through
							// check.mobNav.
							if (blaze.getTarget() == null)
								check.mobNav(blaze, player.getLocation());
						}
					}
			// /////////////////
			// CLEANUP MANAGER //
			// /////////////////
			if (!fireList.isEmpty()) {
				// Keys are copied to an array since entries may be removed during the loop.
				Block block[] = fireList.keySet().toArray(new Block[fireList.keySet().size()]);
				// Each key starts at 4 runs, about one second, then is dropped on the first run
				// where its block is no longer fire.
				for (int i = 0; i < block.length; i++)
					if (fireList.get(block[i]) > 0)
						fireList.put(block[i], fireList.get(block[i]) - 1);
					else if (block[i].getType() != Material.FIRE)
						fireList.remove(block[i]);
			}
		}
	};

	/**
	 * Spawns a SuperBlaze at loc in place of blaze and removes the original from the world.
	 * SuperBlaze is registered under "Blaze" before the add, and EntityBlaze again after it. Failures
	 * in either step are only printed, and the swap goes ahead.
	 */
	private SuperBlaze createSBlaze(Location loc, Entity blaze) {
		// Set up overriding class
		try {
			// Reflection reaches a non-public EntityTypes method to bind SuperBlaze to the "Blaze"
			// name and 61 before the add below.
			Method method = EntityTypes.class.getDeclaredMethod("a", Class.class, String.class, int.class);
			method.setAccessible(true);
			method.invoke(method, SuperBlaze.class, "Blaze", 61);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Retrieve current entity and create overriding
		net.minecraft.server.Entity netBlaze = ((CraftEntity) blaze).getHandle();
		World netWorld = ((CraftWorld) loc.getWorld()).getHandle();
		SuperBlaze sBlaze = new SuperBlaze(netWorld);
		sBlaze.setPosition(loc.getX(), loc.getY(), loc.getZ());
		// The old blaze is removed before the new one is added at the same spot, so the summon
		// still yields one blaze.
		netWorld.removeEntity(netBlaze);
		netWorld.addEntity(sBlaze, CreatureSpawnEvent.SpawnReason.CUSTOM);
		// Put old entity back in overriding class
		try {
			Method method = EntityTypes.class.getDeclaredMethod("a", Class.class, String.class, int.class);
			method.setAccessible(true);
			// Restores the EntityBlaze binding after the add, so the SuperBlaze binding lasts only
			// for this spawn.
			method.invoke(method, EntityBlaze.class, "Blaze", 61);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sBlaze;
	}

	@EventHandler(priority = EventPriority.LOW)
	public void summon(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && player.getItemInHand().getType() == Material.BLAZE_ROD)
			if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				if (blazeList.get(player) == null)
					blazeList.put(player, new ArrayList<Creature>());
				// At most three blazes per owner; dead ones leave the list in checkBlazes, freeing
				// a slot.
				if (blazeList.get(player).size() < 3) {
					Creature blaze = (Creature) player.getWorld().spawn(player.getLocation(), Blaze.class);
					// At level 30 or above the plain blaze is swapped for a SuperBlaze and its
					// Bukkit entity is stored instead.
					if (player.getLevel() >= 30)
						blaze = (Creature) createSBlaze(player.getLocation(), blaze).getBukkitEntity();
					blazeList.get(player).add(blaze);
					// One blaze rod is used per summon; nothing is taken when the cap is reached.
					player.getInventory().removeItem(new ItemStack(Material.BLAZE_ROD, 1));
				} else
					player.sendMessage(ChatColor.RED + "You can only have three blazes active at a time!");
			}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void ignoreMe(EntityTargetEvent event) {
		if (event.getEntity() instanceof Blaze || event.getEntity() instanceof SuperBlaze) {
			// Any blaze, owned or not, is stopped from targeting a player with this power.
			if (event.getTarget() instanceof Player)
				if (check.playerCheck((Player) event.getTarget(), power))
					event.setCancelled(true);
			for (Player player : blazeList.keySet())
				if (!blazeList.get(player).isEmpty())
					if (blazeList.get(player).contains(event.getEntity())) {
						// Owned blazes keep only targets chosen for these three reasons; every
						// other target change is cancelled.
						if (event.getReason() != EntityTargetEvent.TargetReason.CUSTOM)
							if (event.getReason() != EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY)
								if (event.getReason() != EntityTargetEvent.TargetReason.TARGET_DIED)
									event.setCancelled(true);
					}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void catchFball(ProjectileHitEvent event) {
		if (event.getEntity() instanceof SmallFireball) {
			SmallFireball fball = (SmallFireball) event.getEntity();
			if (fball.getShooter() instanceof Creature)
				for (Player player : blazeList.keySet())
					if (!blazeList.get(player).isEmpty())
						if (blazeList.get(player).contains(fball.getShooter()))
							for (int x = -1; x < 1; x++)
								for (int y = -1; y < 1; y++)
									for (int z = -1; z < 1; z++)
										fireList.put(fball.getLocation().add(x, y, z).getBlock(), 4);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void noSpread(BlockSpreadEvent event) {
		if (!fireList.isEmpty())
			if (fireList.containsKey(event.getSource()))
				event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void noBurn(BlockBurnEvent event) {
		if (!fireList.isEmpty())
			for (int x = -1; x < 1; x++)
				for (int y = -1; y < 1; y++)
					for (int z = -1; z < 1; z++)
						if (fireList.containsKey(event.getBlock().getRelative(x, y, z)))
							event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void defendMe(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				// The attacker is the projectile's shooter when there is one, else the damager if
				// it is living; otherwise it stays null and nothing follows.
				LivingEntity target = null;
				if (event.getDamager() instanceof Projectile) {
					if (((Projectile) event.getDamager()).getShooter() != null)
						target = ((Projectile) event.getDamager()).getShooter();
				} else if (event.getDamager() instanceof LivingEntity)
					target = (LivingEntity) event.getDamager();
				if (blazeList.get(player) == null)
					blazeList.put(player, new ArrayList<Creature>());
				if (target != null && !blazeList.get(player).isEmpty()) {
					// An attack from one of the player's own blazes is cancelled; any other
					// attacker is handed to every owned blaze through a zero-damage hit credited
					// to it.
					if (!blazeList.get(player).contains(target))
						for (int i = 0; i < blazeList.get(player).size(); i++) {
							Entity blaze = blazeList.get(player).get(i);
							((LivingEntity) blaze).damage(0, target);
						}
					else
						event.setCancelled(true);
				}
			}
		} else if (event.getDamager() instanceof Player) {
			// Owners cannot hurt their own listed blazes.
			Player player = (Player) event.getDamager();
			if (check.playerCheck(player, power))
				if (blazeList.containsKey(player))
					if (!blazeList.get(player).isEmpty())
						if (blazeList.get(player).contains(event.getEntity()))
							event.setCancelled(true);
		}
	}
}
