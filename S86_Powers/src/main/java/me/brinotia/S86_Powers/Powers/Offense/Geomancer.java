package me.brinotia.S86_Powers.Powers.Offense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
* A class for the Geomancer power.
* <p>
* When using the redstone torch to activate geomancy, throwable blocks can be
* thrown, and each block type will have unique effects when it hits an entity.
* Some block types ignore defense stats and deal direct damage.
*/
public class Geomancer implements Listener {
	
	/**
	 * Instantiation of the {@link me.brinotia.S86_Powers.Checks} class for use
	 * in this power.
	 */
	private Checks check;
	//Player hash map to toggle that geomancy is active
	private Map<Player, Boolean> active = new HashMap<Player, Boolean>();
	//Hash map of player to number of ticks before throwing another collect-able
	private Map<Player, Integer> cooldown = new HashMap<Player, Integer>();
	//List of all throwable block types
	private List<Material> throwable = new ArrayList<Material>();
	//Hash map of player to the items they have thrown
	private Map<Player, List<Item>> thrownItems = new HashMap<Player, List<Item>>();
	/**
	 * The {@link org.bukkit.entity.TNTPrimed TNTPrimed} entities spawned for
	 * explosions that have not yet gone off.
	 */
	private List<TNTPrimed> exploders = new ArrayList<TNTPrimed>();
	//The name of the power class
	private String power = getClass().getSimpleName();
	
