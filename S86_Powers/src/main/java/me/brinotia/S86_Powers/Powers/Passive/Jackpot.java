/*
 * Gives holders of this power a chance of an extra diamond when they break coal, emerald, iron,
 * redstone, gold or lapis ore, dropped alongside the block's normal drops. Per-ore percentages
 * from config become thresholds in the constructor, and gold and iron ore placed by a holder is
 * tagged so it cannot be re-broken for bonuses.
 */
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

public class Jackpot implements Listener {
	
	private Checks check;
	
	private double coalChance, emeraldChance, goldChance, ironChance, lapisChance, redstoneChance;
	private String power = this.getClass().getSimpleName();
	
	public Jackpot(S86_Powers plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		check = plugin.check;
		
		// Stores the complement of the percentage so a bonus fires when a random value exceeds it;
		// for coal-chance 5 the threshold is 0.95 and about 5 percent of breaks pass, while 0
		// gives a threshold of 1 that Math.random never exceeds.
		coalChance = 1 - (plugin.pCheck.getDouble(power,"coal-chance") / 100);
		emeraldChance = 1 - (plugin.pCheck.getDouble(power,"emerald-chance") / 100);
		goldChance = 1 - (plugin.pCheck.getDouble(power,"gold-chance") / 100);
		ironChance = 1 - (plugin.pCheck.getDouble(power,"iron-chance") / 100);
		lapisChance = 1 - (plugin.pCheck.getDouble(power,"lapis-chance") / 100);
		redstoneChance = 1 - (plugin.pCheck.getDouble(power,"redstone-chance") / 100);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkBlock(BlockBreakEvent event){
		Player player = event.getPlayer();
		if(check.playerCheck(player,power)){
			Block block = event.getBlock();
			// One draw is shared by all the tests below, which works because a block matches at
			// most one ore type.
			double rand = Math.random();
			if(block.getType() == Material.COAL_ORE)
				if(rand > coalChance)
					block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
			if(block.getType() == Material.EMERALD_ORE)
				if(rand > emeraldChance)
					block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
			if(block.getType() == Material.IRON_ORE)
				if(rand > ironChance)
					if(block.getData() != 0x1)
						block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
			if(block.getType() == Material.REDSTONE_ORE || block.getType() == Material.GLOWING_REDSTONE_ORE)
				if(rand > redstoneChance)
					block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
			if(block.getType() == Material.GOLD_ORE)
				if(rand > goldChance)
					if(block.getData() != 0x1)
						block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
			if(block.getType() == Material.LAPIS_ORE)
				if(rand > lapisChance)
					block.getWorld().dropItemNaturally(block.getLocation(),new ItemStack(Material.DIAMOND,1));
		}
	}
	
	// Marks placed gold and iron ore so breaking it again gives no bonus
	@EventHandler(priority = EventPriority.LOW)
	public void placeBlock(BlockPlaceEvent event){
		Player player = event.getPlayer();
		if(check.playerCheck(player,power))
			if(event.getBlock().getType() == Material.GOLD_ORE || event.getBlock().getType() == Material.IRON_ORE)
				event.getBlock().setData((byte) 0x1);
	}

}
