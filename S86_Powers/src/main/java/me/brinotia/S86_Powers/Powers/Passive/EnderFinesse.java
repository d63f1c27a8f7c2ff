/*
 * Gives holders of this power three abilities: a repeating task keeps a Speed effect on them while
 * they sprint, a left click on a block with the configured blink item teleports them forward and
 * consumes that item, and their thrown ender pearls neither hurt them nor run out. Each handler
 * and the task first ask the shared check object whether the player has this power. The item,
 * blink range and speed amplifier are read once from config in the constructor.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class EnderFinesse implements Listener {
	
	private Checks check;
	
	private ItemStack useItem;
	private int range, degree;
	private String power = this.getClass().getSimpleName();
	
	public EnderFinesse(S86_Powers plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		check = plugin.check;
		
		useItem = plugin.pCheck.getItem(power,"blink-item");
		range = plugin.pCheck.getInt(power,"blink-range");
		degree = plugin.pCheck.getInt(power,"speed-degree");

		// Runs every tick, starting one tick after construction, so the short Speed effect below
		// is renewed before it can expire.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, keepSprint, 1L, 1L);
	}
	
	private Runnable keepSprint = new Runnable(){
		@Override
		public void run(){
			for(Player player : Bukkit.getServer().getOnlinePlayers())
				if(check.playerCheck(player,power))
					if(player.isSprinting())
						player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,5,degree),true);
		}
	};
	
	// Steps from the clicked block along the player's facing until a two-block-high free space is found
	@SuppressWarnings("deprecation")
	private Location teleSpot(Player player, Block block){
		Vector dir = player.getLocation().getDirection();
		// Casting to int truncates toward zero, so any look that is not exactly straight up or
		// down gives a Y step of 0 and the search runs level; the vector is not renormalized, so
		// at a 60 degree pitch each step covers about half a block horizontally.
		dir.setY((int) dir.getY());
		Vector checkDir = new Vector(0,0,0);
		Location startLoc = block.getLocation();
		for(int i = 0;i < range;i++){
			checkDir.add(dir);
			Location checkLoc = startLoc.clone().add(checkDir);
			Block upperBlock = checkLoc.getBlock();
			// subtract changes checkLoc in place, so lowerBlock is the block one below upperBlock;
			// the returned location is that block's corner with zero yaw and pitch.
			Block lowerBlock = checkLoc.subtract(0.0D,1.0D,0.0D).getBlock();
			if(!check.isSolidBlock(upperBlock) && !check.isSolidBlock(lowerBlock))
				return lowerBlock.getLocation();
		}
		// Reached when no free pair turns up within range steps, which includes every search when
		// range is zero or negative.
		return null;
	}
	
	@EventHandler(priority = EventPriority.LOW)
	@SuppressWarnings("deprecation")
	public void tryBlink(PlayerInteractEvent event){
		Player player = event.getPlayer();
		if(check.playerCheck(player,power))
			if(player.getItemInHand().getType() == useItem.getType())
				if(player.getItemInHand().getData().getData() == useItem.getData().getData())
					if(event.getAction() == Action.LEFT_CLICK_BLOCK){
						Block block = event.getClickedBlock();
						Location teleLoc = teleSpot(player,block);
						if(teleLoc == null)
							player.sendMessage(ChatColor.RED+"No teleport spot found.");
						else{
							float pitch = player.getLocation().getPitch();
							float yaw = player.getLocation().getYaw();
							player.getWorld().playEffect(player.getLocation().add(0.0D,1.0D,0.0D),Effect.STEP_SOUND,Material.PORTAL.getId());
							// The spot from teleSpot carries no facing, so the player's current
							// look is copied onto it before teleporting.
							teleLoc.setPitch(pitch);
							teleLoc.setYaw(yaw);
							player.teleport(teleLoc);
							player.getWorld().playEffect(player.getLocation(),Effect.ENDER_SIGNAL,0);
							// The item is taken only after a teleport; a failed search costs
							// nothing.
							player.getInventory().removeItem(useItem);
						}
					}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkHit(EntityDamageByEntityEvent event){
		if(event.getEntity() instanceof Player){
			Player player = (Player) event.getEntity();
			if(check.playerCheck(player,power))
				if(event.getDamager() instanceof EnderPearl){
					EnderPearl pearl = (EnderPearl) event.getDamager();
					// Only a pearl the same player threw is ignored; pearls thrown by others still
					// deal damage.
					if(player == pearl.getShooter())
						event.setCancelled(true);
				}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void refundPearl(ProjectileLaunchEvent event){
		if(event.getEntity() instanceof EnderPearl)
			if(event.getEntity().getShooter() != null)
				if(event.getEntity().getShooter() instanceof Player){
					Player player = (Player) event.getEntity().getShooter();
					if(check.playerCheck(player,power))
						player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL));
				}
	}

}
