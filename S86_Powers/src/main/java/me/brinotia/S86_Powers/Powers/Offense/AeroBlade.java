/*
 * Lets a player swing a sword to send a gust of feathers along their look direction, pushing and
 * hurting what it passes. checkStrike only arms a gust by setting the player's step counter and
 * flag. The repeating manageGust task then moves the gust one step per tick and spawns feathers at
 * each step through createBreeze. The same task drives every tracked feather, applying its push
 * and damage until it expires. The two parts share the featherList and dmgList maps, so a swing,
 * the steps and the feathers all tie back to the owning player.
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
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class AeroBlade implements Listener {

	private Checks check;
	private int maxRange;

	/**
	 * True while the player's gust is still travelling. checkStrike sets it and manageGust clears
	 * it once the step counter has run out.
	 */
	private Map<Player, Boolean> startCyclone = new HashMap<Player, Boolean>();

	/**
	 * Running centre of the gust. It is kept as plain doubles because createBreeze jitters the
	 * Location it is given in place, and rebuilding from these values each tick keeps that jitter
	 * from building up along the path.
	 */
	private Map<Player, Double> effectX = new HashMap<Player, Double>();
	private Map<Player, Double> effectY = new HashMap<Player, Double>();
	private Map<Player, Double> effectZ = new HashMap<Player, Double>();

	private Map<Player, Location> effectLoc = new HashMap<Player, Location>();

	/**
	 * Steps left in the current gust. It starts at maxRange and drops by one each tick.
	 */
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();

	/**
	 * Each spawned feather, mapped to the player whose gust dropped it.
	 */
	private Map<Item, Player> featherList = new HashMap<Item, Player>();

	/**
	 * Entities the player's current gust has already damaged. It is cleared when a new gust
	 * starts.
	 */
	private Map<Player, List<LivingEntity>> dmgList = new HashMap<Player, List<LivingEntity>>();

	private Map<Player, Vector> dir = new HashMap<Player, Vector>();

	private String power = getClass().getSimpleName();

	public AeroBlade(S86_Powers plugin) {

		plugin.getServer().getPluginManager().registerEvents(this, plugin);

		check = plugin.check;

		maxRange = plugin.pCheck.getInt(power, "range");

		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageGust, 1, 1);

	}

	private Runnable manageGust = new Runnable() {
		@Override
		public void run() {

			if (!startCyclone.isEmpty()) {

				for(Player player : startCyclone.keySet()) {

					if (startCyclone.get(player)) {

						if (timer.get(player) == null) {
							timer.put(player, 0);
						}

						// First step of a gust starts just in front of the player
						if (timer.get(player) == maxRange) {

							double startX = player.getLocation().getX();
							double startY = player.getLocation().getY()+1;
							double startZ = player.getLocation().getZ();

							// The step is the look direction scaled to 1.1 blocks, or to 1.65 at
							// level 30 or higher. With maxRange 10 the gust covers about 11 or
							// 16.5 blocks in the same 10 ticks.
							dir.put(player, player.getLocation().getDirection().multiply(1.1));

							if (player.getLevel() >= 30) {
								dir.put(player, dir.get(player).multiply(1.5));
							}

							effectX.put(player, (startX + dir.get(player).getX()));
							effectY.put(player, (startY + dir.get(player).getY()));
							effectZ.put(player, (startZ + dir.get(player).getZ()));

							effectLoc.put(player, new Location(player.getWorld(), effectX.get(player), effectY.get(player), effectZ.get(player)));

							createBreeze(player, effectLoc.get(player), dir.get(player));

							timer.put(player, (timer.get(player) - 1));

						} else if (timer.get(player) > 0) {

							effectX.put(player, (effectX.get(player) + dir.get(player).getX()));
							effectY.put(player, (effectY.get(player) + dir.get(player).getY()));
							effectZ.put(player, (effectZ.get(player) + dir.get(player).getZ()));

							effectLoc.put(player, new Location(player.getWorld(), effectX.get(player), effectY.get(player), effectZ.get(player)));

							createBreeze(player, effectLoc.get(player), dir.get(player));

							timer.put(player, (timer.get(player) - 1));

						} else if (timer.get(player) == 0) {
							startCyclone.put(player, false);
						}

					}

				}

			}

			if (!featherList.isEmpty()) {

				// The keys are copied so that expired feathers can be removed from the map inside
				// the loop.
				List<Item> featherList2 = new ArrayList<Item>(featherList.keySet());

				for (int i = 0; i < featherList2.size(); i++) {

					Item feather = featherList2.get(i);

					// A feather acts only while its pickup delay is above 5. The server lowers
					// that delay every tick, so each feather is active for only a short time
					// before it is untracked and deleted.
					if (feather.getPickupDelay() > 5) {

						List<Entity> nearby = feather.getNearbyEntities(1.0, 1.0, 1.0);
						Vector dir = feather.getVelocity();

						for (Entity entity : nearby) {

							// This skips other tracked feathers and the gust's owner. Every other
							// entity is pushed along the feather's velocity times 1.1 on each tick
							// it is near, but damaged only once per gust.
							if (!featherList.containsKey(entity) && entity != featherList.get(feather)) {

								entity.setVelocity(dir.clone().multiply(1.1));

								if (entity instanceof LivingEntity) {

									Player player = featherList.get(feather);

									if (dmgList.get(player) == null) {
										dmgList.put(player, new ArrayList<LivingEntity>());
									}

									// Each entity is damaged at most once per gust
									if (dmgList.get(player).isEmpty() || !dmgList.get(player).contains(entity)) {
										check.bypass(player);
										((LivingEntity)entity).damage(1, player);
										dmgList.get(player).add((LivingEntity)entity);
									}

								}

							}

						}

					} else {

						featherList.remove(feather);
						feather.remove();

					}

				}

			}

		}
	};

	/**
	 * Shifts loc in place by up to half a block on each axis, then drops 10 feathers there that
	 * all fly with the gust's step vector.
	 */
	private void createBreeze(Player player, Location loc, Vector dir) {

		loc.setX(loc.getX()+(Math.random()-0.5));
		loc.setY(loc.getY()+(Math.random()-0.5));
		loc.setZ(loc.getZ()+(Math.random()-0.5));

		for (int i = 0; i < 10; i++) {
			Item feather = player.getWorld().dropItemNaturally(loc, new ItemStack(Material.FEATHER, 1));
			feather.setVelocity(dir);
			featherList.put(feather, player);
		}

	}

	/**
	 * A swing starts a gust only when none is already running for that player and a sword is held.
	 * Swings made during a gust are ignored.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void checkStrike(PlayerAnimationEvent event) {

		Player player = event.getPlayer();

		if (check.playerCheck(player, power)) {

			if (startCyclone.get(player) == null) {
				startCyclone.put(player, false);
			}

			if (!startCyclone.get(player)) {

				if (check.isSword(player.getItemInHand())) {

					if (dmgList.get(player) == null) {
						dmgList.put(player, new ArrayList<LivingEntity>());
					}

					dmgList.get(player).clear();

					player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHOOT, 0);

					timer.put(player, maxRange);
					startCyclone.put(player, true);

				}

			}

		}

	}

}
