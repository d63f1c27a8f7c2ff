package me.brinotia.S86_Powers.Powers.Defense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EnderPosse implements Listener {

	private Checks check;
	/**
	 * Weak keys let the map drop endermen the server no longer holds; each enderman maps to the
	 * player it follows.
	 */
	private Map<Enderman, Player> enderOwner = new WeakHashMap<Enderman, Player> ();
	private int maxEnder;
	private ItemStack useItem;
	private String power = this.getClass().getSimpleName();
	
	public EnderPosse(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		maxEnder = plugin.pCheck.getInt(power, "posse-maximum-size");
		useItem = plugin.pCheck.getItem(power, "consumable");
		
		// Run management every tick
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 1, 1);
	}

	// Runnable class to move owned endermen
	private Runnable manage = new Runnable() {
		@Override
		public void run() {
			// Copy the keys first, because invalid endermen are removed from the map inside this
			// loop.
			List<Enderman> enderList = new ArrayList<Enderman> (enderOwner.keySet());
			for (int i = 0; i < enderList.size(); i++) {
				Enderman enderman = enderList.get(i);
				if (enderman.isValid()) {
					Player owner = enderOwner.get(enderman);
					// Runs every tick, so each living enderman is steered toward its owner's
					// current location.
					check.mobNav(enderman, owner.getLocation());
				}
				else {
					enderOwner.remove(enderman);
				}
			}
		}
	};
	
	// Check for summoning event
	@EventHandler(priority = EventPriority.LOW)
	public void callPosse (PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && player.getItemInHand().getType() == useItem.getType() && ((player.getItemInHand().getData().getData() == useItem.getData().getData()) && (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK))) {
			// Spawn only the missing helpers, e.g. a maximum of 4 with 3 already owned spawns 1; a
			// maximum already reached leaves 0 or less.
			int enderCount = maxEnder;
			// Figure out how many endermen to spawn
			if (enderOwner.containsValue(player)) {
				for (Player owner : enderOwner.values()) {
					if (owner == player) {
						enderCount--;
					}
				}
			}
			// Spawn minions based on availability
			if (enderCount > 0) {
				for (int i = 0; i < enderCount; i++) {
					// Random x and z offset of up to 5 blocks either way from the player, at the
					// player's height.
					Vector randVec = new Vector ((10.0 * (Math.random() - 0.5)), 0.0, (10.0 * (Math.random() - 0.5)));
					Enderman newEnder = (Enderman) player.getWorld().spawnEntity(player.getLocation().add(randVec), EntityType.ENDERMAN);
					enderOwner.put(newEnder, player);
				}
				// Remove summoning item
				player.getInventory().removeItem(new ItemStack (useItem.getType(),1,useItem.getDurability()));
				// Play special effect
				player.getWorld().playEffect(player.getEyeLocation(), Effect.STEP_SOUND, Material.PORTAL.getId());
			}
			// Inform player if they have enough
			else {
				player.sendMessage(ChatColor.RED + "You already have " + maxEnder + " endermen following you.");
			}
		}
	}
	
	// Check for when owned enderman targets its owner
	@EventHandler(priority = EventPriority.LOW)
	public void ignoreMe (EntityTargetEvent event) {
		if (event.getEntity() instanceof Enderman && enderOwner.containsKey(event.getEntity()) && event.getTarget() instanceof Player) {
			Enderman enderman = (Enderman) event.getEntity();
			Player player = (Player) event.getTarget();
			// Only the owner is exempt; these endermen may still target other players.
			if (enderOwner.get(enderman) == player) {
				event.setCancelled(true);
			}
		}
	}
	
	// Check for entities damaging their owner
	@EventHandler(priority = EventPriority.LOW)
	public void defendMe (EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (enderOwner.containsValue(player)) {
				// Identify target entity
				LivingEntity target = null;
				// Melee attack from living entity
				if (event.getDamager() instanceof LivingEntity) {
					target = (LivingEntity) event.getDamager();
				}
				// Ranged attack from a projectile, unless the owner fired it himself
				else if (event.getDamager() instanceof Projectile && ((Projectile) event.getDamager()).getShooter() != null && ((Projectile) event.getDamager()).getShooter() != player) {
					target = ((Projectile) event.getDamager()).getShooter();
				}
				// Move through array of owned endermen and target entity
				for (Enderman enderman : enderOwner.keySet()) {
					// A damager that is neither living nor a projectile with another shooter
					// leaves target null, so no enderman is retargeted.
					if (enderOwner.get(enderman) == player && target != null) {
						enderman.setTarget(target);
					}
				}
			}
		}
	}
	
}
