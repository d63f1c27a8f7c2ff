// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's version also carries the block placed against, the replaced state and a canBuild flag;
 * this stub keeps none of them.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private final ItemStack itemInHand;
	private final Player player;

	public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
		super(placed);
		this.itemInHand = itemInHand;
		this.player = player;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public Player getPlayer() {
		return player;
	}
}
