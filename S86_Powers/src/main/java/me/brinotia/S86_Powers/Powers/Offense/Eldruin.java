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
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
* A class for the Eldruin power.
* <p>
* When the player swings a gold sword, a line of glowstone will fly forward
* in the direction they are facing, damaging living entities that come near it.
*/
public class Eldruin implements Listener {
	
	/**
	 * Instantiation of the {@link me.brinotia.S86_Powers.Checks} class for use
	 * in this power.
	 */
	private Checks check;
	//Hash map of player to list of glowstone blocks
	private Map<Player, List<Block>> blockList = new HashMap<Player, List<Block>>();
	//Hash map of player to list of entities struck during a single shot
	private Map<Player, List<LivingEntity>> hitList = new HashMap<Player, List<LivingEntity>>();
	//Hash map of player to whether or not a shot is in progress
	private Map<Player, Boolean> startShot = new HashMap<Player, Boolean>();
	//Hash map of player to block X location
	private Map<Player, Double> blockX = new HashMap<Player, Double>();
	//Hash map of player to block Y location
	private Map<Player, Double> blockY = new HashMap<Player, Double>();
	//Hash map of player to block Z location
	private Map<Player, Double> blockZ = new HashMap<Player, Double>();
	//Hash map of player to start X location
	private Map<Player, Double> startX = new HashMap<Player, Double>();
	//Hash map of player to start Y location
	private Map<Player, Double> startY = new HashMap<Player, Double>();
	//Hash map of player to start Z location
	private Map<Player, Double> startZ = new HashMap<Player, Double>();
	//Hash map of player to X modifier
	private Map<Player, Double> xMod = new HashMap<Player, Double>();
	//Hash map of player to Y modifier
	private Map<Player, Double> yMod = new HashMap<Player, Double>();
	//Hash map of player to Z modifier
	private Map<Player, Double> zMod = new HashMap<Player, Double>();
	//Hash map of player to item durability counter
	private Map<Player, Integer> counter = new HashMap<Player, Integer>();
	//Hash map of player to remaining length of shot
	private Map<Player, Integer> shotSize = new HashMap<Player, Integer>();
	//Hash map of player to maximum length of current shot
	private Map<Player, Integer> maxShotSize = new HashMap<Player, Integer>();
	//Hash map of player to world
	private Map<Player, World> world = new HashMap<Player, World>();
	//The name of the power class
	private String power = getClass().getSimpleName();
	
