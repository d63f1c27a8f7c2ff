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

/**
 * A sword swing starts a gust: for 15 ticks a burst of 10 feathers is dropped each tick, one step
 * further along the look direction, and the feathers push and hurt what they touch.
 */
public class AeroBlade implements Listener {
	private Checks check;
	private Map<Player, Boolean> startCyclone = new HashMap<Player, Boolean>();
	private Map<Player, Double> effectX = new HashMap<Player, Double>();
	private Map<Player, Double> effectY = new HashMap<Player, Double>();
	private Map<Player, Double> effectZ = new HashMap<Player, Double>();
	private Map<Player, Location> effectLoc = new HashMap<Player, Location>();
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private Map<Player, List<Item>> featherList = new HashMap<Player, List<Item>>();
	private Map<Player, List<LivingEntity>> dmgList = new HashMap<Player, List<LivingEntity>>();
	private Map<Player, Vector> dir = new HashMap<Player, Vector>();
	private String power = this.getClass().getSimpleName();
	
	public AeroBlade(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		// Runs every tick, starting one tick after construction.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageGust, 1, 1);
	}
	
	private Runnable manageGust = new Runnable() {
		public void run() {
			for(Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					if (startCyclone.get(player) == null) {
						startCyclone.put(player, false);
					}
					if (startCyclone.get(player)) {
						if (timer.get(player) == null) {
							timer.put(player, 0);
						}
						// checkStrike sets the timer to 15. That tick places the first burst one
						// block above the player; ticks 14 to 1 each add one step, so a gust makes
						// 15 bursts (150 feathers).
						if (timer.get(player) == 15) {
							double startX = player.getLocation().getX();
							double startY = player.getLocation().getY() + 1.0;
							double startZ = player.getLocation().getZ();
							// Step length is 1.1 blocks per tick, or 1.65 (1.1 × 1.5) at level 30
							// or above.
							dir.put(player, player.getLocation().getDirection().multiply(1.1));
							if (player.getLevel() >= 30) {
								dir.put(player, dir.get(player).multiply(1.5));
							}
							effectX.put(player, startX + dir.get(player).getX());
							effectY.put(player, startY + dir.get(player).getY());
							effectZ.put(player, startZ + dir.get(player).getZ());
							effectLoc.put(player, new Location(player.getWorld(), effectX.get(player), effectY.get(player), effectZ.get(player)));
							createBreeze(player, effectLoc.get(player), dir.get(player));
							timer.put(player, timer.get(player) - 1);
						}
						else if (timer.get(player) > 0) {
							effectX.put(player, effectX.get(player) + dir.get(player).getX());
							effectY.put(player, effectY.get(player) + dir.get(player).getY());
							effectZ.put(player, effectZ.get(player) + dir.get(player).getZ());
							effectLoc.put(player, new Location(player.getWorld(), effectX.get(player), effectY.get(player), effectZ.get(player)));
							createBreeze(player, effectLoc.get(player), dir.get(player));
							timer.put(player, timer.get(player) - 1);
						}
						else if (timer.get(player) == 0) {
							startCyclone.put(player, false);
						}
					}
					if (featherList.get(player) == null) {
						featherList.put(player, new ArrayList<Item>());
					}
					if (featherList.get(player).isEmpty() == false) {
						for (int i = 0; i < featherList.get(player).size(); i++) {
							// A feather pushes and damages only while its pickup delay is above 5;
							// after that it is removed from the world and from the list.
							if (featherList.get(player).get(i).getPickupDelay() > 5) {
								List<Entity> nearby = featherList.get(player).get(i).getNearbyEntities(1, 1, 1);
								Vector dir = featherList.get(player).get(i).getVelocity();
								for (Entity entity : nearby) {
									// Feathers of the same gust and the user are never pushed.
									if (!featherList.get(player).contains(entity) && entity != player) {
										entity.setVelocity(dir.multiply(1.1));
										if (entity instanceof LivingEntity) {
											if (dmgList.get(player) == null) {
												dmgList.put(player, new ArrayList<LivingEntity>());
											}
											// Each entity is damaged only once per gust
											if (!dmgList.get(player).isEmpty() && dmgList.get(player).contains((LivingEntity) entity)) continue;
											check.bypass(player);
											((LivingEntity) entity).damage(1, player);
											dmgList.get(player).add((LivingEntity) entity);
										}
									}
								}
							}
							else {
								featherList.get(player).get(i).remove();
								featherList.get(player).remove(i);
							}
						}
					}
				}
			}
		}
	};
	
	private void createBreeze(Player player, Location loc, Vector dir) {
		// Each burst is shifted randomly by -0.5 to 0.5 on each axis. This also changes the stored
		// effectLoc, but effectX/Y/Z keep the unshifted path, so the jitter never adds up over the
		// steps.
		loc.setX(loc.getX() + (Math.random()) - 0.5);
		loc.setY(loc.getY() + (Math.random()) - 0.5);
		loc.setZ(loc.getZ() + (Math.random()) - 0.5);
		for (int i = 0; i < 10; i++) {
			Item feather = player.getWorld().dropItemNaturally(loc, new ItemStack(Material.FEATHER, 1));
			feather.setVelocity(dir);
			if (featherList.get(player) == null) {
				featherList.put(player, new ArrayList<Item>());
			}
			featherList.get(player).add(feather);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkStrike(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (startCyclone.get(player) == null) {
				startCyclone.put(player, false);
			}
			if (!startCyclone.get(player) && check.isSword(player.getItemInHand())) {
				if (dmgList.get(player) == null) {
					dmgList.put(player, new ArrayList<LivingEntity>());
				}
				// Clearing per swing lets each entity take the 1 damage once per gust.
				dmgList.get(player).clear();
				player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHOOT, 0);
				timer.put(player, 15);
				startCyclone.put(player, true);
			}
		}
	}
}
