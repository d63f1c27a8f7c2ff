/*
 * Handles the /powers command, which reads each player's passive, offense and defense power
 * assignments from the plugin config and power definitions (name, desc, type) from a separate
 * powers database. onCommand first rebuilds sorted snapshots of the player keys and power keys,
 * then branches on the first argument and checks the argument count at each level before reading
 * an argument. checkForPlayer and checkForPower turn partial or differently cased names into
 * stored keys, or into the marker "N/A", and the callers branch on that marker. Commands that
 * change data call saveConfig afterwards, and normal output is framed by a divider line before and
 * after.
 */
package me.brinotia.S86_Powers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The two configuration stores are captured once by the constructor, while playerList and
 * powerList are rebuilt on each command and shared by onCommand and the lookup methods.
 */
public class ComExec implements CommandExecutor {

	/**
	 * Taken from plugin.getConfig() at construction; under "players" it holds one entry per
	 * player, each with optional passive, offense and defense keys naming power keys.
	 */
	private FileConfiguration config;
	/**
	 * Holds a "powers" section whose entries carry name, desc and type values; the type decides
	 * the slot a power fills and its display colour.
	 */
	private FileConfiguration powersDB;
	private S86_Powers plugin;
	private String bigDiv = "-----------------------------------------------------";
	/**
	 * Sorted snapshot of the player keys, overwritten both by checkForPlayer and at the start of
	 * onCommand.
	 */
	private List<String> playerList = new ArrayList<String>();
	private List<String> powerList;
	private String s86Logo = ChatColor.WHITE + "[" + ChatColor.AQUA + "S86 Powers" + ChatColor.WHITE + "] ";
	
	/**
	 * plugin.powersDB is copied once here, so it must already be loaded when this executor is
	 * created.
	 */
	public ComExec(S86_Powers instance) {

		plugin = instance;
		config = plugin.getConfig();
		powersDB = plugin.powersDB;
		
	}
	
    /**
     * Returns the key equal to the input ignoring case, else the first key in sorted order whose
     * lowercase form contains the lowercase input, or the literal "N/A" when nothing matches or
     * there is no players section. A partial input is enough: with keys "abob" and "bobby", the
     * input "bob" returns "abob".
     */
    public String checkForPlayer(String player) {
    	
    	if (config.contains("players.")) {
    		// getKeys(false) returns only the direct children, the player names, and not their
    		// slot entries; sorting fixes which key wins among several partial matches.
    		playerList = new ArrayList<String>(config.getConfigurationSection("players.").getKeys(false));
    		Collections.sort(playerList);
    		// An exact match, ignoring case, is tried first so it beats a key that sorts earlier
    		// and merely contains the input: with "abob" and "bob", the input "bob" returns "bob".
    		for (String key : playerList) { if (key.equalsIgnoreCase(player)) { return key; } }
    		for (int i = 0; i < playerList.size(); i++) { if (playerList.get(i).equalsIgnoreCase(player) || playerList.get(i).toLowerCase().contains(player.toLowerCase())) { return playerList.get(i); } }
    		return "N/A";
    	} else { return "N/A"; }
    	
    }

    /**
     * Returns a power key for a partial name, or "N/A". It has no separate exact-match pass: the
     * first sorted key that equals or contains the input wins, so with keys "afire" and "fire" the
     * input "fire" returns "afire". It needs a "powers" section in powersDB.
     */
    public String checkForPower(String power) {
    	
		powerList = new ArrayList<String>(powersDB.getConfigurationSection("powers.").getKeys(false));
		Collections.sort(powerList);
		for (int i = 0; i < powerList.size(); i++) { if (powerList.get(i).equalsIgnoreCase(power) || powerList.get(i).toLowerCase().contains(power.toLowerCase())) { return powerList.get(i); } }
		return "N/A";
    	
    }
    
