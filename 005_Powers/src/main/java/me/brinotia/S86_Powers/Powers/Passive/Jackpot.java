package me.brinotia.S86_Powers.Powers.Passive;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Passive power: breaking ores can also drop a diamond.
 */
public class Jackpot implements Listener {
	private Checks check;
	private String power = this.getClass().getSimpleName();
	
	public Jackpot(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkBlock(BlockBreakEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			Block block = event.getBlock();
			// One roll is shared by all checks. The chances are: coal 1%, iron 2%, redstone 5%,
			// lapis 10%, gold 15%.
			double rand = Math.random();
			if (block.getType() == Material.COAL_ORE && rand > .99)
				block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.DIAMOND, 1));
			// Data value 1 marks iron or gold ore placed by a power holder, and such ore never
			// pays out.
			if (block.getType() == Material.IRON_ORE && rand > .98 && block.getData() != 1)
				block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.DIAMOND, 1));
			if (block.getType() == Material.REDSTONE_ORE && rand > .95)
				block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.DIAMOND, 1));
			if (block.getType() == Material.GOLD_ORE && rand > .85 && block.getData() != 1)
				block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.DIAMOND, 1));
			if (block.getType() == Material.LAPIS_ORE && rand > .90)
				block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.DIAMOND, 1));
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void placeBlock(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		// Only placements by power holders are marked, so ore placed by anyone else can still pay
		// out.
		if (check.playerCheck(player, power))
			// Mark placed ores so breaking them again gives no jackpot
			if (event.getBlock().getType() == Material.GOLD_ORE || event.getBlock().getType() == Material.IRON_ORE)
				event.getBlock().setData((byte)1);
	}
}
