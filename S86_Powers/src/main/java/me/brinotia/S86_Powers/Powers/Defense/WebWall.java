/*
 * Lets a power holder left-click a block face while holding cobweb to place one web beside it,
 * which then spreads into a short-lived wall. startWeb seeds the shared maps, the per-tick manage
 * task grows young webs through growWeb and clears expired ones, and getWeb turns other webs into
 * drops. Each grown web copies its seed and owner from its parent.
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
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class WebWall implements Listener {

	private Checks check;
	
	/**
	 * Remaining cooldown ticks per player, which manage lowers by one each tick down to zero.
	 */
	private Map <Player, Integer> cooldown = new WeakHashMap<Player, Integer>();
	/**
	 * Maps every web to the seed of its wall, so growth distance is always measured from that
	 * seed.
	 */
	private Map <Block, Block> webBase = new HashMap<Block, Block>();
	/**
	 * Face of the player's latest cast, looked up by owner at each growth, so a newer cast changes
	 * the direction of that player's older webs that are still growing.
	 */
	private Map <Player, BlockFace> webDir = new WeakHashMap<Player, BlockFace>();
	private Map <Block, Player> webOwner = new HashMap<Block, Player>();
	/**
	 * Ticks left before a web expires, and the sign that a block is a web from this power.
	 */
	private Map <Block, Integer> webTimer = new HashMap<Block, Integer>();
	
	private int CD;
	private int tries;
	private int webDur;
	private int webReach;
	
	private String power = this.getClass().getSimpleName();

	public WebWall(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.CD = plugin.pCheck.getTicks(power, "cooldown");
		this.webDur = plugin.pCheck.getTicks(power, "web-duration");
		// The seed counts toward the size, so a size of 7 lets webs reach 6 blocks from it.
		this.webReach = plugin.pCheck.getInt(power, "web-maximum-size") - 1;
		// Runs every tick, so cooldowns and web timers count in ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 1, 1);
	}

	private Runnable manage = new Runnable() {
		public void run() {
			for (Player player : cooldown.keySet()) {
				if (cooldown.get(player) > 0) cooldown.put(player, cooldown.get(player) - 1);
			}
			// Copies the keys because growth and expiry change webTimer during the loop.
			List <Block> timerBlocks = new ArrayList<Block>(webTimer.keySet());
			for (int i=0;i<timerBlocks.size();i++) {
				Block web = timerBlocks.get(i);
				if (webTimer.get(web) > 0) {
					// Grows only while the seed is still a web and during a web's first five
					// ticks, with its timer at webDur down to webDur - 4. Each new web gets its
					// own five ticks, so the wall spreads in a cascade.
					if (webBase.get(web).getType() == Material.WEB && webTimer.get(web) > (webDur) - 5) {
						Player owner = webOwner.get(web);
						// tries is shared, so it is reset to give each growth its own retry
						// budget.
						tries = 0;
						growWeb(web, webDir.get(owner));
					}
					webTimer.put(web, webTimer.get(web) - 1);
				}
				else {
					// Sets air on expiry, unless something else now occupies the block.
					if (web.getType() == Material.WEB) web.setType(Material.AIR);
					webBase.remove(web);
					webOwner.remove(web);
					webTimer.remove(web);
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void growWeb(Block block, BlockFace face) {
		List <BlockFace> allowDir = new ArrayList<BlockFace>();
		double reach = (double) webReach;
		// A vertical cast spreads flat across eight neighbours plus onward, with reach divided by
		// 1.5, so 6 becomes 4.0. A side cast spreads only onward, up and down.
		if (face == BlockFace.DOWN) {
			reach = reach / 1.5;
			allowDir.add(BlockFace.DOWN);
			allowDir.add(BlockFace.EAST);
			allowDir.add(BlockFace.NORTH);
			allowDir.add(BlockFace.NORTH_EAST);
			allowDir.add(BlockFace.NORTH_WEST);
			allowDir.add(BlockFace.SOUTH);
			allowDir.add(BlockFace.SOUTH_EAST);
			allowDir.add(BlockFace.SOUTH_WEST);
			allowDir.add(BlockFace.WEST);
		}
		else if (face == BlockFace.EAST) {
			allowDir.add(BlockFace.DOWN);
			allowDir.add(BlockFace.EAST);
			allowDir.add(BlockFace.UP);
		}
		else if (face == BlockFace.NORTH) {
			allowDir.add(BlockFace.DOWN);
			allowDir.add(BlockFace.NORTH);
			allowDir.add(BlockFace.UP);
		}
		else if (face == BlockFace.SOUTH) {
			allowDir.add(BlockFace.DOWN);
			allowDir.add(BlockFace.SOUTH);
			allowDir.add(BlockFace.UP);
		}
		else if (face == BlockFace.WEST) {
			allowDir.add(BlockFace.DOWN);
			allowDir.add(BlockFace.UP);
			allowDir.add(BlockFace.WEST);
		}
		else if (face == BlockFace.UP) {
			reach = reach / 1.5;
			allowDir.add(BlockFace.EAST);
			allowDir.add(BlockFace.NORTH);
			allowDir.add(BlockFace.NORTH_EAST);
			allowDir.add(BlockFace.NORTH_WEST);
			allowDir.add(BlockFace.SOUTH);
			allowDir.add(BlockFace.SOUTH_EAST);
			allowDir.add(BlockFace.SOUTH_WEST);
			allowDir.add(BlockFace.UP);
			allowDir.add(BlockFace.WEST);
		}
		int i = (int) (Math.random() * allowDir.size());
		Block newWeb = block.getRelative(allowDir.get(i));
		// Only air within reach is filled, with distance taken between block corners, so a web two
		// blocks east and one up sits about 2.24 from the seed.
		if (newWeb.getType() == Material.AIR && Math.abs(newWeb.getLocation().distance(webBase.get(block).getLocation())) <= reach) {
			newWeb.setType(Material.WEB);
			webBase.put(newWeb, webBase.get(block));
			webOwner.put(newWeb,  webOwner.get(block));
			webTimer.put(newWeb, webDur);
		}
		else {
			// Retry with another random direction, up to 10 times
			if (tries < 10) {
				tries++;
				growWeb(block, face);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void getWeb(BlockBreakEvent event) {
		if (event.getPlayer() != null) {
			Player player = event.getPlayer();
			if (check.playerCheck(player, power)) {
				// Webs in webTimer break normally. A holder breaking any other web has the break
				// cancelled, the block set to air and one cobweb item dropped.
				if (event.getBlock().getType() == Material.WEB && !webTimer.containsKey(event.getBlock())) {
					Block block = event.getBlock();
					event.setCancelled(true);
					block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.WEB, 1));
					block.setType(Material.AIR);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.LOW)
	public void startWeb(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (player.getItemInHand().getType() == Material.WEB) {
				if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
					// Integer division shows whole seconds, so 39 ticks reads as 1 second.
					if (cooldown.containsKey(player) && cooldown.get(player) != 0) player.sendMessage(ChatColor.RED + "Web Wall is still in cooldown for " + (cooldown.get(player)/20) + " seconds.");
					else {
						// The seed goes in the block touching the clicked face. If that block is
						// not air, nothing happens and no cooldown starts.
						Block sBlock = event.getClickedBlock().getRelative(event.getBlockFace());
						if (sBlock.getType() == Material.AIR) {
							sBlock.setType(Material.WEB);
							cooldown.put(player, CD);
							webBase.put(sBlock, sBlock);
							webDir.put(player, event.getBlockFace());
							webOwner.put(sBlock, player);
							webTimer.put(sBlock, webDur);
							player.getInventory().removeItem(new ItemStack (Material.WEB, 1));
						}
					}
				}
			}
		}
	}
}
