/*
 * Lets players with this power fire arrows by swinging a sword, with four kinds of ammo that each
 * use up an extra item. A right-click cycles the selected ammo and a swing launches an arrow and
 * pays for it. When an exploding or molotov arrow lands, the hit handler turns it into primed TNT
 * with no fuse. The explosion and damage handlers then read the shared lists, and the fields
 * holding the latest TNT and its nearby entities, to stop block damage and to scale or cancel
 * explosion damage. A repeating task counts cooldowns down every five ticks.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Gunblade implements Listener {
	
	private Checks check;
	/**
	 * Arrows each player still has in flight. A swing is refused at three, and shotHit removes an
	 * arrow when it lands.
	 */
	private Map<Player, List<Arrow>> arrows = new WeakHashMap<Player, List<Arrow>>();
	/**
	 * Arrows launched as exploding or molotov ammo; shotHit looks them up and removes them when
	 * they land.
	 */
	private List<Arrow> exploArrows = new ArrayList<Arrow>(), molotovs = new ArrayList<Arrow>();
	private List<String> ammoType = new ArrayList<String>();
	private List<TNTPrimed> exploderList = new ArrayList<TNTPrimed>();
	/**
	 * ammoVal is the selected index into ammoType: 0 standard, 1 flaming, 2 exploding, 3 molotov.
	 * cooldown counts down in five-tick steps.
	 */
	private Map<Player, Integer> ammoVal = new WeakHashMap<Player, Integer>(), cooldown = new WeakHashMap<Player, Integer>();
	/**
	 * These hold only the most recent TNT spawned by shotHit and the entities that were near it
	 * when it spawned, so each later hit replaces both.
	 */
	private List<Entity> exploList;
	private TNTPrimed exploder;
	private int CD;
	private double expYield, expMod, molYield;
	private int molIgn;
	private boolean noGrief;
	private String power = this.getClass().getSimpleName();
	
	public Gunblade(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
			check = plugin.check;
			popLists();
			// Divided by five because doCD lowers each counter once every five ticks. For example,
			// a 100-tick cooldown gives 20 steps, which run out after 100 ticks.
			CD = plugin.pCheck.getTicks(power, "cooldown") / 5;
			expYield = plugin.pCheck.getDouble(power, "exploding-arrows-yield");
			expMod = plugin.pCheck.getDouble(power, "explosion-damage-modifier");
			molYield = plugin.pCheck.getDouble(power, "molotov-arrows-yield");
			molIgn = plugin.pCheck.getTicks(power, "molotov-ignite-duration");
			noGrief = plugin.pCheck.getBoolean(power, "prevent-griefing");
			Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, doCD, 5 ,5);
	}
	
	private Runnable doCD = new Runnable() {
		public void run() {
			for (Player player : cooldown.keySet()) {
				if (cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
		}
	};
	
	private void popLists() {
		ammoType.add("standard arrows");
		ammoType.add("flaming arrows");
		ammoType.add("exploding arrows");
		ammoType.add("molotov arrows");
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void bladeSwing(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (cooldown.get(player) == null) {
				cooldown.put(player, 0);
			}
			if (check.isSword(player.getItemInHand()) && cooldown.get(player) == 0) {
				// Below level 30 the selection cannot be changed, so it is forced back to standard
				// arrows before each shot.
				if (player.getLevel() < 30) {
					ammoVal.put(player, 0);
				}
				if (arrows.get(player) == null) {
					arrows.put(player, new ArrayList<Arrow>());
				}
				// Three arrows in flight is the per-player cap. An arrow must be in the inventory,
				// and it is consumed once launched.
				if (arrows.get(player).size() < 3 && player.getInventory().contains(Material.ARROW, 1)) {
					Arrow playerArrow = (Arrow) player.launchProjectile(Arrow.class);
					playerArrow.setShooter(player);
					arrows.get(player).add(playerArrow);
					player.getInventory().removeItem(new ItemStack(Material.ARROW, 1));
					if (ammoVal.get(player) == null) {
						ammoVal.put(player, 0);
					}
					// When the extra item is missing, the arrow still flies as a standard one and
					// the selection falls back to 0.
					if (ammoVal.get(player) == 3) {
						if (player.getInventory().contains(Material.FIREBALL, 1)) {
							// 1200 ticks keeps the arrow burning for a minute at 20 ticks per
							// second.
							playerArrow.setFireTicks(1200);
							molotovs.add(playerArrow);
							player.getInventory().removeItem(new ItemStack(Material.FIREBALL, 1));
						} else {
							ammoVal.put(player, 0);
							player.sendMessage(ChatColor.RED + "[Gunblade] Missing ammo: Fire Charge. Reverting to standard arrows.");
						}
					} else if (ammoVal.get(player) == 2) {
						if (player.getInventory().contains(Material.SULPHUR, 1)) {
							exploArrows.add(playerArrow);
							player.getInventory().removeItem(new ItemStack(Material.SULPHUR, 1));
						} else {
							ammoVal.put(player, 0);
							player.sendMessage(ChatColor.RED + "[Gunblade] Missing ammo: Gunpowder. Reverting to standard arrows.");
						}
					} else if (ammoVal.get(player) == 1) {
						if (player.getInventory().contains(Material.BLAZE_POWDER, 1)) {
							playerArrow.setFireTicks(1200);
							player.getInventory().removeItem(new ItemStack(Material.BLAZE_POWDER, 1));
						} else {
							ammoVal.put(player, 0);
							player.sendMessage(ChatColor.RED + "[Gunblade] Missing ammo: Blaze Powder. Reverting to standard arrows.");
						}
					}
					
					if (cooldown.get(player) == null) {
						cooldown.put(player, 0);
					}
					// CD is added to a counter that is zero here, because a swing only reaches
					// this point when cooldown is 0.
					cooldown.put(player, cooldown.get(player) + CD);
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void changeShot(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && check.isSword(player.getItemInHand()) && player.getLevel() >= 30 && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
			if (ammoVal.get(player) == null) {
				ammoVal.put(player, 0);
			}
			// Cycles 0, 1, 2, 3 and then back to 0, so from molotov the next right-click selects
			// standard.
			if (ammoVal.get(player) < 3) {
				ammoVal.put(player, ammoVal.get(player) + 1);
			} else {
				ammoVal.put(player, 0);
			}
			// The text comes from ammoType at the new index, in the order popLists added the
			// names.
			player.sendMessage(ChatColor.RED + "[Gunblade] Changing shot to " + ammoType.get(ammoVal.get(player)).toString());
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void shotHit(ProjectileHitEvent event) {
		// The landed arrow is removed from whichever player's in-flight list holds it, which frees
		// a slot under the cap of three.
		for (Player player : arrows.keySet()) {
			if (arrows.get(player).contains(event.getEntity())) {
				arrows.get(player).remove(event.getEntity());
			}
			if (exploArrows.contains(event.getEntity())) {
				// Generate exploding arrow code
				exploder = (TNTPrimed) event.getEntity().getWorld().spawn(event.getEntity().getLocation(), TNTPrimed.class);
				exploder.setYield((float) expYield);
				// A fuse of zero makes the TNT go off at once where the arrow landed, with the
				// configured yield as its power.
				exploder.setFuseTicks(0);
				exploderList.add(exploder);
				// The box reaches expYield*2 on each axis. These are the only entities reduceDmg
				// will scale.
				exploList = exploder.getNearbyEntities(expYield * 2, expYield * 2, expYield * 2);
				exploArrows.remove(event.getEntity());
			}
			if (molotovs.contains(event.getEntity())) {
				// Generate molotov arrow code
				exploder = (TNTPrimed) event.getEntity().getWorld().spawn(event.getEntity().getLocation(), TNTPrimed.class);
				exploder.setYield((float) molYield);
				exploder.setFuseTicks(0);
				exploderList.add(exploder);
				exploList = exploder.getNearbyEntities(molYield * 2, molYield * 2, molYield * 2);
				// Every living entity in the box is set on fire for molIgn ticks, and then any
				// player holding this power is put out.
				for (Entity target : exploder.getNearbyEntities(molYield * 2, molYield * 2, molYield * 2)) {
					if (target instanceof LivingEntity) {		
						target.setFireTicks(molIgn);
						if (target instanceof Player) {
							Player targetPlayer = (Player) target;
							if (check.playerCheck(targetPlayer, power)) {
								targetPlayer.setFireTicks(0);
							}
						}
					}
				}
				molotovs.remove(event.getEntity());
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void checkExplosion(EntityExplodeEvent event) {
		if (event.getEntity() instanceof TNTPrimed) {
			// Block damage is cleared only for TNT this class spawned, and only when
			// prevent-griefing is set. The entity leaves exploderList either way.
			if (!exploderList.isEmpty() && exploderList.contains(event.getEntity()) && noGrief) {
				event.blockList().clear();
			}
			exploderList.remove(event.getEntity());
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void reduceDmg(EntityDamageEvent event) {
		if (event.getCause() == DamageCause.BLOCK_EXPLOSION || event.getCause() == DamageCause.ENTITY_EXPLOSION) {
			// Matches only damage dealt by the latest exploder to an entity in its snapshot. The
			// cast is guarded by the instanceof test before it.
			if (exploList != null && exploList.contains(event.getEntity()) && event instanceof EntityDamageByEntityEvent && ((EntityDamageByEntityEvent) event).getDamager() == exploder) {
				// The scaled damage is cut to an int. For example, 7 damage with a modifier of 0.5
				// gives 3.5, which is stored as 3.
				event.setDamage((int) (event.getDamage() * expMod));
				if (event.getEntity() instanceof Player) {
					Player player = (Player) event.getEntity();
					if (check.playerCheck(player, power)) {
						// Any player holding this power takes no damage from these explosions.
						event.setCancelled(true);
					}
				}
			}
		}
	}

}
