/*
 * Lets a player right-click a living entity with a configured item to hold it in place and drain
 * it. tryBend records each victim with a countdown and starts the player's cooldown. The repeating
 * doBend task lifts and damages victims during the first part of that countdown and feeds or heals
 * the bender. The same task advances the per-player drain cycle and counts down the shriek and use
 * cooldowns. Victims stay in bendTarget for the whole countdown, which is what keeps them from
 * being bent again too soon.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Bloodbend implements Listener {

	private Checks check;

	/**
	 * All tick values except bendRange. bendCD is how long a target stays recorded, and bendDur is
	 * the opening part of that during which it is held.
	 */
	private int bendCD, bendDur, bendRange, cooldown, shriekCD;

	private ItemStack useItem;

	/**
	 * timer cycles 0 to 3 and sets the drain rate; shriekTimer and pCooldown count down once per tick
	 * to 0.
	 */
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private Map<Player, Integer> shriekTimer = new HashMap<Player, Integer>();
	private Map<Player, Integer> pCooldown = new HashMap<Player, Integer>();

	/**
	 * Each bent entity with its bender, plus the ticks left before it can be bent again.
	 */
	private Map<LivingEntity, Player> bendTarget = new HashMap<LivingEntity, Player>();
	private Map<LivingEntity, Integer> bendTimer = new HashMap<LivingEntity, Integer>();

	private String power = getClass().getSimpleName();

	public Bloodbend(S86_Powers plugin) {

		plugin.getServer().getPluginManager().registerEvents(this, plugin);

		check = plugin.check;

		bendCD = plugin.pCheck.getTicks(power, "target-bend-cooldown");
		bendDur = plugin.pCheck.getTicks(power, "bend-duration");
		bendRange = plugin.pCheck.getInt(power, "max-bend-range");
		cooldown = plugin.pCheck.getTicks(power, "cooldown");
		shriekCD = plugin.pCheck.getTicks(power, "shriek-cooldown");

		useItem = plugin.pCheck.getItem(power, "item");

		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doBend, 1, 1);

	}

	private Runnable doBend = new Runnable() {
		public void run() {

			if (!bendTarget.isEmpty()) {

				List<LivingEntity> targetList = new ArrayList<LivingEntity>(bendTarget.keySet());

				for (int i = 0; i < targetList.size(); i++) {

					LivingEntity target = targetList.get(i);
					Player player = bendTarget.get(target);

					// A target with no timer entry is dropped straight away.
					if (!bendTimer.isEmpty() && bendTimer.containsKey(target)) {

						int targetTime = bendTimer.get(target);

						if (targetTime > 0) {

							// Target is held only during the first part of its timer
							if (targetTime > (bendCD - bendDur)) {

								target.setVelocity(new Vector(0.0, 0.1, 0.0));

								target.getWorld().playEffect(target.getLocation().add(0.0, 1.0, 0.0), Effect.STEP_SOUND, Material.REDSTONE_WIRE.getId());

								// The drain fires only when the bender's cycle is at 3, so once
								// every four ticks. Each drain deals 1 damage and gives back 1
								// food, or 1 health once food is full.
								if (timer.get(player) >= 3) {
									target.damage(1);
									if (player.getFoodLevel() < 20) {
										player.setFoodLevel(player.getFoodLevel()+1);
									} else if (player.getHealth() < player.getMaxHealth()) {
										player.setHealth(player.getHealth()+1);
									}
								}

							}

							bendTimer.put(target, (targetTime - 1));

						} else {

							bendTarget.remove(target);
							bendTimer.remove(target);

						}

					} else {
						bendTarget.remove(target);
					}

				}

			}

			// The cycle advances after the targets are handled, so a drain check always sees the
			// value from the end of the last tick.
			for (Player player : timer.keySet()) {

				if (timer.get(player) < 3) {
					timer.put(player, (timer.get(player)+1));
				} else {
					timer.put(player, 0);
				}

			}

			for (Player player : shriekTimer.keySet()) {

				if (shriekTimer.get(player) > 0) {
					shriekTimer.put(player, (shriekTimer.get(player) - 1));
				}

			}

			for (Player player : pCooldown.keySet()) {

				if (pCooldown.get(player) > 0) {
					pCooldown.put(player, (pCooldown.get(player) - 1));
				}

			}

		}
	};

	@EventHandler(priority=EventPriority.LOW)
	public void tryBend(PlayerInteractEntityEvent event) {

		Player player = event.getPlayer();

		if (check.playerCheck(player, power)) {

			// The held item must match the configured item in both type and data value.
			if (player.getItemInHand().getType() == useItem.getType() && player.getItemInHand().getData().getData() == useItem.getData().getData()) {

				// pCooldown is set only when a bend lands, so a click that bends nothing does not
				// start it.
				if (!pCooldown.containsKey(player) || pCooldown.get(player) == 0) {

					// Restarting the cycle at 0 puts the first drain on the fourth tick after the
					// click.
					timer.put(player, 0);

					if (!shriekTimer.containsKey(player) || shriekTimer.get(player) == 0) {
						player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 0);
						shriekTimer.put(player, shriekCD);
					}

					if (event.getRightClicked() instanceof LivingEntity) {

						LivingEntity target = (LivingEntity) event.getRightClicked();

						// Targets already bent, pig zombies, skeletons and zombies cannot be
						// chosen by clicking.
						if (!bendTarget.containsKey(target) && !(target instanceof PigZombie)
								&& !(target instanceof Skeleton) && !(target instanceof Zombie)) {

							if (target instanceof Player) {
								((Player)target).sendMessage(ChatColor.RED + "Your muscles freeze up as your blood is seemingly pulled from your body!");
							}

							bendTarget.put(target, player);
							bendTimer.put(target, bendCD);

							// At level 30 or higher, every living entity within bendRange that is
							// not already bent is added with the same countdown. This area pass
							// applies no type filter.
							if (player.getLevel() >= 30) {

								for (Entity entity : player.getNearbyEntities(bendRange, bendRange, bendRange)) {

									if ((entity instanceof LivingEntity)
											&& Math.abs(player.getLocation().distance(entity.getLocation())) <= bendRange
											&& !bendTarget.containsKey(entity)) {

										bendTarget.put((LivingEntity)entity, player);
										bendTimer.put((LivingEntity)entity, bendCD);

									}

								}

							}

							pCooldown.put(player, cooldown);

						}

					}

				}

			}

		}

	}

}
