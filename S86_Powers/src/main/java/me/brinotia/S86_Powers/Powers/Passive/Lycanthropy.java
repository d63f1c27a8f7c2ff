/*
 * Turns players with this power into a wolf as other players see them. This happens automatically
 * on a full-moon night, or on demand by left-clicking with a consumable at level 30 or higher at
 * night. A repeating task that runs every tick decides when to transform and revert, sends viewers
 * packets built by pMaker that pair the player's entity id with a separate wolf id, and reapplies
 * short potion buffs. The event handlers keep that wolf id in step with movement, damage, death
 * and respawn. They also apply wolf-only rules: extra damage from iron, food from kills, and no
 * block placing. State lives in three weak maps keyed by Player.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;
import me.brinotia.S86_Powers.Utils.PacketMaker;

import net.minecraft.server.DataWatcher;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Lycanthropy implements Listener	{
	
	private Checks check;
	/**
	 * Metadata sent with every wolf spawn packet; one instance is shared by all wolves and written
	 * once in the constructor.
	 */
	private DataWatcher wolfMeta = new DataWatcher();
	private PacketMaker pMaker;
	private S86_Powers plugin;
	private List<Material> ironItems = new ArrayList<Material>();
	/**
	 * Whether each player is currently a wolf; a key mapped to false is a past wolf that has
	 * reverted.
	 */
	private Map<Player, Boolean> isWolf = new WeakHashMap<Player, Boolean>();
	/**
	 * Per wolf, the viewers that already received the wolf packets, so the tick loop sends to each
	 * of them once and again only after they leave and re-enter range.
	 */
	private Map<Player, Set<Player>> hasPacket = new WeakHashMap<Player, Set<Player>>();
	/**
	 * Fake entity id each player's wolf is sent under; it is kept after reverting, so the same id
	 * is reused at the next transformation.
	 */
	private Map<Player, Integer> wolfId = new WeakHashMap<Player, Integer>();
	/**
	 * Amplifiers and food gain, read from this power's config section in the constructor.
	 */
	private int dmgDegree, hasteDegree, hungerRegen, speedDegree;
	private ItemStack useItem;
	/**
	 * Power key for the pCheck config lookups and check.playerCheck, taken from the class name.
	 */
	private String power = this.getClass().getSimpleName();
	
	public Lycanthropy(S86_Powers plugin)	{
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
		check = plugin.check;
		pMaker = plugin.pMaker;
		// Writes the one metadata entry the wolf spawn packets carry.
		wolfMeta.a(16, (byte) 2);
		dmgDegree = plugin.pCheck.getInt(power, "damage-degree");
		hasteDegree = plugin.pCheck.getInt(power, "haste-degree");
		hungerRegen = plugin.pCheck.getInt(power, "hunger-regen-per-kill");
		speedDegree = plugin.pCheck.getInt(power, "speed-degree");
		useItem = plugin.pCheck.getItem(power, "superpower-consumable");
		// Fills ironItems before any damage event can consult it.
		makeIronList();
		// Runs manage every tick, starting one tick after registration.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, manage, 1, 1);
	}
	
	private Runnable manage = new Runnable()	{
		public void run()	{
			for (Player player : Bukkit.getServer().getOnlinePlayers())	{
				if (check.playerCheck(player, power))	{
					// Only players not already flagged as wolves are transformed, so the message
					// and smoke play once per full moon rather than every tick.
					if (isFullMoon(player.getWorld()) && (!isWolf.containsKey(player) || !isWolf.get(player)))	{
						player.sendMessage(ChatColor.GREEN + "Full moon! You transform into a wolf!");
						for (int i = 0; i < 9; i++)
							player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
						// A result of 0 means no free id was found, and then no id is stored.
						if (!wolfId.containsKey(player))	{
							int newId = getNewId();
							if (newId != 0) wolfId.put(player, newId);
						}
						isWolf.put(player, true);
					}
				}
			}
			// Walks every player ever flagged, without check.playerCheck, so a wolf keeps its form
			// until neither the full-moon window nor canBeWolf holds.
			for (Player player : isWolf.keySet())	{
				if (isWolf.get(player))	{
					if (isFullMoon(player.getWorld()) || canBeWolf(player))	{
						// View distance is counted in chunks of 16 blocks; a view distance of 10
						// gives a range of 160 blocks.
						double maxView = Bukkit.getServer().getViewDistance() * 16;
						if (!hasPacket.containsKey(player)) hasPacket.put(player, new HashSet<Player>());
						for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
							// Sends the packets only to viewers who are in the same world and in
							// range and lack them; a viewer who leaves range is dropped from the
							// set below, so coming back triggers a fresh send.
							if (player.getWorld() == viewer.getWorld() && Math.abs(player.getLocation().distance(viewer.getLocation())) <= maxView && !hasPacket.get(player).contains(viewer))	{
								((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p29(player.getEntityId()));
								((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p24(wolfId.get(player), player.getLocation(), EntityType.WOLF, wolfMeta));
								hasPacket.get(player).add(viewer);
							} else if (hasPacket.get(player).contains(viewer) && (player.getWorld() != viewer.getWorld() || Math.abs(player.getLocation().distance(viewer.getLocation())) > maxView))
								hasPacket.get(player).remove(viewer);
						}
						// Each effect lasts 5 ticks and is forced on again every tick, so the
						// buffs hold while the wolf form lasts and lapse within 5 ticks of
						// reverting; speed is refreshed only while sprinting.
						player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 5, hasteDegree), true);
						player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 5, dmgDegree), true);
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 5, 0), true);
						if (player.isSprinting())
							player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 5, speedDegree), true);
					} else	{
						// Every online viewer loses the wolf; all in his world but the player himself
						// get the human entity back.
						for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
							((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p29(wolfId.get(player)));
							if (viewer != player && viewer.getWorld() == player.getWorld())
								((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p20(player.getEntityId(), player.getLocation(), player.getName()));
						}
						for (int i = 0; i < 9; i++)
							player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
						player.sendMessage(ChatColor.RED + "You return to human form.");
						// Clearing the viewer set makes the next transformation resend the wolf to
						// everyone in range.
						hasPacket.remove(player);
						isWolf.put(player,  false);
					}
					// Runs for every player whose flag was true at the start of this pass,
					// including the tick they revert. Each worn armor piece moves to the first
					// empty slot, or drops at the player's location when firstEmpty returns -1;
					// then the armor slots are emptied.
					if (player.getInventory().getArmorContents() != null)	{
						for (ItemStack armor : player.getInventory().getArmorContents())
							if (armor.getType() != Material.AIR)	{
								int firstEmpty = player.getInventory().firstEmpty();
								if (firstEmpty != -1) player.getInventory().setItem(firstEmpty, armor);
								else player.getWorld().dropItem(player.getLocation(), armor);
							}
						player.getInventory().setArmorContents(null);
					}
				}
			}
		}
	};
	
	/**
	 * True when the player has at least 30 levels and the world time is strictly between 13000 and
	 * 22000. For example, level 30 at time 18000 passes, while level 29, or time 12000, fails.
	 */
	private boolean canBeWolf(Player player)	{
		if (player.getLevel() >= 30 && player.getWorld().getTime() < 22000 && player.getWorld().getTime() > 13000)
			return true;
		else
			return false;
	}
	
	private boolean isFullMoon(World world)	{
		// Integer division of the long full time gives whole elapsed days; those days mod 8 give
		// the moon phase, with phase 0 counted as full moon.
		double days = world.getFullTime() / 24000;
		int phase = (int) (days % 8);
		// Example: full time 207000 gives 8 days, so phase 0, and time of day 15000 lies inside
		// the night window, so the result is true.
		if (phase == 0 && world.getTime() < 22000 && world.getTime() > 13000)
			return true;
		else
			return false;
	}
	
	/**
	 * Scans ids 100000 to 100998 and returns the first that no other wolf holds and that
	 * check.entityById does not match; returns 0 when none is free.
	 */
	private int getNewId()	{
		for (int i = 100000; i < 100999; i++)
			if (!wolfId.values().contains(i) && check.entityById(i) == null) return i;
		return 0;
	}
	
	/**
	 * Item types whose holder deals doubled damage to a wolf.
	 */
	private void makeIronList()	{
		ironItems.clear();
		ironItems.add(Material.IRON_AXE);
		ironItems.add(Material.IRON_BLOCK);
		ironItems.add(Material.IRON_BOOTS);
		ironItems.add(Material.IRON_CHESTPLATE);
		ironItems.add(Material.IRON_DOOR);
		ironItems.add(Material.IRON_FENCE);
		ironItems.add(Material.IRON_HELMET);
		ironItems.add(Material.IRON_HOE);
		ironItems.add(Material.IRON_INGOT);
		ironItems.add(Material.IRON_LEGGINGS);
		ironItems.add(Material.IRON_ORE);
		ironItems.add(Material.IRON_PICKAXE);
		ironItems.add(Material.IRON_SPADE);
		ironItems.add(Material.IRON_SWORD);
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onMove(PlayerMoveEvent event)	{
		Player player = event.getPlayer();
		// Only containsKey is checked, so these packets also go out for players whose wolf flag is
		// false.
		if (check.playerCheck(player, power) && isWolf.containsKey(player))	{
			for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
				// A zero distance within one world means only the view turned, which selects p32;
				// any position or world change selects p34, and p35 follows in either case.
				if (Math.abs(event.getTo().distance(event.getFrom())) == 0 && event.getTo().getWorld() == event.getFrom().getWorld())
					((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p32(wolfId.get(player), event.getTo()));
				else
					((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p34(wolfId.get(player), event.getTo()));
				((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p35(wolfId.get(player), event.getTo()));
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onDmg(EntityDamageEvent event)	{
		if (event.getEntity() instanceof Player)	{
			Player player = (Player)event.getEntity();
			// Skips events cancelled by earlier handlers, so no packet goes out for damage that
			// will not land.
			if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true && !event.isCancelled())	{
				for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
					if (player.getWorld() == viewer.getWorld())
						((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p38(wolfId.get(player), (byte) 2));
				}
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onDeath(PlayerDeathEvent event)	{
		Player player = event.getEntity();
		// Same shape as onDmg, but sends p38 with status 3, and cancelled state is not consulted.
		if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true)	{
			for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
				if (player.getWorld() == viewer.getWorld())
					((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p38(wolfId.get(player), (byte) 3));
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onRespawn(PlayerRespawnEvent event)	{
		final Player player = event.getPlayer();
		if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true)	{
			// The delayed task runs on the next tick, after the respawn has placed the player, so
			// the packets use the new location.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable()	{
				public void run()	{
					for (Player viewer : Bukkit.getServer().getOnlinePlayers())	{
						if (player.getWorld() == viewer.getWorld())	{
							((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p29(player.getEntityId()));
							((CraftPlayer)viewer).getHandle().netServerHandler.sendPacket(pMaker.p24(wolfId.get(player), player.getLocation(), EntityType.WOLF, wolfMeta));
						}
					}
				}
			});
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onInteract(PlayerInteractEvent event)	{
		Player player = event.getPlayer();
		// Only non-wolves can transform this way. It also needs a left click, canBeWolf, and a
		// held item whose type and data byte both match the configured consumable.
		if (check.playerCheck(player, power) && (!isWolf.containsKey(player) || isWolf.get(player) == false))	{
			if (
					(
							event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK
					)
					&&
					canBeWolf(player)
					&&
					player.getItemInHand().getType() == useItem.getType()
					&&
					player.getItemInHand().getData().getData() == useItem.getData().getData()
			)	{
				player.sendMessage(ChatColor.GREEN + "You transform into a wolf!");
				for (int i = 0; i < 9; i++)
					player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, i);
				if (!wolfId.containsKey(player))	{
					int newId = getNewId();
					if (newId != 0) wolfId.put(player, newId);
				}
				isWolf.put(player, true);
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onEntDmg(EntityDamageByEntityEvent event)	{
		if (event.getEntity() instanceof Player)	{
			Player player = (Player)event.getEntity();
			// Doubles damage to a wolf from an iron golem or from a player holding an item in
			// ironItems; for example, 4 becomes 8.
			if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true && !event.isCancelled())	{
				if (event.getDamager() instanceof Player)	{
					Player attacker = (Player)event.getDamager();
					if (ironItems.contains(attacker.getItemInHand().getType()))
						event.setDamage(event.getDamage() * 2);
				} else if (event.getDamager() instanceof IronGolem)
					event.setDamage(event.getDamage() * 2);
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onKill(EntityDeathEvent event)	{
		if (event.getEntity().getKiller() != null)	{
			Player player = event.getEntity().getKiller();
			if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true)	{
				// Adds hungerRegen food, capped at 20. With hungerRegen 6, food 17 lacks only 3,
				// so it is set to 20, while food 10 becomes 16.
				if ((20 - player.getFoodLevel()) < hungerRegen)
					player.setFoodLevel(20);
				else
					player.setFoodLevel(player.getFoodLevel() + hungerRegen);
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onPlace(BlockPlaceEvent event)	{
		Player player = event.getPlayer();
		// Wolves cannot place blocks while transformed.
		if (check.playerCheck(player, power) && isWolf.containsKey(player) && isWolf.get(player) == true)
			event.setCancelled(true);
	}
}