	/**
	 * Instantiates a new listener to check for sword strikes.
	 * 
	 * @param plugin the plugin instance, used to register events
	 */
	public Eldruin(S86_Powers plugin) {
		// Events are registered before the check field is set, so a handler can only run once the
		// constructor has finished.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		//Initialize shot process as scheduled task
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manageShot, 1, 1);
	}
	
	//Initialization of the shot process as a runnable
	private Runnable manageShot = new Runnable() {
		/**
		 * A runnable task to check which players are currently firing a shot
		 * and moving it forwards in a straight line according to where they
		 * aimed it, continuing until it has traveled the maximum distance or
		 * contacts a solid block. While the shot continues forward, the
		 * glowstone behind its focus is removed.
		 */
		@Override
		public void run() {
			//Iterate through each online player
			for(Player player : Bukkit.getServer().getOnlinePlayers()) {
				//Checks if player is using this power 
				if(check.playerCheck(player, power)) {
					//Initialize values if they don't exist
					if(startShot.get(player) == null) startShot.put(player, false);
					// The world is stored the first time only. A swing refreshes it, so each shot
					// places blocks in the world the player was in when swinging.
					if(world.get(player) == null) world.put(player, player.getWorld());
					//If a shot should be performed
					if(startShot.get(player)) {
						//Initialize shot values if they don't yet exist
						if(shotSize.get(player) == null) shotSize.put(player, 0);
						// This default matches the below-level-30 length set in checkStrike.
						if(maxShotSize.get(player) == null) maxShotSize.put(player, 12);
						if(blockList.get(player) == null) blockList.put(player, new ArrayList<Block>());
						// checkStrike sets shotSize equal to maxShotSize. So "equal" means the
						// first block is still to be placed, and "below" means the shot is already
						// moving.
						if(shotSize.get(player) < maxShotSize.get(player)) {
							//If the shot size should be decreasing
							if(shotSize.get(player) > 0) {
								//Delete glowstone behind focus of shot
								for(int a = 0; a < blockList.get(player).size(); a++) {
									blockList.get(player).get(a).setType(Material.AIR);
									world.get(player).playEffect(blockList.get(player).get(a).getLocation(), Effect.STEP_SOUND, 89);
									blockList.get(player).remove(a);
								}
								//Create new focus
								Block focus = world.get(player).getBlockAt(blockX.get(player).intValue(), blockY.get(player).intValue(), blockZ.get(player).intValue());
								//If focus is not a solid block
								if(!check.isSolidBlock(focus)) {
									// A non-solid block that isn't air, such as a plant, is broken
									// with its drops before glowstone takes its place.
									if(focus.getType() != Material.AIR) {
										focus.breakNaturally();
									}
									//Create glowstone block and check for collisions
									focus.setType(Material.GLOWSTONE);
									// Collision is checked after the block is placed, so entities
									// within 3 blocks of each new head of the shot are struck.
									checkArea(player, focus.getLocation());
									//Add new block to list and update vectors
									blockList.get(player).add(focus);
									// The head moves by the player's unit look vector each tick.
									// For example, facing straight along +X gives an xMod of 1.0,
									// so it moves one block per tick. A diagonal look gives
									// smaller steps per axis, so the same block can come up twice.
									blockX.put(player, blockX.get(player) + xMod.get(player));
									blockY.put(player, blockY.get(player) + yMod.get(player));
									blockZ.put(player, blockZ.get(player) + zMod.get(player));
									// Each placed block uses up one unit of length. A 12-block
									// shot places blocks on 12 ticks, and the tick after that
									// takes the cancel branch.
									shotSize.put(player, shotSize.get(player) - 1);
								} else {
									//Delete all remaining glowstone and reset size to zero
									for(int a = 0; a < blockList.get(player).size(); a++) {
										blockList.get(player).get(a).setType(Material.AIR);
										world.get(player).playEffect(blockList.get(player).get(a).getLocation(), Effect.STEP_SOUND, 89);
										blockList.get(player).remove(a);
									}
									// Setting the length to 0 sends the next tick into the cancel
									// branch. It also lets checkStrike start a new shot, since it
									// only fires when shotSize is 0.
									shotSize.put(player, 0);
								}
							} else {
								//Reset glowstone to air
								for(int a = 0; a < blockList.get(player).size(); a++) {
									blockList.get(player).get(a).setType(Material.AIR);
									world.get(player).playEffect(blockList.get(player).get(a).getLocation(), Effect.STEP_SOUND, 89);
									blockList.get(player).remove(a);
								}
								//Delete remaining glowstone
								for(int a = 0; a < blockList.get(player).size(); a++) {
									blockList.get(player).get(a).setType(Material.AIR);
									world.get(player).playEffect(blockList.get(player).get(a).getLocation(), Effect.STEP_SOUND, 89);
									blockList.get(player).remove(a);
								}
								//Cancel shot
								startShot.put(player, false);
							}
						} else {
							//Create focus and update vectors
							blockX.put(player, startX.get(player) + xMod.get(player));
							// The first block is one look-vector step in front of the stored start
							// point.
							blockY.put(player, startY.get(player) + yMod.get(player));
							blockZ.put(player, startZ.get(player) + zMod.get(player));
							Block focus = world.get(player).getBlockAt(blockX.get(player).intValue(), blockY.get(player).intValue(), blockZ.get(player).intValue());
							//If focus is not a solid block
							if(!check.isSolidBlock(focus)) {
								if(focus.getType() != Material.AIR) {
									focus.breakNaturally();
								}
								//Create glowstone block and check for collisions
								focus.setType(Material.GLOWSTONE);
								checkArea(player, focus.getLocation());
								//Add new block to list and update vectors
								if(blockList.get(player) == null) blockList.put(player, new ArrayList<Block>());
								blockList.get(player).add(focus);
								blockX.put(player, blockX.get(player) + xMod.get(player));
								blockY.put(player, blockY.get(player) + yMod.get(player));
								blockZ.put(player, blockZ.get(player) + zMod.get(player));
								// After the first block, shotSize is below maxShotSize, so later
								// ticks take the moving branch.
								shotSize.put(player, shotSize.get(player) - 1);
							} else {
								//Reset shot size to zero
								shotSize.put(player, 0);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Retrieve location, convert to vector, then obtain values for each angle
	 * and store them for projectile use.
	 * 
	 * @param player the player whose location is being used
	 */
	private void getDirection(Player player) {
		//Retrieve player direction
		Vector dir = player.getLocation().getDirection();
		//Store each angle's value in a hash map
		xMod.put(player, dir.getX());
		// getDirection returns a unit vector, so these three values together give a step of length
		// 1.
		yMod.put(player, dir.getY());
		zMod.put(player, dir.getZ());
	}
	
	/**
	 * Checks if the target is within a certain range. If so, depending on its
	 * type and the player's level, damage is dealt.
	 * 
	 * @param player the player using the power
	 * @param loc the location to detect entities around
	 */
	private void checkArea(Player player, Location loc) {
		// Damage is dealt with the player as the source, so check.bypass is called for that player
		// before any target is struck.
		check.bypass(player);
		//Spawn orb to detect collisions
		Entity orb = world.get(player).spawn(loc, ExperienceOrb.class);
		//Iterate through nearby entities
		for(Entity entity : orb.getNearbyEntities(3, 3, 3)) {
			if(entity instanceof LivingEntity) {
				LivingEntity target = (LivingEntity) entity;
				//Initialize hit list for player if not existing
				if(hitList.get(player) == null) hitList.put(player, new ArrayList<LivingEntity>());
				//If target already struck by this shot, skip
				if(hitList.get(player).isEmpty() || !hitList.get(player).contains(target)) {
					//If target is an undead type, deal lethal damage
					if(target instanceof PigZombie || target instanceof Skeleton || target instanceof Zombie) {
						// These undead types always take 100 damage, whatever the player's level.
						target.damage(100, player);
					} else if(target != player) {
						//Players of level 30 or above deal extra damage
						if(player.getLevel() < 30) {
							target.damage(5, player);
						} else {
							target.damage(8, player);
						}
					}
					//Add target to hit list
					hitList.get(player).add(target);
				}
			}
		}
		//Delete temporary orb
		orb.remove();
	}
	
	/**
	 * Listens for swing events and determines if a player is using this
	 * power. If the player swings a gold sword that has durability left and
	 * no shot is in progress, a shot will be created. It will then amend
	 * class-wide values to determine its trajectory relative to the player's
	 * facing angle. Each shot will travel up to twenty-five blocks if the
	 * player is level 30 or above, and twelve blocks otherwise. Every third
	 * shot damages the sword.
	 * 
	 * @param event the event being listened for
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void checkStrike(PlayerAnimationEvent event) {
		Player player = event.getPlayer();
		if(check.playerCheck(player, power)) {
			if(player.getItemInHand().getType() == Material.GOLD_SWORD) {
				ItemStack sword = player.getItemInHand();
				// A missing entry is treated as "no shot in progress".
				if(shotSize.get(player) == null) shotSize.put(player, 0);
				//If no shot is in progress
				if(shotSize.get(player) == 0) {
					//And sword has durability left for shot creation
					if(sword.getDurability() < sword.getType().getMaxDurability()) {
						//Retrieve direction to face
						getDirection(player);
						//Initialize hit list if it doesn't exist
						if(hitList.get(player) == null) hitList.put(player, new ArrayList<LivingEntity>());
						//Clear data from previous shot
						hitList.get(player).clear();
						//Set world to player's world
						world.put(player, player.getWorld());
						//Set start location and update vectors
						startX.put(player, player.getLocation().getX() - 1);
						// The start point is offset by -1 on X and +1 on Y from the player's
						// position.
						startY.put(player, player.getLocation().getY() + 1);
						startZ.put(player, player.getLocation().getZ());
						//Determine max and starting size of shot
						if(player.getLevel() < 30) {
							maxShotSize.put(player, 12);
						} else {
							maxShotSize.put(player, 25);
						}
						// Starting the remaining length at the maximum is what tells the runnable
						// to place the first block.
						shotSize.put(player, maxShotSize.get(player));
						//Count number of shots fired
						if(counter.get(player) == null) counter.put(player, 0);
						// The counter is kept per player and continues across shots until it
						// reaches 3.
						counter.put(player, counter.get(player) + 1);
						//Damage sword for every three shots
						if(counter.get(player) == 3) {
							// One point of wear every three shots. For example, a sword at 10 goes
							// to 11 on the 3rd, 6th and 9th shots.
							sword.setDurability((short) (sword.getDurability() + 1));
							counter.put(player, 0);
						}
						//Initiate shot
						startShot.put(player, true);
					}
				}
			}
		}
	}

}