	/**
	 * Instantiates a new listener to check for clicking and check thrown
	 * items for contact with nearby entities.
	 * 
	 * @param plugin - the plugin instance, used to register events
	 */
	public Geomancer(S86_Powers plugin) {
		// Events are registered before check is set and before the throwable list is filled.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		//Populate throwable lists
		popLists();
		//Initialize item checking
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkItems, 1, 1);
	}
	
	//Instantiation of item check process as a runnable
	private Runnable checkItems = new Runnable() {
		/**
		 * A runnable task to check which players have recently thrown
		 * collectable items and activate their effects and damage according to
		 * a set amount of criteria.
		 */
		@Override
		public void run() {
			//Decrement cool-downs for each player by one
			for(Player player : cooldown.keySet()) {
				// Runs every tick, so a cooldown of 5 blocks throwing for 5 ticks.
				if(cooldown.get(player) > 0) {
					cooldown.put(player, cooldown.get(player) - 1);
				}
			}
			//Iterate through each player having recently thrown collect-ables
			for(Player player : thrownItems.keySet()) {
				// Entries stay in the map once created, so empty lists are skipped here.
				if(!thrownItems.get(player).isEmpty()) {
					//Iterate through each collect-able thrown by a player
					for(int a = 0; a < thrownItems.get(player).size(); a++) {
						// An item is only live while it still exists and its pickup delay, set to 100
						// at the throw, is above zero. After that it can't strike anything and leaves
						// the list.
						Item item = thrownItems.get(player).get(a);
						//If pick-up delay is still active and the item not destroyed, meaning it's live
						if(item.getPickupDelay() > 0 && item.isValid()) {
							//Iterate through entities near item
							for(Entity entity : item.getNearbyEntities(1, 1, 1)) {
								//If entity is a living being that's not the player
								if(entity instanceof LivingEntity && entity != player) {
									//Check the resulting effects and damage upon contact
									checkDmg(player, (LivingEntity) entity, item);
								}
							}
						} else {
							//Remove an item that can no longer strike from the throwing list
							thrownItems.get(player).remove(item);
						}
						//A removed item shifts the next one into this index
						if(!thrownItems.get(player).contains(item)) a--;
					}
				}
			}
		}
	};
	
	/**
	 * Populates the throwable lists with appropriate block types.
	 */
	private void popLists() {
		//Clear the list if it isn't empty
		throwable.clear();
		//Add all throwable item types
		throwable.add(Material.BRICK);
		throwable.add(Material.CLAY);
		throwable.add(Material.COBBLESTONE);
		throwable.add(Material.DIAMOND_BLOCK);
		throwable.add(Material.DIRT);
		throwable.add(Material.ENDER_STONE);
		throwable.add(Material.GLASS);
		throwable.add(Material.GLOWSTONE);
		throwable.add(Material.GOLD_BLOCK);
		throwable.add(Material.GRAVEL);
		throwable.add(Material.ICE);
		throwable.add(Material.IRON_BLOCK);
		throwable.add(Material.LAPIS_BLOCK);
		throwable.add(Material.LEAVES);
		throwable.add(Material.LOG);
		throwable.add(Material.MOSSY_COBBLESTONE);
		throwable.add(Material.NETHER_BRICK);
		throwable.add(Material.NETHERRACK);
		throwable.add(Material.OBSIDIAN);
		throwable.add(Material.PUMPKIN);
		throwable.add(Material.REDSTONE_LAMP_OFF);
		throwable.add(Material.REDSTONE_LAMP_ON);
		throwable.add(Material.SAND);
		throwable.add(Material.SANDSTONE);
		throwable.add(Material.SMOOTH_BRICK);
		throwable.add(Material.SNOW_BLOCK);
		throwable.add(Material.SOUL_SAND);
		throwable.add(Material.STONE);
		throwable.add(Material.TNT);
		throwable.add(Material.WEB);
		throwable.add(Material.WOOD);
		throwable.add(Material.WOOL);
	}
	
	/**
	 * Checks which effect and damage to deal to the target entity depending on
	 * block type.
	 * 
	 * @param thrower - the player who threw the item
	 * @param target - the entity receiving contact from the item
	 * @param item - the item that has been identified
	 */
	private void checkDmg(Player thrower, LivingEntity target, Item item) {
		// Values below stay at 0 unless a case sets them. An effect of 0 means no potion effect,
		// and dmg is in half-hearts.
		Material itemMat = item.getItemStack().getType();
		//Determines if defense is to be ignored
		boolean ignore = false;
		int effect = 0;
		int lvl = 0;
		int dur = 0;
		int dmg = 0;
		//Check block type
		if(itemMat == Material.BRICK) {
			//Ignores defense, deals two hearts
			ignore = true;
			dmg = 4;
		} else if(itemMat == Material.CLAY) {
			//Slows target for three seconds
			effect = 2;
			lvl = 1;
			// Duration is in ticks. At 20 ticks per second, 60 ticks is three seconds.
			dur = 60;
		} else if(itemMat == Material.COBBLESTONE) {
			//Ignores defense, deals one and a half hearts
			ignore = true;
			dmg = 3;
		} else if(itemMat == Material.DIAMOND_BLOCK) {
			//Deals seven and a half hearts
			dmg = 15;
		} else if(itemMat == Material.DIRT) {
			//Blinds target for three seconds
			effect = 15;
			lvl = 1;
			dur = 60;
		} else if(itemMat == Material.ENDER_STONE) {
			//Ignores defense, deals three and a half hearts
			ignore = true;
			dmg = 7;
		} else if(itemMat == Material.GLASS || itemMat == Material.REDSTONE_LAMP_OFF) {
			//Weakens target for three seconds
			effect = 18;
			lvl = 1;
			dur = 60;
			dmg = 1;
		} else if(itemMat == Material.GLOWSTONE || itemMat == Material.REDSTONE_LAMP_ON) {
			//Gives target night vision for three seconds
			effect = 16;
			lvl = 1;
			dur = 60;
			dmg = 2;
		} else if(itemMat == Material.GOLD_BLOCK) {
			//Deals five hearts
			dmg = 10;
		} else if(itemMat == Material.GRAVEL) {
			//Blinds target for three seconds
			effect = 15;
			lvl = 1;
			dur = 60;
		} else if(itemMat == Material.ICE) {
			//Heavily slows target for three seconds
			effect = 2;
			// The level is the zero-based potion amplifier, so 3 is stronger than the 1 used for
			// clay.
			lvl = 3;
			dur = 60;
		} else if(itemMat == Material.IRON_BLOCK) {
			//Deals two and a half hearts
			dmg = 5;
		} else if(itemMat == Material.LAPIS_BLOCK) {
			if(target instanceof Player) {
				Player player = (Player) target;
				//Disables target's powers for fifteen seconds
				player.addAttachment(check.plugin, "s86powers.enable", false, 300);
				player.sendMessage(ChatColor.RED + "Your powers have been disabled for 15 seconds!");
			}
		} else if(itemMat == Material.LEAVES) {
			//Does not damage target, but makes them nauseous for three seconds
			effect = 9;
			lvl = 1;
			dur = 60;
		} else if(itemMat == Material.LOG) {
			//Ignores defense, deals two hearts
			ignore = true;
			dmg = 4;
		} else if(itemMat == Material.MOSSY_COBBLESTONE) {
			//Ignores defense, deals three and a half hearts
			ignore = true;
			dmg = 7;
		} else if(itemMat == Material.NETHER_BRICK) {
			//Ignores defense, deals three and a half hearts
			ignore = true;
			dmg = 7;
		} else if(itemMat == Material.NETHERRACK) {
			//Ignores defense, deals one and a half hearts
			ignore = true;
			dmg = 3;
		} else if(itemMat == Material.OBSIDIAN) {
			//Deals four and a half hearts
			dmg = 9;
		} else if(itemMat == Material.PUMPKIN) {
			if(target instanceof Player) {
				Player player = (Player) target;
				//Remove old helmet if it exists
				if(player.getInventory().getHelmet() != null) player.getWorld().dropItem(player.getLocation(), player.getInventory().getHelmet());
				// The thrown stack becomes the player's helmet, and the old helmet is dropped at
				// their feet first.
				player.getInventory().setHelmet(item.getItemStack());
			} else {
				//Makes target nauseous for three seconds and deals one heart
				effect = 9;
				lvl = 1;
				dur = 60;
				dmg = 2;
			}
		} else if(itemMat == Material.SAND) {
			//Renders target blind for three seconds
			effect = 15;
			lvl = 1;
			dur = 60;
		} else if(itemMat == Material.SANDSTONE) {
			//Ignores defense, deals one and a half hearts
			ignore = true;
			dmg = 3;
		} else if(itemMat == Material.SMOOTH_BRICK) {
			//Deals two and a half hearts
			dmg = 5;
		} else if(itemMat == Material.SNOW_BLOCK) {
			//Heavily slows target for three seconds
			effect = 2;
			lvl = 3;
			dur = 60;
		} else if(itemMat == Material.SOUL_SAND) {
			//Slows target for three seconds
			effect = 2;
			lvl = 2;
			dur = 60;
		} else if(itemMat == Material.STONE) {
			//Ignores defense, deals two hearts
			ignore = true;
			dmg = 4;
		} else if(itemMat == Material.TNT) {
			//Initiate TNT explosion
			TNTPrimed exploder = (TNTPrimed) target.getWorld().spawn(target.getLocation(), TNTPrimed.class);
			// A fuse of 0 makes it explode at the next tick.
			exploder.setFuseTicks(0);
			exploders.add(exploder);
		} else if(itemMat == Material.WEB) {
			//Does not damage target, but heavily slows for three seconds
			effect = 2;
			lvl = 3;
			dur = 60;
		} else if(itemMat == Material.WOOD) {
			//Ignores defense, deals one and a half hearts
			ignore = true;
			dmg = 3;
		} else if(itemMat == Material.WOOL) {
			//Does not damage target, it just spawns a sheep of the wool's color
			Sheep sheep = (Sheep) target.getWorld().spawn(target.getLocation(), Sheep.class);
			// The sheep's colour comes from the wool's data value, so each wool colour spawns a
			// matching sheep.
			DyeColor color = DyeColor.getByData(item.getItemStack().getData().getData());
			sheep.setColor(color);
		}
		//Play appropriate breaking sound
		target.getWorld().playEffect(item.getLocation(), Effect.STEP_SOUND, itemMat.getId());
		if(ignore) {
			// Health is lowered directly, which skips armour. The amount is capped at the current
			// health so the result never goes below zero. For example, health 3 and dmg 7 gives
			// health 0.
			if(target.getHealth() < dmg) dmg = target.getHealth();
			target.setHealth(target.getHealth() - dmg);
			// dmg is zeroed so the damage call below does not apply it a second time.
			dmg = 0;
		}
		//If an effect is present
		if(effect != 0) target.addPotionEffect(new PotionEffect(PotionEffectType.getById(effect), dur, lvl), true);
		//Damage target
		target.damage(dmg, thrower);
		//Remove item from throwing list and remove physical entity
		thrownItems.get(thrower).remove(item);
		item.remove();
	}
	
	/**
	 * Listens for clicking events and determines if a player is using this
	 * power. If the player is throwing an entity that is known to be
	 * collectable, it will be thrown forward and detected for effects and
	 * damage. If the player is holding a redstone torch, geomancy will be
	 * toggled.
	 * 
	 * @param event - the event being listened for
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void throwItem(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		//Checks if the player is using this power
		if(check.playerCheck(player, power)) {
			//Checks if the action is a left-click (throw)
			if(event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
				//Retrieve held item
				ItemStack heldItem = player.getItemInHand();
				//If hash map values don't exist yet, create them
				if(active.get(player) == null) active.put(player, false);
				if(cooldown.get(player) == null) cooldown.put(player, 0);
				//Checks if the player is holding a throwable material, that the cooldown has passed, and that geomancy is active
				if(throwable.contains(heldItem.getType()) && cooldown.get(player) == 0 && active.get(player)) {
					//Creates an exact copy of the item to throw, but it won't have item meta data
					ItemStack thrownStack = new ItemStack(heldItem.getType(), 1, heldItem.getDurability(), heldItem.getData().getData());
					//Spawn the thrown item in the direction facing
					Item thrownItem = player.getWorld().dropItem(player.getLocation().add(0, 1.5, 0).add(player.getLocation().getDirection()), thrownStack);
					//Set the item to unable to be picked up
					thrownItem.setPickupDelay(100);
					//Throw the item
					thrownItem.setVelocity(player.getLocation().getDirection().multiply(3));
					//Add item to throw list
					if(thrownItems.get(player) == null) thrownItems.put(player, new ArrayList<Item>());
					thrownItems.get(player).add(thrownItem);
					//Remove the item
					player.getInventory().removeItem(thrownStack);
					//Set the time before another can be thrown
					cooldown.put(player, 5);
				} else if(heldItem.getType() == Material.REDSTONE_TORCH_OFF || heldItem.getType() == Material.REDSTONE_TORCH_ON) {
					//Checks if geomancy is currently active
					if(active.get(player)) {
						player.sendMessage(ChatColor.RED + "Geomancy deactivated.");
						active.put(player, false);
					} else {
						//Play activation effect
						player.getWorld().playEffect(player.getLocation().add(0,1,0), Effect.ENDER_SIGNAL, 4);
						player.sendMessage(ChatColor.RED + "Geomancy activated.");
						active.put(player, true);
					}
				}
			}
		}
	}
	
	/**
	 * If a player's TNT explosion caused by this power is detected, clear the
	 * block list so that the blast does not destroy any blocks.
	 * 
	 * @param event - the event being listened for
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void fixDamage(EntityExplodeEvent event) {
		//If the entity is TNT
		if(event.getEntity() instanceof TNTPrimed) {
			//If the explosion is one initiated by this power
			if(exploders.remove(event.getEntity())) {
				//Clear each block to explode
				event.blockList().clear();
			}
		}
	}

}
