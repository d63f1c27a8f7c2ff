package me.brinotia.S86_Powers.Powers.Defense;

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
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Ender pearls that hit a creature move the thrower just behind it. Blocking sends an incoming hit
 * the same way. Level 30+ players also spawn enderman helpers, capped at maxEnder per player.
 */
public class EnderSoul implements Listener {
	
	private Checks check;
	private Map<Player, List<Enderman>> enderList = new HashMap<Player, List<Enderman>>();
	private Map<Player, Boolean> stopTP = new HashMap<Player, Boolean>();
	private Map<Player, Integer> timer = new HashMap<Player, Integer>();
	private boolean blockDrain, enderAttract, enderIgnore, noTP;
	private int enderLifespan, maxEnder;
	private int blockLight;
	private double attractRange;
	private String power =  this.getClass().getSimpleName();
	
	public EnderSoul(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.attractRange = plugin.pCheck.getDouble(power, "endermen-attract-range");
		this.blockDrain = plugin.pCheck.getBoolean(power, "block-drain-hunger");
		this.blockLight = plugin.pCheck.getInt(power, "block-drain-light-level");
		this.enderLifespan = plugin.pCheck.getTicks(power, "endermen-lifespan");
		this.attractRange = plugin.pCheck.getDouble(power, "endermen-attract-range");
		this.enderAttract = plugin.pCheck.getBoolean(power, "endermen-attract");
		this.enderIgnore = plugin.pCheck.getBoolean(power, "endermen-ignore");
		this.maxEnder = plugin.pCheck.getInt(power, "maximum-enderman-helpers");
		this.noTP = plugin.pCheck.getBoolean(power, "disable-normal-teleport");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageSoul, 5L, 5L);
	}
	
	/**
	 * Runs every 5 ticks. While a holder blocks in light above blockLight, the counter rises by 1
	 * per run. When it reaches 8, one food point is taken, so 8 bright runs (40 ticks) cost one
	 * point.
	 */
	private Runnable manageSoul = new Runnable() {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers())
				if (check.playerCheck(player, power) && player.isBlocking()) {
					if (timer.get(player) == null)
						timer.put(player, 0);
					if (player.getLocation().getBlock().getLightLevel() > blockLight)
						timer.put(player, timer.get(player) + 1);
					// The counter resets at 8 even when blockDrain is off, so it never climbs past
					// 8.
					if (timer.get(player) == 8) {
						if (player.getFoodLevel() > 0 && blockDrain)
							player.setFoodLevel(player.getFoodLevel() - 1);
						timer.put(player, 0);
					}
				}
			for (Player player : enderList.keySet()) {
				if (!enderList.get(player).isEmpty())
					for (int i = 0; i < enderList.get(player).size(); i++) {
						Enderman enderman = enderList.get(player).get(i);
						if (!enderman.isDead()) {
							if (enderman.getTicksLived() >= enderLifespan) {
								// 100 damage is enough to kill the enderman outright.
								enderman.damage(100);
								enderList.get(player).remove(enderman);
							}
							else if (enderman.getTarget() == null)
								check.mobNav(enderman, player.getLocation());
						}
						else enderList.get(player).remove(enderman);
					}
			}
		}
	};
	
	/**
	 * The direction vector has length 1, so taking away its x and z puts the player up to one
	 * block behind the target, facing the same way. A target facing +z sends the player one block
	 * toward -z.
	 */
	private void findTarget(Entity target, Player player) {
		Location targetLoc = target.getLocation();
		Vector targetDir = targetLoc.getDirection();
		double xMod = targetDir.getX();
		double zMod = targetDir.getZ();
		Location newLoc = new Location(target.getWorld(), targetLoc.getX() - xMod, targetLoc.getY(), targetLoc.getZ() - zMod, targetLoc.getYaw(), targetLoc.getPitch());
		for (int i = 0; i < 9; i++)
			player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
		if (player.getLevel() >= 30) {
			if (enderList.get(player) == null)
				enderList.put(player, new ArrayList<Enderman>());
			if (enderList.get(player).isEmpty() || enderList.get(player).size() < maxEnder) {
				Enderman enderPet = (Enderman) player.getWorld().spawn(player.getLocation(), Enderman.class);
				enderPet.setTarget((LivingEntity) target);
				enderList.get(player).add(enderPet);
			}
		}
		// The teleport happens at any level; only the helper spawn needs level 30.
		player.teleport(newLoc);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkHit(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof EnderPearl && event.getEntity() instanceof LivingEntity) {
			LivingEntity target = (LivingEntity) event.getEntity();
			EnderPearl pearl = (EnderPearl) event.getDamager();
			if (pearl.getShooter() instanceof Player) {
				Player player = (Player) pearl.getShooter();
				if (check.playerCheck(player, power)) {
					if (player == target) {
						// A pearl that hits its own thrower does no damage. Whether its landing
						// teleport is blocked then follows noTP.
						stopTP.put(player, noTP);
						event.setCancelled(true);
						}
					else {
						// findTarget has already moved the player, so the pearl's own teleport
						// must be cancelled.
						stopTP.put(player, true);
						findTarget(target, player);
					}
				}
			}
		}
		else if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (check.playerCheck(player, power)) {
				if (player.isBlocking()) {
					Entity target = event.getDamager();
					if (target instanceof Projectile)
						target = (Entity) ((Projectile) target).getShooter();
					this.findTarget(target, player);
					event.setCancelled(true);
				}
				else if (enderAttract)
					for (Entity entity : player.getNearbyEntities(attractRange, attractRange, attractRange)) {
						if (entity instanceof Enderman) {
							Enderman enderHelper = (Enderman) entity;
							if (event.getDamager() instanceof LivingEntity)
								enderHelper.setTarget((LivingEntity) event.getDamager());
							else if (event.getDamager() instanceof Projectile)
								if (((Projectile) event.getDamager()).getShooter() != null)
									enderHelper.setTarget((LivingEntity) ((Projectile) event.getDamager()).getShooter());
						}
					}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onThrowPearl(PlayerTeleportEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && event.getCause() == TeleportCause.ENDER_PEARL) {
			if (!stopTP.containsKey(player))
				stopTP.put(player, false);
			// A one-shot flag: it cancels one pearl teleport and is then cleared.
			if (stopTP.get(player)) {
				event.setCancelled(true);
				stopTP.put(player, false);
			}
			else if (noTP)
				event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void ignoreMe(EntityTargetEvent event) {
		if (event.getEntity() instanceof Enderman && event.getTarget() instanceof Player) {
			Player player = (Player) event.getTarget();
			if (check.playerCheck(player, power) && enderIgnore)
				event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void refundPearl(ProjectileLaunchEvent event) {
		if (event.getEntity() instanceof EnderPearl && event.getEntity().getShooter() != null && event.getEntity().getShooter() instanceof Player) {
			final EnderPearl pearl = (EnderPearl) event.getEntity();
			final Player player = (Player) event.getEntity().getShooter();
			if (check.playerCheck(player, power))
				check.plugin.getServer().getScheduler().scheduleSyncDelayedTask(check.plugin, new Runnable() {
					public void run() {
						if (pearl.isValid())
							player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL));
						}
					}, 1);
		}
	}

}
