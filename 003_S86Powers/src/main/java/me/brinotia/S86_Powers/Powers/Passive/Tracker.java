package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An empty hand right-click on a living entity starts tracking it. While the configured item is
 * carried, a report comes when the timer runs out, which happens sooner while the item is held.
 */
public class Tracker implements Listener {
	
	private Checks check;
	private Map<Player, Integer> timer = new WeakHashMap<Player, Integer>();
	private Map<Player, LivingEntity> trackList = new WeakHashMap<Player, LivingEntity>();
	private ItemStack useItem;
	private boolean updateCompass;
	private int actCD, pasCD;
	private String power = this.getClass().getSimpleName();
		
	public Tracker(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		actCD = plugin.pCheck.getTicks(power, "active-feedback-cooldown");
		pasCD = plugin.pCheck.getTicks(power, "passive-feedback-cooldown");
		updateCompass = plugin.pCheck.getBoolean(power, "compass-update");
		useItem = plugin.pCheck.getItem(power, "item");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, updateTrack, 1L, 1L);
	}
	
	private Runnable updateTrack = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			if (!trackList.isEmpty()) {
				// Copy the keys, because this loop may remove entries from the map.
				List<Player> trackerList = new ArrayList<Player>(trackList.keySet());				
				for (int i = 0; i < trackerList.size(); i++) {
					Player player = trackerList.get(i);
					LivingEntity target = trackList.get(player);
					Location pLoc = player.getLocation(), tLoc = null;
					World pWorld = player.getWorld(), tWorld = null;
					// Player targets count while they are online. Other entities count while they
					// are valid. A target that is neither is dropped.
					if (target instanceof Player && ((Player)target).isOnline()) {
						tLoc = target.getLocation();
						tWorld = target.getWorld();
					} else if (target.isValid()){
						tLoc = target.getLocation();
						tWorld = target.getWorld();
					} else {
						player.sendMessage(ChatColor.RED + "Target lost.");
						trackList.remove(player);
					}
					// A report is sent only once the countdown reaches zero or below. The timer is
					// then reset to pasCD.
					if (tLoc != null && tWorld != null && player.getInventory().contains(useItem.getType())
							&& timer.get(player) <= 0) {
						int x = (int) tLoc.getX(), y = (int) tLoc.getY(), z = (int) tLoc.getZ();
						if (pWorld != tWorld) {
							player.sendMessage(ChatColor.YELLOW + "Target world: " + tWorld.getName() + ". "
									+ "Coordinates: " + x + ", " + y + ", " + z + ".");
						} else {
							if (updateCompass) player.setCompassTarget(tLoc);
							int dist = (int) Math.abs(pLoc.distance(tLoc));
							// Past the view distance in blocks (chunks times 16), coordinates are
							// sent instead of a distance. For example, 10 chunks gives 160 blocks.
							if (dist > (Bukkit.getServer().getViewDistance() * 16)) {
								player.sendMessage(ChatColor.YELLOW + "Coordinates: " + x + ", " + y + ", " + z + ".");
							} else {
								player.sendMessage(ChatColor.YELLOW + "Target is " + dist + " meters away.");
							}
						}
						timer.put(player, pasCD);
					}
				}			
			}
			// Every tick each timer drops by 1. Holding the item with matching data pulls a timer
			// above actCD down to actCD, so the next report comes sooner.
			if (!timer.isEmpty()) {
				for (Player player : timer.keySet()) {
					if (player.isOnline() && player.getItemInHand().getType() == useItem.getType() 
							&& player.getItemInHand().getData().getData() == useItem.getData().getData()
							&& timer.get(player) > actCD) {			
						timer.put(player, actCD);
					} else {
						timer.put(player, timer.get(player) - 1);
					}
				}
			}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void addTracker(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power) && event.getRightClicked() instanceof LivingEntity
				&& player.getItemInHand().getType() == Material.AIR) {
			LivingEntity target = (LivingEntity) event.getRightClicked();
			if (trackList.containsKey(player)
					&& trackList.get(player) != null
					&& trackList.get(player) != target) {
				player.sendMessage(ChatColor.YELLOW + "Switching tracking target...");
			}
			// Starting at actCD, the first report comes about actCD ticks after tracking begins.
			timer.put(player, actCD);
			trackList.put(player, target);
			String targetName = null;
			if (target instanceof Player) {
				targetName = ((Player) target).getName();
			} else {
				// Non-player names come from the runtime class name with "Craft" removed.
				targetName = target.getClass().getSimpleName().replace("Craft", "");
			}
			player.sendMessage(ChatColor.GREEN + "Now tracking " + targetName + ".");
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void removeTracker(EntityDeathEvent event) {
		if (!trackList.isEmpty() && trackList.containsValue(event.getEntity())) {
			List<Player> trackerList = new ArrayList<Player>(trackList.keySet());
			for (int i = 0; i < trackerList.size(); i++) {
				Player player = trackerList.get(i);
				// Entities are compared by identity. One death can end tracking for several
				// players, and their timers are cleared too.
				if (trackList.get(player) == event.getEntity()) {
					player.sendMessage(ChatColor.RED + "Target killed, no longer tracking.");
					trackList.remove(player);
					timer.remove(player);
				}
			}
		}
	}

}
