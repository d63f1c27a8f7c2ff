/*
 * Lets holders of this power pick a living target by right-clicking it with an empty hand, then
 * sends periodic chat reports of where it is. Two maps keyed by the tracking player hold the
 * target and a countdown. A task runs every tick: it reports for trackers whose countdown has
 * reached zero, then decrements every countdown, shortening it while the configured item is held.
 * Death or invalidity of a target removes its entries, and the weak keys let either map drop a
 * player once that player object is no longer referenced elsewhere.
 */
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

public class Tracker implements Listener {
	
	private Checks check;
	/**
	 * Ticks left until the next report for each tracking player; set to actCD when a target is
	 * chosen and to pasCD after each report.
	 */
	private Map<Player,Integer> timer = new WeakHashMap<Player,Integer>();
	private Map<Player,LivingEntity> trackList = new WeakHashMap<Player,LivingEntity>();
	
	private int actCD, pasCD;
	private boolean updateCompass;
	private ItemStack useItem;
	private String power = this.getClass().getSimpleName();
	
	public Tracker(S86_Powers plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		check = plugin.check;
		
		actCD = plugin.pCheck.getTicks(power,"active-feedback-cooldown");
		pasCD = plugin.pCheck.getTicks(power,"passive-feedback-cooldown");
		updateCompass = plugin.pCheck.getBoolean(power,"compass-update");
		useItem = plugin.pCheck.getItem(power,"item");
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin,updateTrack,1L,1L);
	}
	
	private Runnable updateTrack = new Runnable(){
		@Override
		public void run(){
			if(!trackList.isEmpty()){
				// Keys are copied first so entries can be removed inside the loop without
				// disturbing iteration over the map.
				List<Player> trackerList = new ArrayList<Player>(trackList.keySet());
				for(int i = 0;i < trackerList.size();i++){
					Player player = trackerList.get(i);
					LivingEntity target = trackList.get(player);
					Location pLoc = player.getLocation();
					World pWorld = player.getWorld();
					Location tLoc = null;
					World tWorld = null;
					// An online player target is accepted directly; any other target must still be
					// valid, otherwise the tracker is told and its target entry dropped while its
					// countdown entry stays.
					if(target instanceof Player && ((Player) target).isOnline()){
						tLoc = target.getLocation();
						tWorld = target.getWorld();
					}
					else if(target.isValid()){
						tLoc = target.getLocation();
						tWorld = target.getWorld();
					}
					else{
						player.sendMessage(ChatColor.RED+"Target lost.");
						trackList.remove(player);
					}
					if(tLoc != null && tWorld != null)
						if(player.getInventory().contains(useItem.getType()))
							if(timer.get(player) <= 0){
								int x = (int) tLoc.getX();
								int y = (int) tLoc.getY();
								int z = (int) tLoc.getZ();
								if(pWorld != tWorld)
									player.sendMessage(ChatColor.YELLOW+"Target world: "+tWorld.getName()+". Coordinates: "+x+", "+y+", "+z+".");
								else{
									if(updateCompass)
										player.setCompassTarget(tLoc);
									int dist = (int) Math.abs(pLoc.distance(tLoc));
									// Beyond the server view distance in blocks, view distance in
									// chunks times 16, exact coordinates are given, otherwise only
									// the whole-block distance; with view distance 10 the cutoff
									// is 160 blocks.
									if(dist > Bukkit.getServer().getViewDistance() * 16)
										player.sendMessage(ChatColor.YELLOW+"Coordinates: "+x+", "+y+", "+z+".");
									else
										player.sendMessage(ChatColor.YELLOW+"Target is "+dist+" meters away.");
								}
								// Example: with pasCD 200 and actCD 20, a tracker not holding the
								// item hears again after about 200 ticks; holding the item clamps
								// the countdown to 20 and the next report comes about 20 ticks
								// later.
								timer.put(player,pasCD);
							}
				}
			}
			if(!timer.isEmpty())
				for(Player player : timer.keySet()){
					// Holding the tracking item shortens the wait to the active cooldown
					if(player.isOnline()){
						if(player.getItemInHand().getType() == useItem.getType())
							if(player.getItemInHand().getData().getData() == useItem.getData().getData())
								if(timer.get(player) > actCD){
									timer.put(player,actCD);
									continue;
								}
					}
					timer.put(player,timer.get(player)-1);
				}
		}
	};
	
	@EventHandler(priority = EventPriority.LOW)
	public void addTracker(PlayerInteractEntityEvent event){
		Player player = event.getPlayer();
		if(check.playerCheck(player,power))
			if(event.getRightClicked() instanceof LivingEntity)
				if(player.getItemInHand().getType() == Material.AIR){
					LivingEntity target = (LivingEntity) event.getRightClicked();
					if(trackList.containsKey(player))
						if(trackList.get(player) != null)
							if(trackList.get(player) != target)
								player.sendMessage(ChatColor.YELLOW+"Switching tracking target...");
					// Starting at actCD means the first report comes after the active delay rather
					// than at once.
					timer.put(player,actCD);
					trackList.put(player,target);
					String targetName = null;
					if(target instanceof Player)
						targetName = ((Player) target).getName();
					else
						targetName = target.getClass().getSimpleName().replace("Craft","");
					player.sendMessage(ChatColor.GREEN+"Now tracking "+targetName+".");
				}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void removeTracker(EntityDeathEvent event){
		if(!trackList.isEmpty())
			if(trackList.containsValue(event.getEntity())){
				List<Player> trackerList = new ArrayList<Player>(trackList.keySet());
				for(int i = 0;i < trackerList.size();i++){
					Player player = trackerList.get(i);
					// Compares by identity with the dying entity; every player tracking it loses
					// both its target and its countdown.
					if(trackList.get(player) == event.getEntity()){
						player.sendMessage(ChatColor.RED+"Target killed, no longer tracking.");
						trackList.remove(player);
						timer.remove(player);
					}
				}
			}
	}

}
