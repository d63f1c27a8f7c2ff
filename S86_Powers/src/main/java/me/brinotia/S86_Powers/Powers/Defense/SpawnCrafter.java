/*
 * Lets players with this power collect and retype mob spawners, and makes spawned mobs allies of
 * the spawner's owner. Killing animals or hostile mobs may drop a spawn egg. Breaking a spawner
 * drops it as an item that keeps its mob type id in the damage value, and placing that item
 * restores the type and records the placer in spawnOwner. Left-clicking a spawner with an egg
 * changes its type. When an owned spawner spawns hostile mobs, checkSpawn tags them in
 * entityOwner, noTarget stops them targeting the owner, and a per-tick task drops tagged entities
 * that are no longer valid.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;

public class SpawnCrafter implements Listener {
	
	private Checks check;
	private S86_Powers plugin;
	
	/**
	 * Placed spawner to the player who placed it; filled in placeSpawner and cleared in
	 * getSpawner.
	 */
	private Map<CreatureSpawner, Player> spawnOwner = new HashMap<CreatureSpawner, Player>();
	/**
	 * Mobs from an owned spawner, mapped to that spawner's owner; read by noTarget.
	 */
	private Map<LivingEntity, Player> entityOwner = new WeakHashMap<LivingEntity, Player>();
	
	private double eggChance;
	
	private String power = this.getClass().getSimpleName();
	
	public SpawnCrafter(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// The config value is a percentage: an egg-chance of 25 becomes 0.25.
		eggChance = (double)plugin.pCheck.getDouble(power, "egg-chance") / 100;
		this.plugin = plugin;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, update, 1l, 1l);
	}
	
	private Runnable update = new Runnable() {
		public void run() {
			if (!entityOwner.isEmpty()) {
				// The keys are copied first, so removing entries inside the loop does not change
				// the set being walked.
				List<LivingEntity> targetList = new ArrayList<LivingEntity>(entityOwner.keySet());
				for (int i = 0; i < targetList.size(); i++) {
					LivingEntity target = targetList.get(i);
					if (!target.isValid()) {
						entityOwner.remove(target);
					}
				}
			}
		}
	};
	
	@EventHandler (priority = EventPriority.LOW)
	public void dropEgg(EntityDeathEvent event) {
		LivingEntity target = event.getEntity();
		if (target.getKiller() != null) {
			Player player = target.getKiller();
			if (check.playerCheck(player, power) 
					&& (target instanceof Animals || target instanceof Ghast || target instanceof Monster || target instanceof Slime)) {
				// Math.random returns a value in [0, 1). With eggChance 0.25, about a quarter of
				// qualifying kills drop an egg; a chance of 100 or more drops one every time.
				double rand = Math.random();
				if (rand <= eggChance) {
					// The egg's damage value is the killed mob's type id, which changeType reads
					// back to choose the spawner type.
					ItemStack mobEgg = new ItemStack(Material.MONSTER_EGG, 1, (short) target.getType().getTypeId());
					target.getWorld().dropItemNaturally(target.getLocation(), mobEgg);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void getSpawner(BlockBreakEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) 
				&& event.getBlock().getType() == Material.MOB_SPAWNER) {
			// The break is cancelled so the normal break does not run. The spawner item carrying
			// the type id is dropped and the block is cleared by hand below.
			event.setCancelled(true);
			CreatureSpawner spawner = (CreatureSpawner)event.getBlock().getState();
			ItemStack spawnerDrop = new ItemStack(Material.MOB_SPAWNER, 1, (short) spawner.getSpawnedType().getTypeId());
			spawner.getWorld().dropItemNaturally(spawner.getLocation(), spawnerDrop);
			if (spawnOwner.containsKey(spawner)) {
				spawnOwner.remove(spawner);
			}
			event.getBlock().setType(Material.AIR);
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void pickupSpawner(PlayerPickupItemEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)
				&& event.getItem().getItemStack().getType() == Material.MOB_SPAWNER) {
			// The damage value carries the mob type id and is copied onto the spawners added to the
			// inventory; those that do not fit stay on the ground.
			short type = event.getItem().getItemStack().getDurability();
			// addItem returns the leftovers keyed by argument index, so get(0) is null when the
			// whole stack fit.
			ItemStack left = player.getInventory().addItem(new ItemStack(Material.MOB_SPAWNER, event.getItem().getItemStack().getAmount(), type)).get(0);
			// Cancelled because the spawners were already added to the inventory above.
			event.setCancelled(true);
			if (left == null) {
				event.getItem().remove();
			} else {
				event.getItem().setItemStack(left);
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void placeSpawner(BlockPlaceEvent event) {
		final Player player = event.getPlayer();
		if (check.playerCheck(player, power) && event.getBlock().getType() == Material.MOB_SPAWNER) {
			final Block block = event.getBlock();
			@SuppressWarnings("deprecation")
			final EntityType type = EntityType.fromId(event.getItemInHand().getData().getData());
			// The task runs after this handler returns, when the placed block can be read; the
			// instanceof check skips it if the state is not a spawner.
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					BlockState bState = block.getState();
					if (bState instanceof CreatureSpawner) {
						CreatureSpawner spawner = (CreatureSpawner)bState;
						spawner.setSpawnedType(type);
						spawner.update();
						spawnOwner.put(spawner, player);
					}
				}
			});
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void changeType(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) 
				&& event.getAction() == Action.LEFT_CLICK_BLOCK
				&& event.getClickedBlock() != null 
				&& event.getClickedBlock().getType() == Material.MOB_SPAWNER
				&& player.getItemInHand().getType() == Material.MONSTER_EGG) {
			CreatureSpawner spawner = (CreatureSpawner)event.getClickedBlock().getState();
			ItemStack mobEgg = player.getItemInHand();
			EntityType type = EntityType.fromId(mobEgg.getDurability());
			// Nine smoke effects with data values 0 to 8, one for each smoke direction.
			for (int i = 0; i < 9; i++) {
				spawner.getWorld().playEffect(spawner.getLocation(), Effect.SMOKE, i);
			}
			spawner.setSpawnedType(type);
			spawner.update();
			// Removes one egg matching both the held item's type and its damage value.
			player.getInventory().removeItem(new ItemStack(mobEgg.getType(), 1, mobEgg.getDurability()));
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void checkSpawn(CreatureSpawnEvent event) {
		final LivingEntity target = event.getEntity();
		if ((target instanceof Ghast || target instanceof Monster || target instanceof Slime) 
				&& event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
			// Scans a box around the mob: x and z from -5 to 4 and y from -2 to 1, which is 10 × 4
			// × 10 = 400 blocks.
			for (int x = -5;x < 5;x++) {
			    for (int y = -2;y < 2;y++) {
			        for (int z = -5;z < 5;z++) {
			        	final Block block = target.getWorld().getBlockAt(target.getLocation().getBlockX() + x, target.getLocation().getBlockY() + y, target.getLocation().getBlockZ() + z);
			        	if (block.getType() == Material.MOB_SPAWNER) {
			        		CreatureSpawner spawner = (CreatureSpawner)block.getState();
			        		// A spawner counts as the source only if it spawns this mob type, its
			        		// delay is 0, and it has an owner.
			        		if (spawner.getSpawnedType() == target.getType() 
			        				&& spawner.getDelay() == 0 
			        				&& spawnOwner.containsKey(spawner)) {
								final Player owner = spawnOwner.get(spawner);
								entityOwner.put(target, owner);
								// Runs on a later tick to catch other mobs from the same spawn.
								// Any mob of the same type within 5, 2, 5 blocks that has lived 5
								// ticks or less gets the same owner.
								plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
									public void run() {
										for (Entity entity : target.getNearbyEntities(5, 2, 5)) {
											if (entity.getType() == target.getType() && entity.getTicksLived() <= 5) {
												entityOwner.put((LivingEntity)entity, owner);
											}
										}
									}
								});
							}
			        	}
			        }
			    }
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void noTarget(EntityTargetEvent event) {
		if (entityOwner.containsKey(event.getEntity())) {
			// Only targeting of the owner is cancelled; tagged mobs can still target anyone else.
			if (event.getTarget() == entityOwner.get(event.getEntity())) {
				event.setCancelled(true);
			}
		}
	}
}