    /**
     * Returns true on every path that completes, so Bukkit never adds the command's usage text
     * from plugin.yml.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	
    	// Refreshes the player snapshot; when no players section exists one is created so the set
    	// and remove branches can look it up, and playerList then keeps its earlier contents.
    	if (config.contains("players")) {
    		playerList = new ArrayList<String>(config.getConfigurationSection("players.").getKeys(false));
    		Collections.sort(playerList);
        } else {
        	config.createSection("players");
        }
		
		// Power keys are re-read and sorted on every command, so list output and the info lookups
		// follow the current database.
		powerList = new ArrayList<String>(powersDB.getConfigurationSection("powers.").getKeys(false));
		Collections.sort(powerList);
    	
    	sender.sendMessage(bigDiv);
    	
    	// Subcommand names are matched ignoring case; an unrecognised first argument sends nothing
    	// but the two dividers.
    	if (args.length > 0) {

    		String first = args[0];

    		// ----------------- Info args ----------------- //
    		
    		if (first.equalsIgnoreCase("info")) {

    			if (args.length > 1) {

    	    		String second = args[1];

    	    		// ----------------- Player ----------------- //
    	    		
    	    		if (second.equalsIgnoreCase("player")) {

    	        		if (args.length > 2) {

    	        			String third = args[2];

    	        			// A fourth or later argument is reported but otherwise has no effect.
    	        			if (args.length > 3) { sender.sendMessage(s86Logo + ChatColor.YELLOW + "Ignoring extra arguments." ); }
    	        			
    	        			String checked = checkForPlayer(third);
    	        			
    	        			if (checked == "N/A") { sender.sendMessage(s86Logo + ChatColor.RED + "Player '" + third + "' not found in Powers database."); }
    	        			else {
    	        				
    	        				// Each slot's name and description stay null when the player has
    	        				// no entry for that slot or the entry names a power missing from
    	        				// the database; a null name suppresses that slot's line below.
    	        				String pasName = null;
    	        				String pasDesc = null;
    	        				String offName = null;
    	        				String offDesc = null;
    	        				String defName = null;
    	        				String defDesc = null;
    	        				
    	        				// checked is a key returned by checkForPlayer, so this player
    	        				// section exists here.
    	        				if (config.getConfigurationSection("players." + checked + ".").contains("passive")) {
    	        					String ppas = config.getString("players." + checked + ".passive");
    	        					if (powersDB.getConfigurationSection("powers.").contains(ppas)) {
    	        						pasName = powersDB.getString("powers." + ppas + ".name");
    	        						pasDesc = powersDB.getString("powers." + ppas + ".desc");
    	        					}
    	        				}
    	        				
    	        				if (config.getConfigurationSection("players." + checked + ".").contains("offense")) {
    	        					String poff = config.getString("players." + checked + ".offense");
    	        					if (powersDB.getConfigurationSection("powers.").contains(poff)) {
    	        						offName = powersDB.getString("powers." + poff + ".name");
    	        						offDesc = powersDB.getString("powers." + poff + ".desc");
    	        					}
    	        				}
    	        				
    	        				if (config.getConfigurationSection("players." + checked + ".").contains("defense")) {
    	        					String pdef = config.getString("players." + checked + ".defense");
    	        					if (powersDB.getConfigurationSection("powers.").contains(pdef)) {
    	        						defName = powersDB.getString("powers." + pdef + ".name");
    	        						defDesc = powersDB.getString("powers." + pdef + ".desc");
    	        					}
    	        				}

    	        				// Shows the stored key, which may differ from what was typed: "bo"
    	        				// can show the profile of "bob".
    	        				sender.sendMessage("Player profile: " + ChatColor.GREEN + checked);

    	        				if (pasName != null) { sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.YELLOW + "Passive" + ChatColor.WHITE + "] " + ChatColor.UNDERLINE + pasName + ChatColor.RESET + " - " + pasDesc); }
    	        				if (offName != null) { sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.RED + "Offense" + ChatColor.WHITE + "] " + ChatColor.UNDERLINE + offName + ChatColor.RESET + " - " + offDesc); }
    	        				if (defName != null) { sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.BLUE + "Defense" + ChatColor.WHITE + "] " + ChatColor.UNDERLINE + defName + ChatColor.RESET + " - " + defDesc); }
    	        				
    	        			}

    	        		} else {
    	        			
    	        			sender.sendMessage(s86Logo + ChatColor.RED + "Please specify the player to check info on." );
    	        			sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers info player [name]" );
    	        			
    	        		}
    	        		
    	    		// ----------------- Power ----------------- //
    	    		
    	        	} else if (second.equalsIgnoreCase("power")) {

    	        		if (args.length > 2) {

    	        			String third = args[2];
    	        			
    	        			if (args.length > 3) { sender.sendMessage(s86Logo + ChatColor.YELLOW + "Ignoring extra arguments." ); }
    	        			
    	        			String checked = checkForPower(third);

    	        			if (checked != "N/A") {
    	        				
    	        				// Powers whose type is none of the three keep the reset colour and
    	        				// a null label.
    	        				ChatColor color = ChatColor.RESET;
    	        				String powerType = null;
    	        				
    	        				// The type is compared ignoring case to choose the colour and the
    	        				// label shown for the power.
    	        				if (powersDB.getString("powers." + checked + ".type").equalsIgnoreCase("passive")) { color = ChatColor.YELLOW; powerType = "Passive"; }
    	        				else if (powersDB.getString("powers." + checked + ".type").equalsIgnoreCase("offense")) { color = ChatColor.RED; powerType = "Offense"; }
    	        				else if (powersDB.getString("powers." + checked + ".type").equalsIgnoreCase("defense")) { color = ChatColor.BLUE; powerType = "Defense"; }
    	        				
    	        				sender.sendMessage("Power profile: " + color + checked);
    	        				
    	        				String pName = powersDB.getString("powers." + checked + ".name");
    	        				sender.sendMessage(ChatColor.UNDERLINE + "Name:" + ChatColor.RESET + " " + pName);
    	        				
    	        				sender.sendMessage(ChatColor.UNDERLINE + "Type:" + ChatColor.RESET + " " + color + powerType);

    	        				String pDesc = powersDB.getString("powers." + checked + ".desc");
    	        				sender.sendMessage(ChatColor.UNDERLINE + "Desciption:" + ChatColor.RESET + " " + pDesc);

    	        				// Builds a single message listing every player whose slot for this
    	        				// power's type names this power, compared ignoring case. The first
    	        				// match gets no separator and each later one gets ", ": two
    	        				// matches "alice" and "bob" give "Users: alice, bob." and no
    	        				// matches give "Users: None.".
    	        				String playerUsing = ChatColor.UNDERLINE + "Users:" + ChatColor.RESET + " ";
    	        				boolean users = false;
    	        				// Uses the snapshot taken at the start of onCommand, so it
    	        				// reflects the players section as it was when the command began.
    	        				for (int i = 0; i < playerList.size(); i++) {

    	        					if (config.contains("players." + playerList.get(i) + "." + powerType.toLowerCase())) {
    	        						if (config.getString("players." + playerList.get(i) + "." + powerType.toLowerCase()).equalsIgnoreCase(checked)) {
    	        							String div = ChatColor.RESET + ", ";
    	        							if (users == false) { div = ""; }
    	        							playerUsing = playerUsing + div + ChatColor.GREEN + playerList.get(i);
    	        							users = true;
    	        						}
    	        					}

    	        				}
    	        				if (users == false) { playerUsing = playerUsing + "None"; }
    	        				playerUsing = playerUsing + ChatColor.RESET + ".";
    	        				sender.sendMessage(playerUsing);
    	        				
    	        				sender.sendMessage(bigDiv);
    	        				// Returns after sending its own closing divider, so the shared one
    	        				// at the end is not sent a second time.
    	        				return true;    	        				
    	        				
    	        			} else {
    	        				
    	        				sender.sendMessage(s86Logo + ChatColor.RED + "Power '" + third + "' not found in Powers database.");
    	        				
    	        			}
    	        			
    	        		} else {
    	        			
    	        			sender.sendMessage(s86Logo + ChatColor.RED + "Please specify the power to check info on." );
    	        			sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers info power [name]" );
    	        			
    	        		}

    	    		// ----------------- Error ----------------- //
    	    		
    	        	} else {

    	        		sender.sendMessage(s86Logo + ChatColor.RED + "Can only check info on players or powers." );
    	        		sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers info <player|power>" );
    	        		
    	        	}

    	    	} else {

    	    		sender.sendMessage(s86Logo + ChatColor.RED + "You must specify whether to check info on a player or a power." );
    	    		sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers info <player|power> [name]" );
    	    		
    	    	}
    			
    		// ----------------- List args ----------------- //	
    			
    		} else if (first.equalsIgnoreCase("list")) {
    			
    			if (args.length > 1) {

    	    		String second = args[1];

    	    		if (second.equalsIgnoreCase("players")) {
    	    			
    	    			// The last name ends with "." and every other name with ", ": three
    	    			// players give "a, b, c."; with no players only the header with a count of
    	    			// 0 is sent.
    	    			String list = "Players in database (" + playerList.size() + "): ";
    	    			
    	    			for (int i = 0; i < playerList.size(); i++) {

    	    				String div = ChatColor.RESET + ", ";
    	    				if (i == (playerList.size() - 1)) { div = ChatColor.RESET + "."; }

    	    				list = list + ChatColor.GREEN + playerList.get(i) + div;
    	    				
    	    			}
    	    			
    	    			sender.sendMessage(list);
    	    			
    	    		} else if (second.equalsIgnoreCase("powers")) {
    	    			
    	    			String list = "Powers in database (" + powerList.size() + "): ";
    	    			
    	    			for (int i = 0; i < powerList.size(); i++) {

    	    				String div = ChatColor.RESET + ", ";
    	    				if (i == (powerList.size() - 1)) { div = ChatColor.RESET + "."; }
    	    				
    	    				ChatColor color = ChatColor.RESET;
    	    				
    	        			// Each power is coloured by its type; an unknown type keeps the reset
    	        			// colour.
    	        			if (powersDB.getString("powers." + powerList.get(i) + ".type").equalsIgnoreCase("passive")) { color = ChatColor.YELLOW; }
    	        			else if (powersDB.getString("powers." + powerList.get(i) + ".type").equalsIgnoreCase("offense")) { color = ChatColor.RED; }
    	        			else if (powersDB.getString("powers." + powerList.get(i) + ".type").equalsIgnoreCase("defense")) { color = ChatColor.BLUE; }

    	    				list = list + color + powerList.get(i) + div;

    	    			}
    	    			
    	    			sender.sendMessage(list);

    	    		} else {

    	        		sender.sendMessage(s86Logo + ChatColor.RED + "Can only list players or powers." );
    	        		sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers list <players|powers>" );
    	        		
    	        	}
    				
    			} else {
    				
    	    		sender.sendMessage(s86Logo + ChatColor.RED + "You must specify whether to see list of players or powers." );
    	    		sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers list <players|powers>" );
    				
    			}
    			
    		// ----------------- Set args ----------------- //

    		} else if (first.equalsIgnoreCase("set")) {
    			
    			// The set, unset, remove and reload subcommands all require the s86powers.admin
    			// permission.
    			if (sender.hasPermission("s86powers.admin")) {

    				if (args.length > 1) {

    					if (args.length > 2) {

    						String second = args[1];
    						String third = args[2];
    						
    						// Unless the lookup returns exactly the typed name (ignoring case), a
    						// new entry is created under the typed name, so a partial match is
    						// never reused: "set bo fire" adds player "bo" even if "bob" exists.
    						// The new entry is saved before the power is checked, so it stays even
    						// when the power is rejected.
    						String checked = checkForPlayer(second);
    						if (!checked.equalsIgnoreCase(second)) {
    							
    							sender.sendMessage(s86Logo + ChatColor.YELLOW + "Player not found, adding " + second + " to database.");
    							// Depends on the players section that the start of onCommand
    							// creates when it is missing.
    							config.getConfigurationSection("players.").createSection(second);
    							checked = second;
    							plugin.saveConfig();
    							
    						}
    						
    						// The power may be given as a partial name, resolved by the same
    						// first-sorted-match rule.
    						String checkedPower = checkForPower(third);

    						if (!checkedPower.equalsIgnoreCase("N/A")) {
    							
    							String powerType = null;
    							// An optional fourth argument overrides the power's own type. The
    							// slot is stored in lower case, so "Passive" and "passive" are the
    							// same key.
    							if (args.length > 3) { powerType = args[3].toLowerCase(); }
    							else { powerType = powersDB.getString("powers." + checkedPower + ".type"); }
    							
    							// Only the three slot names are accepted, whether they come from
    							// the fourth argument or from the power's type.
    							if (powerType.equalsIgnoreCase("defense") || powerType.equalsIgnoreCase("offense") || powerType.equalsIgnoreCase("passive")) {

    								config.getConfigurationSection("players." + checked + ".").createSection(powerType);
    								// Writes the power key into that slot, replacing any power the
    								// player had there.
    								config.getConfigurationSection("players." + checked + ".").set(powerType, checkedPower);
    								sender.sendMessage(s86Logo + ChatColor.GREEN + "Player " + checked + " now has " + checkedPower + " set as their new " + powerType + " power." );
        							plugin.saveConfig();
        							
    							} else {
    								
    								sender.sendMessage(s86Logo + ChatColor.RED + "Can not set power as type '" + powerType + "'." );
    								
    							}

        					} else {
        						
        						sender.sendMessage(s86Logo + ChatColor.RED + "Power '" + third + "' not found in database."); 
    							
    						}
    						
    					} else {
    						
    						sender.sendMessage(s86Logo + ChatColor.RED + "You must specify a power to set." );
    						sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers set [player] [power]" );
    						
    					}
    					
    				} else {
    					
    					sender.sendMessage(s86Logo + ChatColor.RED + "You must specify a player to set powers." );
    					sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers set [player] [power]" );
    					
    				}
    				
    			} else { sender.sendMessage(s86Logo + ChatColor.RED + "You do not have permission to set powers." ); }

    		// ----------------- Unset args ----------------- //

    		} else if (first.equalsIgnoreCase("unset")) {
    			
    			if (sender.hasPermission("s86powers.admin")) {
    				
    				if (args.length > 1) {
    					
    					if (args.length > 2) {
    						
    						String second = args[1];
    						String third = args[2];

    						String checked = checkForPlayer(second);

    						// Unlike set, unset accepts a partial player name and never creates a
    						// player entry.
    						if (!checked.equalsIgnoreCase("N/A")) {

    							if (third.equalsIgnoreCase("passive") || third.equalsIgnoreCase("offense") || third.equalsIgnoreCase("defense")) {

        							// Setting the path to null deletes the key; lower-casing makes
        							// "Passive" clear the "passive" slot.
        							config.set("players." + checked + "." + third.toLowerCase(), null);
        							sender.sendMessage(s86Logo + ChatColor.GREEN + "Player " + checked + "'s " + third + " power was removed." );
        							plugin.saveConfig();
    								
    							} else {
    								
    								sender.sendMessage(s86Logo + ChatColor.RED + "Power type must be 'passive', 'offense', or 'defense'." );
    								
    							}
    							
    						} else {
    							
    							sender.sendMessage(s86Logo + ChatColor.RED + "Player '" + second + "' not found in database."); 
    							
    						}
    						
    					} else {
    						
    						sender.sendMessage(s86Logo + ChatColor.RED + "You must specify a power type to unset." );
    						sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers unset [player] [passive|offense|defense]" );
    						
    					}
    					
    				} else {
    					
    					sender.sendMessage(s86Logo + ChatColor.RED + "You must specify a player to unset powers." );
    					sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers unset [player] [passive|offense|defense]" );
    					
    				}
    				
    			} else { sender.sendMessage(s86Logo + ChatColor.RED + "You do not have permission to unset powers." ); }

    		// ----------------- Remove args ----------------- //

    		} else if (first.equalsIgnoreCase("remove")) {
    			
    			if (sender.hasPermission("s86powers.admin")) {
    				
    				if (args.length > 1) {
    					
						String second = args[1];

						String checked = checkForPlayer(second);
						if (!checked.equalsIgnoreCase("N/A")) {

							// Deletes the whole player entry with all of its slots. The message
							// repeats the typed name rather than the resolved key, so "remove bo"
							// may delete "bob".
							config.getConfigurationSection("players.").set(checked, null); 
							sender.sendMessage(s86Logo + ChatColor.GREEN + "Player '" + second + "' removed from database."); 
							plugin.saveConfig();

						} else {

							sender.sendMessage(s86Logo + ChatColor.RED + "Player '" + second + "' not found in database."); 

						}
    					
    				} else {
    					
    					sender.sendMessage(s86Logo + ChatColor.RED + "You must specify a player to remove." );
    					sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers remove [player]" );
    					
    				}
    				
    			} else { sender.sendMessage(s86Logo + ChatColor.RED + "You do not have permission to remove players." ); }
    			
    		// ----------------- Reload args ----------------- //
    			
        	} else if (first.equalsIgnoreCase("reload")) {
        		
        		if (sender.hasPermission("s86powers.admin")) {

        			// The plugin is reloaded by disabling and then re-enabling it through its
        			// loader; any exception is reported to the sender and written to standard
        			// error.
        			try {
        				plugin.getPluginLoader().disablePlugin(plugin);
        				plugin.getPluginLoader().enablePlugin(plugin);
        				sender.sendMessage(s86Logo + ChatColor.GREEN + "Reload successful.");
        			} catch (Exception e) {
        				sender.sendMessage(s86Logo + ChatColor.RED + "Error reloading plugin!"); 
        				System.err.println("Error reloading plugin: " + e.getMessage());
        			}

        		} else { sender.sendMessage(s86Logo + ChatColor.RED + "You do not have permission to reload."); }
    			
    		}
    		
    	// ----------------- Else not args ----------------- //
    		
    	} else { 
    		
    		// With no arguments the sender gets the version from the plugin description, and the
    		// admin subcommands appear in the usage line only for holders of the admin permission.
    		sender.sendMessage(s86Logo + "v" + plugin.getDescription().getVersion() + " by pluginmaker");
    		
    		if (sender.hasPermission("s86powers.admin")) { sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers <info|list|set|unset|remove|reload>"); }
    		else { sender.sendMessage(ChatColor.YELLOW + "Usage:" + ChatColor.RESET + " /powers <info|list>"); }
    		
    	}
    	
    	// Closing divider for every path except power info, which sends its own and returns early.
    	sender.sendMessage(bigDiv);
		return true;
    	
    }

}
