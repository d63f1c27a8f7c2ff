/*
 * Swaps glowstone, lit redstone lamps and torches within a sphere around the caster for unlit
 * blocks, then torments nearby entities until they stand in light. A left click with an ender
 * pearl fires it through startShatter, which fills the block maps via breakLights and checkBlock
 * and lists nearby entities under the caster. The repeating manageShatter task counts down
 * cooldowns and block timers, puts back each swapped block when its timer runs out, and applies
 * effects and damage to listed entities. The other handlers drop entities on death or quit and
 * shield swapped blocks from breaking, physics and redstone changes.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Power that swaps nearby light sources for unlit blocks and keeps nearby entities afflicted until
 * they reach light. The player-keyed maps are weak-keyed, so an entry vanishes once its player is no
 * longer referenced elsewhere.
 */
public class SoulShatter implements Listener {
	private Checks						check;
	/**
	 * Counted in runs of manageShatter, so the 60 set on use lasts 60 × 5 = 300 ticks, 15 seconds
	 * at 20 ticks per second; this is why the cooldown message divides by 4.
	 */
	private Map<Player, Integer>		cooldown	= new WeakHashMap<>();
	/**
	 * Cycles 0, 1, 2, 0 on each run; afflicted targets take damage only on runs where it is 2.
	 */
	private Map<Player, Integer>		timer		= new WeakHashMap<>();
	/**
	 * The four block maps share the same keys: type, data and location are saved at the swap so
	 * the block can be rebuilt later.
	 */
	private Map<Block, Byte>			blockData	= new HashMap<>();
	private Map<Block, Location>		blockLoc	= new HashMap<>();
	private Map<Block, Material>		blockMat	= new HashMap<>();
	/**
	 * Runs left before restore; a key here is what marks a block as swapped for the break, physics
	 * and redstone handlers.
	 */
	private Map<Block, Integer>			blockTimer	= new HashMap<>();
	private Map<Player, List<Entity>>	afflicted	= new WeakHashMap<>();
	private String						power		= this.getClass().getSimpleName();

	public SoulShatter(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		// Delay and period are both 5 ticks, so each counter above moves four times per second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageShatter, 5, 5);
	}

