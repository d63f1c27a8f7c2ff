/*
 * Plants a timed bomb on a living entity that a player right-clicks while holding the configured
 * item, at the cost of one TNT. placeC4 records the victim's countdown. The repeating
 * countdownTask plays warning effects that speed up as time runs out, then spawns primed TNT on
 * the victim. If the victim stands in water, the bomb is removed and a TNT item is dropped
 * instead. fixDamage can clear the block list of the explosion so that blocks survive.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class TimeBomb implements Listener {

	private Checks check;

	/**
	 * The most recently spawned bomb. fixDamage compares explosions against this one only.
	 */
	private TNTPrimed exploder;

	private Map<LivingEntity, Integer> targetCountdown = new HashMap<LivingEntity, Integer>();
	private Map<LivingEntity, Integer> effectCD = new HashMap<LivingEntity, Integer>();

	private boolean noGrief;

	private int countdown;
	/**
	 * A third of the countdown, found by integer division. A countdown of 60 gives 20.
	 */
	private double milestone;

	private ItemStack useItem;

	private double yield;

	private String power = getClass().getSimpleName();

	public TimeBomb(S86_Powers plugin) {

		plugin.getServer().getPluginManager().registerEvents(this, plugin);

		check = plugin.check;

		noGrief = plugin.pCheck.getBoolean(power, "prevent-griefing");

		countdown = plugin.pCheck.getTicks(power, "countdown");
		milestone = (countdown/3);

		useItem = plugin.pCheck.getItem(power, "item");

		yield = plugin.pCheck.getDouble(power, "yield");

		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, countdownTask, 1, 1);

	}

	private Runnable countdownTask = new Runnable() {
		public void run() {

			if (!targetCountdown.isEmpty()) {

				List<LivingEntity> victimList = new ArrayList<LivingEntity>(targetCountdown.keySet());

				for (int i = 0; i < victimList.size(); i++) {

					LivingEntity victim = victimList.get(i);

					// Standing in water defuses the bomb
					if ((victim.getLocation().getBlock().getType() != Material.WATER)
							&& (victim.getLocation().getBlock().getType() != Material.STATIONARY_WATER)) {

						// Checks only the block at the victim's feet.
						int victimCD = targetCountdown.get(victim);

						if (victimCD > 0) {

							// Warning effect gets faster as the countdown runs out
							if (victimCD > (milestone*2)) {

								// With milestone 20, the thresholds are 6.67, 5 and 3.33. effectCD
								// restarts at 1 after each effect, so the effects come roughly
								// every 7, then 6, then 4 ticks.
								if (effectCD.get(victim) > (milestone / 3)) {
									effectCD.put(victim, 0);
									victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.EMERALD_BLOCK.getId());
								}

							} else if (victimCD > milestone) {

								if (effectCD.get(victim) > (milestone / 4)) {
									effectCD.put(victim, 0);
									victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.GOLD_BLOCK.getId());
								}

							} else if ((victimCD > 0) && (effectCD.get(victim) > (milestone / 6))) {
								effectCD.put(victim, 0);
								victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.TNT.getId());
							}

							effectCD.put(victim, (effectCD.get(victim)+1));

							targetCountdown.put(victim, (victimCD-1));

						} else {

							// A fuse of 0 makes the TNT go off right away with the configured
							// yield.
							exploder = (TNTPrimed) victim.getWorld().spawn(victim.getLocation(), TNTPrimed.class);

							exploder.setYield((float) yield);
							exploder.setFuseTicks(0);

							effectCD.remove(victim);
							targetCountdown.remove(victim);

						}

					} else {

						// A defused bomb hands back its TNT as a dropped item.
						victim.getWorld().dropItemNaturally(victim.getLocation(), new ItemStack(Material.TNT, 1));

						effectCD.remove(victim);
						targetCountdown.remove(victim);

					}

				}

			}

		}
	};

	@EventHandler(priority=EventPriority.LOW)
	public void placeC4(PlayerInteractEntityEvent event) {

		Player player = event.getPlayer();

		if (check.playerCheck(player, power)) {

			if (event.getRightClicked() instanceof LivingEntity) {

				// A target can carry only one bomb at a time, and the player needs at least one
				// TNT in the inventory.
				if (player.getItemInHand().getType() == useItem.getType() && player.getItemInHand().getData().getData() == useItem.getData().getData()
					&& player.getInventory().contains(Material.TNT) && !targetCountdown.containsKey(event.getRightClicked())) {

					LivingEntity target = (LivingEntity) event.getRightClicked();

					player.getInventory().removeItem(new ItemStack(Material.TNT, 1));
					player.updateInventory();

					targetCountdown.put(target, countdown);
					effectCD.put(target, 0);

				}

			}

		}

	}

	/**
	 * Runs at HIGH priority. When griefing is prevented, emptying the block list keeps the
	 * explosion from destroying blocks.
	 */
	@EventHandler(priority=EventPriority.HIGH)
	public void fixDamage(EntityExplodeEvent event) {

		if (event.getEntity() == exploder && noGrief) {
			event.blockList().clear();
		}

	}

}
