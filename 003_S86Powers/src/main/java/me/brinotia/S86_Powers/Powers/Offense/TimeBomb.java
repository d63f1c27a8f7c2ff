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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class TimeBomb implements Listener {
	
	// Maps to store TNT times on targets and effect times.
	private Checks check;
	private TNTPrimed exploder;
	private Map<LivingEntity, Integer> targetCountdown = new WeakHashMap<LivingEntity, Integer>();
	private Map<LivingEntity, Integer> effectCD = new WeakHashMap<LivingEntity, Integer>();
	// Griefing prevention
	private boolean noGrief;
	// Config variables
	private int countdown;
	private double milestone;
	private ItemStack useItem;
	private double yield;
	
	// Load power settings
	private String power = this.getClass().getSimpleName();
	
	// Constructor
	public TimeBomb(S86_Powers plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.check = plugin.check;
		this.noGrief = plugin.pCheck.getBoolean(power, "prevent-griefing");
		this.countdown = plugin.pCheck.getTicks(power, "countdown");
		// Splits the countdown into thirds using integer division, so a countdown of 100 ticks
		// gives a milestone of 33.
		this.milestone = this.countdown / 3;
		this.useItem = plugin.pCheck.getItem(power, "item");
		this.yield = plugin.pCheck.getDouble(power, "yield");
		// Runs every tick, so countdowns and effect timers are counted in ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, something, 1L, 1L);
	}
	
	// Count down placed bombs, play warning effects and detonate them
	private Runnable something = new Runnable() {
		public void run() {
			if (!targetCountdown.isEmpty()) {
				// Copies the keys so targets can be removed from the maps during the loop.
				List<LivingEntity> victimList = new ArrayList<LivingEntity>(targetCountdown.keySet());
				for (int i = 0; i < victimList.size(); i++) {
					LivingEntity victim = victimList.get(i);
					// A target standing in water loses its bomb: one TNT item is dropped and
					// tracking ends.
					if (victim.getLocation().getBlock().getType() == Material.WATER || victim.getLocation().getBlock().getType() == Material.STATIONARY_WATER) {
						victim.getWorld().dropItemNaturally(victim.getLocation(), new ItemStack(Material.TNT, 1));
						effectCD.remove(victim);
						targetCountdown.remove(victim);
					} else {
						int victimCD = targetCountdown.get(victim);
						if (victimCD > 0) {
							// Warning sounds speed up as the timer falls: every milestone/3 ticks
							// in the first third, milestone/4 in the second, milestone/6 in the
							// last.
							if (victimCD > (milestone * 2)) {
								if (effectCD.get(victim) > milestone / 3) {
									effectCD.put(victim, 0);
									victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.EMERALD_BLOCK.getId());
								}
							} else if (victimCD > milestone) {
								if (effectCD.get(victim) > milestone / 4) {
									effectCD.put(victim, 0);
									victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.GOLD_BLOCK.getId());
								}
							} else if (victimCD > 0) {
								if (effectCD.get(victim) > milestone / 6) {
									effectCD.put(victim, 0);
									victim.getWorld().playEffect(victim.getLocation(), Effect.STEP_SOUND, Material.TNT.getId());
								}
							}
							// Runs after any reset, so effectCD counts the ticks since the last
							// sound.
							effectCD.put(victim, effectCD.get(victim) + 1);
							targetCountdown.put(victim, victimCD - 1);
						} else {
							// Kept in exploder so fixDamage can recognise the blast, but only the
							// most recently spawned bomb is remembered.
							exploder = (TNTPrimed)victim.getWorld().spawn(victim.getLocation(), TNTPrimed.class);
							exploder.setYield((float)yield);
							// A fuse of zero makes the TNT go off immediately.
							exploder.setFuseTicks(0);
							effectCD.remove(victim);
							targetCountdown.remove(victim);
						}
					}
				}
			}
		}
	};
	
	// Place a bomb
	@EventHandler(priority = EventPriority.LOW)
	public void placeC4(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if (check.playerCheck(player, power)) {
			if (event.getRightClicked() instanceof LivingEntity) {
				if (player.getItemInHand().getType() == useItem.getType()) {
					if (player.getItemInHand().getData().getData() == useItem.getData().getData()) {
						if (player.getInventory().contains(Material.TNT)) {
							// Only one bomb per target, and a repeat click costs no TNT.
							if (!targetCountdown.containsKey(event.getRightClicked())) {
								LivingEntity target = (LivingEntity)event.getRightClicked();
								player.getInventory().removeItem(new ItemStack(Material.TNT, 1));
								player.updateInventory();
								targetCountdown.put(target, countdown);
								effectCD.put(target, 0);
							}
						}
					}
				}
			}
		}
	}
	
	// Fix block damage from TNT
	@EventHandler (priority = EventPriority.HIGH)
	public void fixDamage(EntityExplodeEvent event) {
		// HIGH priority runs after LOW and NORMAL handlers. Clearing the block list keeps the
		// blast's entity damage but breaks no blocks.
		if (event.getEntity() == this.exploder && this.noGrief) {
			event.blockList().clear();
		}
	}
}