	private Runnable manageShatter = new Runnable() {
		@Override
		public void run() {
			// ///////////
			// COOLDOWN //
			// ///////////
			for (Player player : cooldown.keySet())
				if (cooldown.get(player) > 0)
					cooldown.put(player, cooldown.get(player) - 1);
			// //////////////
			// COOLDOWN 2 //
			// //////////////
			for (Player player : timer.keySet())
				if (timer.get(player) < 2)
					timer.put(player, timer.get(player) + 1);
				else
					timer.put(player, 0);
			// ///////////////////
			// BLOCK REPLACEMENT //
			// ///////////////////
			List<Block> blockList = new ArrayList<>(blockTimer.keySet());
			// Iterates a copy of the keys, since expired blocks are removed from blockTimer inside
			// the loop.
			for (int i = 0; i < blockList.size(); i++) {
				Block block = blockList.get(i);
				if (blockTimer.get(block) > 0)
					blockTimer.put(block, blockTimer.get(block) - 1);
				else {
					Block targetBlock = blockLoc.get(block).getWorld().getBlockAt(blockLoc.get(block));
					// A block turned to air by cancelBreak is not rebuilt, but its entries are
					// still cleared below.
					if (targetBlock.getType() != Material.AIR) {
						targetBlock.setType(blockMat.get(block));
						targetBlock.setData(blockData.get(block));
					}
					blockData.remove(block);
					blockLoc.remove(block);
					blockMat.remove(block);
					blockTimer.remove(block);
				}
			}
			// //////////////
			// NIGHTMARE //
			// //////////////
			for (Player player : afflicted.keySet())
				if (!afflicted.get(player).isEmpty())
					for (int i = 0; i < afflicted.get(player).size(); i++)
						if (afflicted.get(player).get(i) instanceof LivingEntity) {
							LivingEntity target = (LivingEntity) afflicted.get(player).get(i);
							// Missing counters are filled with 0 so the unboxing comparisons below
							// never meet null.
							if (cooldown.get(player) == null)
								cooldown.put(player, 0);
							if (timer.get(player) == null)
								timer.put(player, 0);
							if (target != player) {
								// A target escapes only once the cooldown is below 56 and the
								// block at head height has light 8 or more; the cast sets 60 and
								// each run decrements first, so on the runs showing 59, 58, 57 and
								// 56 (one second) no one escapes, and from 55 on light frees them.
								if (!(cooldown.get(player) < 56 && target.getLocation().add(0, 1, 0).getBlock().getLightLevel() >= 8)) {
									target.getWorld().playEffect(target.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.OBSIDIAN.getId());
									if (player.getLevel() >= 30) {
										// Ten-tick effects renewed every five ticks, so they stay
										// on while the target is held; only casters at level 30 or
										// above add them.
										target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 10, 1), true);
										target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10, 1), true);
									}
									// Timer is 2 on one run in three, so a held target takes 1
									// damage every 15 ticks.
									if (timer.get(player) == 2)
										target.damage(1);
								} else {
									// Stepping i back keeps the next entity, now shifted into slot
									// i, from being skipped.
									afflicted.get(player).remove(i);
									i--;
								}
							} else
								afflicted.get(player).remove(i);
						} else
							afflicted.get(player).remove(i);
		}
	};

	private void breakLights(Player player) {
		int radius = 13;
		Location center = player.getLocation();
		for (int x = -radius; x <= radius; x++)
			for (int y = -radius; y <= radius; y++)
				for (int z = -radius; z <= radius; z++)
					if (x * x + y * y + z * z < radius * radius) {
						Block checkBlock = new Location(player.getWorld(), center.getX() + x, center.getY() + y, center.getZ() + z).getBlock();
						checkBlock(player, checkBlock);
					}
	}

	private void checkBlock(Player player, Block block) {
		if (block.getType() == Material.GLOWSTONE || block.getType() == Material.REDSTONE_LAMP_ON || block.getType() == Material.TORCH) {
			block.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, block.getTypeId());
			// Type, data and location are stored before setType, since the swap changes what
			// getType and getData return.
			blockData.put(block, block.getData());
			blockLoc.put(block, block.getLocation());
			blockMat.put(block, block.getType());
			// 60 runs of manageShatter, 15 seconds, before the block is put back.
			blockTimer.put(block, 60);
			if (block.getType() == Material.TORCH)
				block.setType(Material.REDSTONE_TORCH_OFF);
			else if (block.getType() == Material.GLOWSTONE)
				block.setType(Material.GOLD_BLOCK);
			else if (block.getType() == Material.REDSTONE_LAMP_ON)
				block.setType(Material.REDSTONE_LAMP_OFF);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void startShatter(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power))
			if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK)
				if (player.getItemInHand().getType() == Material.ENDER_PEARL) {
					if (cooldown.get(player) == null)
						cooldown.put(player, 0);
					if (cooldown.get(player) <= 0) {
						player.getWorld().playEffect(player.getLocation().add(0, 1, 0), Effect.STEP_SOUND, Material.PORTAL.getId());
						breakLights(player);
						if (afflicted.get(player) == null)
							afflicted.put(player, new ArrayList<Entity>());
						// Entities in a box reaching 13 blocks out on each axis are listed,
						// matching the radius used for the blocks.
						afflicted.get(player).addAll(player.getNearbyEntities(13, 13, 13));
						cooldown.put(player, 60);
						// One ender pearl is taken per successful cast; nothing is taken while on
						// cooldown.
						player.getInventory().removeItem(new ItemStack(Material.ENDER_PEARL, 1));
					} else
						player.sendMessage(ChatColor.RED + "Soul Shatter is still in cooldown for " + (cooldown.get(player) / 4) + " seconds!");
				}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void entityDeath(EntityDeathEvent event) {
		for (Player player : afflicted.keySet())
			if (!afflicted.get(player).isEmpty())
				if (afflicted.get(player).contains(event.getEntity()))
					afflicted.get(player).remove(event.getEntity());
	}

	@EventHandler(priority = EventPriority.LOW)
	public void playerQuit(PlayerQuitEvent event) {
		for (Player player : afflicted.keySet())
			if (!afflicted.get(player).isEmpty())
				if (afflicted.get(player).contains(event.getPlayer()))
					afflicted.get(player).remove(event.getPlayer());
	}

	@EventHandler(priority = EventPriority.LOW)
	public void cancelBreak(BlockBreakEvent event) {
		if (blockTimer.containsKey(event.getBlock())) {
			event.setCancelled(true);
			// The break is cancelled and the block set to air by hand, so the drop is one item of
			// the saved original type rather than the swapped block, and the restore step later
			// skips it.
			event.getBlock().setType(Material.AIR);
			event.getBlock().getWorld().dropItemNaturally(blockLoc.get(event.getBlock()), new ItemStack(blockMat.get(event.getBlock()), 1));
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void physCheck(BlockPhysicsEvent event) {
		// Stops physics updates on swapped blocks while they wait for restore.
		if (blockTimer.containsKey(event.getBlock()))
			event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void redstoneCheck(BlockRedstoneEvent event) {
		// Holds the current unchanged at swapped blocks so redstone changes do not act on them
		// before restore.
		if (blockTimer.containsKey(event.getBlock()))
			event.setNewCurrent(event.getOldCurrent());
	}
}
