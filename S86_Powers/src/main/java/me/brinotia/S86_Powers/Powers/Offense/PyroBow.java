/*
 * Makes arrows shot by power holders burn, and lets holders at level 30 or more fire explosive
 * ones. A 5-tick repeating task tracks each holder's wet state from storms outdoors, standing in
 * water and snowball hits, and drops fire blocks that have gone out from that player's fire list.
 * When a tracked arrow hits a living entity, a zero-fuse incendiary TNT spawns there. Its
 * explosion sets fire above the blocks it would have broken, records those fires and breaks no
 * blocks. Fire spreading or burning near recorded fires is cancelled.
 */
package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;

public class PyroBow implements Listener {

	private Checks check;
	/**
	 * Explosive arrows in flight: checkArrow adds them, and checkHit removes one once it hits a
	 * living entity.
	 */
	private List<Arrow> arrowList = new ArrayList<Arrow>();
	/**
	 * Fire blocks placed by each player's explosions. An explosive arrow is only tracked while
	 * this list is missing or empty, so the next one waits until the previous fires have burned
	 * out.
	 */
	private Map<Player, List<Block>> fireList = new WeakHashMap<Player, List<Block>>();
	private Map<Player, Boolean> isWet = new WeakHashMap<Player, Boolean>();
	private Map<Player, Integer> wetCounter = new WeakHashMap<Player, Integer>();
	private List<Block> blockList;
	/**
	 * Entities near the latest pyro TNT, shared by all players and overwritten on every hit.
	 */
	private List<Entity> nearExploder;
	private Map<Player, TNTPrimed> exploder = new WeakHashMap<Player, TNTPrimed>();
	private String power = this.getClass().getSimpleName();

