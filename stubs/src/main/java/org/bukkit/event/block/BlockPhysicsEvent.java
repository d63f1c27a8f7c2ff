// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
	private final int changed;

	public BlockPhysicsEvent(Block block, int changed) {
		super(block);
		this.changed = changed;
	}

	public int getChangedTypeId() {
		return changed;
	}
}
