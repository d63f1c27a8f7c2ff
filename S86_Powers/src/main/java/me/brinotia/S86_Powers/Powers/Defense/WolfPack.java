/*
 * Spawns tamed wolves for a power holder who right-clicks with the configured item, and caps how
 * many each player keeps at once. getWolves counts the player's wolves in wolfList and spawns the
 * rest, and wolfDeath removes dead wolves so their slots open again.
 */
package me.brinotia.S86_Powers.Powers.Defense;

import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class WolfPack implements Listener {

	private Checks check;
	
	private Map <Wolf, Player> wolfList = new WeakHashMap<Wolf, Player>();
	private int maxWolves;
	private ItemStack useItem;
	private String power = this.getClass().getSimpleName();

	public WolfPack(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.maxWolves = plugin.pCheck.getInt(power, "maximum-wolves");
		this.useItem = plugin.pCheck.getItem(power, "item");
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.LOW)
	public void getWolves(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			// Both type and data value must match, so other variants of the same type do not work.
			if (player.getItemInHand().getType() == useItem.getType() && player.getItemInHand().getData().getData() == useItem.getData().getData()) {
				if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
					// Slots left are the cap minus this player's listed wolves, so a cap of 5 with
					// 2 alive spawns 3.
					int wolfCount = maxWolves;
					if (wolfList.containsValue(player)) {
						for (Wolf wolf : wolfList.keySet()) {
							if (wolfList.get(wolf) == player) wolfCount = wolfCount - 1;
						}
					}
					for (int i=0; i<wolfCount; i++) {
						// Each wolf needs at least one item of the type and costs the configured
						// stack. Once the items run out, the remaining passes spawn nothing.
						if (player.getInventory().contains(useItem.getType(), 1)) {
							Wolf wolf = (Wolf) player.getWorld().spawn(player.getLocation(), Wolf.class);
							wolf.setTamed(true);
							wolf.setOwner(player);
							wolfList.put(wolf, player);
							player.getInventory().removeItem(useItem);
						}
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void wolfDeath(EntityDeathEvent event) {
		if (wolfList.containsKey(event.getEntity())) wolfList.remove(event.getEntity());
	}
}
