/*
 * Gives holders of the FireAura power, as judged by Checks.playerCheck, a set of fire-themed
 * passive effects. A repeating task every 10 ticks hurts holders who stand in water, drains their
 * food in storms while outside, and wears down listed tools and armour in lava. Event handlers
 * cancel fire and lava damage, add damage from snowball hits, turn fireball hits into healing, and
 * melt snow and ice as the holder moves. The task and every handler share the power name, the
 * Checks reference and the damage list.
 */
package me.brinotia.S86_Powers.Powers.Passive;

import java.util.ArrayList;
import java.util.List;

import me.brinotia.S86_Powers.Checks;
import me.brinotia.S86_Powers.S86_Powers;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

public class FireAura implements Listener {
	private Checks check;
	/**
	 * Materials whose durability damage rises by 5 on each lava run; createDmgList fills it once
	 * in the constructor, and it is only read with contains, so the order of entries has no
	 * meaning.
	 */
	private List<Material> dmgItems = new ArrayList<Material>();
	/**
	 * Power name matched against each player, taken from the class's simple name, so renaming the
	 * class changes which power it matches.
	 */
	private String power = this.getClass().getSimpleName();
	
	public FireAura(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		check = plugin.check;
		createDmgList();
		// Runs checkBlock on the main thread after 10 ticks and then every 10 ticks, about twice a
		// second at the usual 20 ticks per second; checkBlock is already set here because field
		// initializers run before the constructor body.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, checkBlock, 10L, 10L);
	}
	
	private Runnable checkBlock = new Runnable () {
		public void run() {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				if (check.playerCheck(player, power)) {
					Material playerBlock = player.getLocation().getBlock().getType();
					// Standing in water costs 3 health on each run, and the health test skips
					// players who are already dead.
					if ((playerBlock == Material.WATER || playerBlock == Material.STATIONARY_WATER) && player.getHealth() > 0) {
						player.damage(3);
						player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, 4);
					}
					if (player.getWorld().hasStorm() && check.isOutside(player)) {
						// Food only falls while it is above 5, so a storm takes 7 to 6 and then to
						// 5, and it stays at 5 after that.
						if (player.getFoodLevel() > 5)
							player.setFoodLevel(player.getFoodLevel() - 1);
						player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, 4);
					}
					if (playerBlock == Material.LAVA || playerBlock == Material.STATIONARY_LAVA) {
						// In lava, every listed item in the inventory and in worn armour gains 5
						// durability damage per run; the null test skips empty inventory slots.
						for (ItemStack item : player.getInventory().getContents())
							if (item != null && dmgItems.contains(item.getType()))
								item.setDurability((short)(item.getDurability() + 5));
						if (player.getInventory().getArmorContents() != null)
							for (ItemStack item : player.getInventory().getArmorContents()) 
								if (dmgItems.contains(item.getType()))
									item.setDurability((short)(item.getDurability() + 5));
					}
				}
			}
		}
	};
	
	private void createDmgList() {
		dmgItems.clear();
		dmgItems.add(Material.BOW);
		dmgItems.add(Material.CHAINMAIL_BOOTS);
		dmgItems.add(Material.CHAINMAIL_CHESTPLATE);
		dmgItems.add(Material.CHAINMAIL_HELMET);
		dmgItems.add(Material.CHAINMAIL_LEGGINGS);
		dmgItems.add(Material.FISHING_ROD);
		dmgItems.add(Material.FLINT_AND_STEEL);
		dmgItems.add(Material.GOLD_AXE);
		dmgItems.add(Material.GOLD_BOOTS);
		dmgItems.add(Material.GOLD_CHESTPLATE);
		dmgItems.add(Material.GOLD_HELMET);
		dmgItems.add(Material.GOLD_HOE);
		dmgItems.add(Material.GOLD_LEGGINGS);
		dmgItems.add(Material.GOLD_PICKAXE);
		dmgItems.add(Material.GOLD_SPADE);
		dmgItems.add(Material.GOLD_SWORD);
		dmgItems.add(Material.IRON_AXE);
		dmgItems.add(Material.IRON_BOOTS);
		dmgItems.add(Material.IRON_CHESTPLATE);
		dmgItems.add(Material.IRON_HELMET);
		dmgItems.add(Material.IRON_HOE);
		dmgItems.add(Material.IRON_LEGGINGS);
		dmgItems.add(Material.IRON_PICKAXE);
		dmgItems.add(Material.IRON_SPADE);
		dmgItems.add(Material.IRON_SWORD);
		dmgItems.add(Material.LEATHER_BOOTS);
		dmgItems.add(Material.LEATHER_CHESTPLATE);
		dmgItems.add(Material.LEATHER_HELMET);
		dmgItems.add(Material.LEATHER_LEGGINGS);
		dmgItems.add(Material.SHEARS);
		dmgItems.add(Material.STONE_AXE);
		dmgItems.add(Material.STONE_HOE);
		dmgItems.add(Material.STONE_PICKAXE);
		dmgItems.add(Material.STONE_SPADE);
		dmgItems.add(Material.STONE_SWORD);
		dmgItems.add(Material.WOOD_AXE);
		dmgItems.add(Material.WOOD_HOE);
		dmgItems.add(Material.WOOD_PICKAXE);
		dmgItems.add(Material.WOOD_SPADE);
		dmgItems.add(Material.WOOD_SWORD);
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkFireDmg(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power))
				if (event.getCause() == DamageCause.FIRE || event.getCause() == DamageCause.FIRE_TICK) {
					// Fire and fire-tick damage is cancelled, and it also raises food by 1 while
					// food is under 5, so fire can lift it to 5 at most.
					if (player.getFoodLevel() < 5)
						player.setFoodLevel(player.getFoodLevel() + 1);
					event.setCancelled(true);
				} else if (event.getCause() == DamageCause.LAVA)
					event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void checkProjectiles (EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			if (check.playerCheck(player, power)) {
				if (event.getDamager() instanceof Snowball) {
					player.getWorld().playEffect(player.getLocation(), Effect.SMOKE, 4);
					// Snowball hits are not cancelled, so these 2 damage land on top of the
					// event's own damage.
					player.damage(2);
				} else if (event.getDamager() instanceof Fireball || event.getDamager() instanceof SmallFireball) {
					int adjHealth = 2;
					// Fireball hits heal up to 2 health, capped at 20: at 19 health the gap is 1,
					// so adjHealth becomes 1 and health ends at 20.
					if ((20 - player.getHealth()) < 2)
						adjHealth = 20 - player.getHealth();
					player.setHealth(player.getHealth() + adjHealth);
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void meltStuff(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			Block checkBlock1 = player.getLocation().getBlock();
			// Snow melts in the block at the player's feet, and ice in the block just below turns
			// into water.
			Block checkBlock2 = checkBlock1.getRelative(0, -1, 0);
			if (checkBlock1.getType() == Material.SNOW) {
				player.getWorld().playEffect(checkBlock1.getLocation(), Effect.SMOKE, 4);
				checkBlock1.setType(Material.AIR);
			}
			if (checkBlock2.getType() == Material.ICE) {
				player.getWorld().playEffect(checkBlock2.getLocation(), Effect.SMOKE, 4);
				checkBlock2.setType(Material.WATER);
			}
		}
	}
}