	public PyroBow(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageArrows, 5, 5);
	}

	private Runnable manageArrows = new Runnable() { public void run() {

		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (check.playerCheck(player, power)) {
				/* Checks for water contact */
				if (wetCounter.get(player) == null) {
					wetCounter.put(player, 0);
				}
				// Being wet lasts 40 runs of this 5-tick task, about 200 ticks, after the last
				// storm, water or snowball contact. While the counter is above zero, arrows are
				// not set alight.
				if (player.getWorld().hasStorm() && check.isOutside(player)) {
					wetCounter.put(player, 40);
				}
				Material playerBlock = player.getLocation().getBlock().getType();
				if (playerBlock == Material.WATER || playerBlock == Material.STATIONARY_WATER) {
					wetCounter.put(player, 40);
				}
				if (wetCounter.get(player) > 0) {
					isWet.put(player, true);
					wetCounter.put(player, wetCounter.get(player) - 1);
				} else {
					isWet.put(player, false);
				}
				if (fireList.get(player) != null) {
					// Stepping j back after a removal keeps the element that slid into slot j from
					// being skipped.
					for (int j = 0; j < fireList.get(player).size(); j++) {
						if (fireList.get(player).get(j).getType() != Material.FIRE) {
							fireList.get(player).remove(j);
							j--;
						}
					}
				}
			}
		}
		check.cleanList(arrowList);
		if (!arrowList.isEmpty()) {
			for (int i = 0; i < arrowList.size(); i++) {
				Arrow arrow = arrowList.get(i);
				arrow.getWorld().playEffect(arrow.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
			}
		}

	}};

	@EventHandler (priority = EventPriority.LOW)
	public void checkArrow(EntityShootBowEvent event) {

		if (event.getEntityType() == EntityType.PLAYER) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (isWet.get(player) == null) {
					isWet.put(player, false);
				}
				if (!isWet.get(player) &&
						event.getProjectile() instanceof Arrow) {
					event.getProjectile().setFireTicks(1200);
					// Only tracked arrows explode. The fire-list check holds back a new explosive
					// arrow until all fires from the last blast are gone.
					if (player.getLevel() >= 30 &&
							(fireList.get(player) == null ||
							fireList.get(player).size() == 0)) {
						arrowList.add((Arrow)event.getProjectile());
					}
				}
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkHit(EntityDamageByEntityEvent event) {

		/* Checks if the damaged entity is a livingentity and the damager is
		 * an arrow, if so, checks if the arrow counts as a pyro arrow, and if
		 * so, creates a tnt explosion at that location, removes it from the
		 * counted projectiles, and caches the entities nearby to avoid
		 * exploding them
		 */

		if (event.getEntity() instanceof LivingEntity &&
				event.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow)event.getDamager();
			if (arrowList.contains(arrow) &&
					arrow.getShooter() instanceof Player) {
				Player player = (Player)arrow.getShooter();
				// The TNT's yield doubles as the radius for caching nearby entities, which
				// checkExplosion shields. A fuse of 0 sets it off at once, and removing the arrow
				// keeps it from triggering twice.
				exploder.put(player, (TNTPrimed)arrow.getWorld().spawn(arrow.getLocation(), TNTPrimed.class));
				exploder.get(player).setIsIncendiary(true);
				double dist = exploder.get(player).getYield();
				nearExploder = exploder.get(player).getNearbyEntities(dist, dist, dist);
				exploder.get(player).setFuseTicks(0);
				arrowList.remove(arrow);
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void igniteArea(EntityExplodeEvent event) {

		/* Checks if exploded entity is a pyro arrow, and if so, ignites any
		 * blocks with air directly above them.
		 */

		if (exploder.containsValue(event.getEntity())) {
			Player player = null;
			// Finds the player who owns this TNT. If no player matches, fires are still placed but
			// not recorded.
			for (Player user : exploder.keySet()) {
				if (exploder.get(user) == event.getEntity()) {
					player = user;
				}
			}
			blockList = event.blockList();
			for (int i = 0; i < blockList.size(); i++) {
				Block explodedBlock = blockList.get(i);
				Block checkBlock = explodedBlock.getRelative(BlockFace.UP);
				// Fire goes only where the block above a would-be-destroyed block is air. The list
				// is then cleared so the blast breaks nothing.
				if (checkBlock.getType() == Material.AIR) {
					checkBlock.setType(Material.FIRE);
					if (player != null) {
						if (fireList.get(player) == null) {
							fireList.put(player, new ArrayList<Block>());
						}
						fireList.get(player).add(checkBlock);
					}
				}
			}
			event.blockList().clear();
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkExplosion(EntityDamageEvent event) {

		if (event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
			// Holds only the entities cached at the most recent pyro hit, from any player. Only damage
			// from a pyro blast is cancelled.
			if (nearExploder != null && nearExploder.contains(event.getEntity()) && event instanceof EntityDamageByEntityEvent && exploder.containsValue(((EntityDamageByEntityEvent) event).getDamager())) {
				event.setCancelled(true);
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkProjectiles(EntityDamageByEntityEvent event) {

		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getDamager() instanceof Snowball) {
					// A snowball hit counts as water contact and resets the wet timer to 40 runs.
					wetCounter.put(player, 40);
				}
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkBurned(BlockBurnEvent event) {

		Block block = event.getBlock();
		// Checks the 11x11x11 cube of offsets -5 to 5 around the burning block, 1331 blocks per
		// event, against every player's recorded fires. Burning within 5 blocks on each axis of a
		// pyro fire is cancelled.
		for (int x = -5; x < 6; x++) {
			for (int y = -5; y < 6; y++) {
				for (int z = -5; z < 6; z++) {
					Block checkBlock = block.getRelative(x, y, z);
					for (Player player : fireList.keySet()) {
						if (fireList.get(player).contains(checkBlock)) {
							event.setCancelled(true);
						}
					}
				}
			}
		}

	}

	@EventHandler (priority = EventPriority.LOW)
	public void checkIgnited(BlockIgniteEvent event) {

		// Only spreading fire is blocked, using the same cube test as checkBurned, so fire lit
		// other ways near pyro fires still starts.
		if (event.getCause() == BlockIgniteEvent.IgniteCause.SPREAD) {
			Block block = event.getBlock();
			for (int x = -5; x < 6; x++) {
				for (int y = -5; y < 6; y++) {
					for (int z = -5; z < 6; z++) {
						Block checkBlock = block.getRelative(x, y, z);
						for (Player player : fireList.keySet()) {
							if (fireList.get(player).contains(checkBlock)) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}

	}

}
