/*
 * Handles the /powers command by reading args[0] as a category (group, player, power, region or
 * reload) and the later args as a target plus options. It reads and writes group and player
 * records in the plugin's main config, and it only reads power definitions from powersDB. The
 * check* methods turn a typed name into a stored key by a case-insensitive exact or substring
 * match over sorted keys, and return "N/A" on a miss. onCommand refreshes the cached key lists on
 * each call and frames its reply with divider lines. It saves the config at the end of every path
 * except the two early permission returns, and passes region changes to plugin.wgExec.
 */
package me.brinotia.S86_Powers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ComExec implements CommandExecutor {
	
	/**
	 * Main plugin config holding the "groups", "players" and "regions" sections; it is taken once
	 * in the constructor, so every later call works on this same object.
	 */
	private FileConfiguration config;
	/**
	 * Power definitions keyed under "powers.<key>" with "type", "name" and "desc" entries; this
	 * class only reads from it.
	 */
	private FileConfiguration powersDB;
	private S86_Powers plugin;
	/**
	 * Printed as the first and last line of every reply so that one command's output stands apart
	 * in chat.
	 */
	private String bigDiv = "-----------------------------------------------------";
	/**
	 * Sorted group keys, set by onCommand and checkForGroup; it stays null until a "groups"
	 * section has been read, which is what the group listing tests.
	 */
	private List<String> groupList;
	/**
	 * Sorted player keys shared by the player listing and the power profile's user scan; it starts
	 * empty so both work before any "players" section is read.
	 */
	private List<String> playerList = new ArrayList<String>();
	/**
	 * Sorted power keys, rebuilt from powersDB on each command and each checkForPower call.
	 */
	private List<String> powerList;
	/**
	 * Chat prefix put before status and error messages.
	 */
	private String s86Logo = ChatColor.WHITE + "["+ ChatColor.AQUA +"S86 Powers"+ ChatColor.WHITE +"] ";
	
	/**
	 * Caches the plugin's config and powersDB field, so the plugin must have loaded powersDB
	 * before it builds this executor.
	 */
	public ComExec(S86_Powers plugin) {
		this.plugin = plugin;
		this.config = plugin.getConfig();
		this.powersDB = plugin.powersDB;
	}
	
	/**
	 * Same matching rule as checkForPower, applied to group keys, except that a key equal to the
	 * name ignoring case wins. The sort is case-sensitive String order, so with "Zed" and "alpha"
	 * both matching, "Zed" comes first. A real key named "N/A" could not be told apart from no
	 * match.
	 */
	public String checkForGroup(String name) {
		if (config.contains("players.")) {
			groupList = new ArrayList<String>(config.getConfigurationSection("groups.").getKeys(false));
			Collections.sort(groupList);
			// The exact pass matters because of the sort: with keys "Alan" and "al" and the name
			// "al", the substring loop alone would return "Alan", which sorts first, while this
			// pass returns "al".
			for (String key : groupList) if (key.equalsIgnoreCase(name)) return key;
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).equalsIgnoreCase(name) || groupList.get(i).toLowerCase().contains(name.toLowerCase())) {
					return groupList.get(i);
				}
			}
			return "N/A";
		} else return "N/A";
	}
	
	/**
	 * Same matching rule as checkForGroup, applied to player keys, and returns "N/A" when nothing
	 * matches.
	 */
	public String checkForPlayer(String name) {
		if (config.contains("players.")) {
			// This also replaces the shared playerList that onCommand had already filled, using
			// the same key set.
			playerList = new ArrayList<String>(config.getConfigurationSection("players.").getKeys(false));
			Collections.sort(playerList);
			// With stored keys "Jo" and "john" and the name "jo", this returns "Jo"; without a
			// case-insensitive exact hit, the first sorted key containing the name is used
			// instead.
			for (String key : playerList) if (key.equalsIgnoreCase(name)) return key;
			for (int i = 0; i < playerList.size(); i++) {
				if (playerList.get(i).equalsIgnoreCase(name) || playerList.get(i).toLowerCase().contains(name.toLowerCase())) {
					return playerList.get(i);
				}
			}
			return "N/A";
		} else return "N/A";
	}
	
	/**
	 * Resolves a typed power name to a key under "powers." in powersDB, and needs that section to
	 * exist. There is no exact-match pass, so the first sorted key containing the name wins even
	 * when another key equals it: with "Fireball" and "fire" stored, the name "fire" returns
	 * "Fireball", since uppercase sorts before lowercase.
	 */
	public String checkForPower(String name) {
		powerList = new ArrayList<String>(powersDB.getConfigurationSection("powers.").getKeys(false));
		Collections.sort(powerList);
		for (int i = 0; i < powerList.size(); i++) {
			if (powerList.get(i).equalsIgnoreCase(name) || powerList.get(i).toLowerCase().contains(name.toLowerCase())) {
				return powerList.get(i);
			}
		}
		return "N/A";
	}
	
	/**
	 * Finds a player's group only from the groups' "members" lists, compared without case, and not
	 * from players.<name>.group. The first group in section key order that lists the player is
	 * returned, otherwise "N/A"; the add and remove options use this to allow one group per
	 * player.
	 */
	public String getPlayerGroup(String player) {
		if (config.contains("groups")) {
			for (String group : config.getConfigurationSection("groups.").getKeys(false)) {
				if (config.getStringList("groups."+ group +".members") != null) {
					for (String member : config.getStringList("groups."+ group +".members")) {
						if (member.equalsIgnoreCase(player)) return group;
					}
				}
			}
			return "N/A";
		} else return "N/A";
	}
	
	/**
	 * Always returns true, so Bukkit never prints the command's usage text; every error is
	 * reported with its own message instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Creating an empty section when it is missing lets the later getConfigurationSection
		// calls on these paths return a section, not null.
		if (config.contains("groups")) {
			groupList = new ArrayList<String>(config.getConfigurationSection("groups.").getKeys(false));
			Collections.sort(groupList);
		} else config.createSection("groups");
		
		if (config.contains("players")) {
			playerList = new ArrayList<String>(config.getConfigurationSection("players.").getKeys(false));
			Collections.sort(playerList);
		} else config.createSection("players");
		
		// powersDB must have a "powers" section, because the power lookups and the power listing
		// all read this list.
		powerList = new ArrayList<String>(powersDB.getConfigurationSection("powers.").getKeys(false));
		Collections.sort(powerList);
		
		// The matching closing divider is sent after all branches; the early returns below send it
		// themselves.
		sender.sendMessage(bigDiv);
		if (args.length > 0) {
			String category = args[0];
			// Category checks are separate if blocks, but since the aliases differ, at most one
			// runs; an unknown category only prints the two dividers.
			if (category.equalsIgnoreCase("gr") || category.equalsIgnoreCase("group")) {
				if (args.length > 1) {
					String groupName = args[1];
					// A partial name resolves to an existing group, so "adm" selects "admins" if
					// that is the first sorted key containing it; only a full miss creates a group
					// under the typed name.
					String target = checkForGroup(groupName);
					if (target.equalsIgnoreCase("N/A")) {
						if (sender.hasPermission("s86powers.group.create")) {
							sender.sendMessage(s86Logo + ChatColor.YELLOW +"Group '"+ groupName +"' not found in database, creating new group.");
							// The new empty section exists only in memory until saveConfig runs at
							// the end of onCommand.
							config.createSection("groups."+ groupName);
							target = groupName;
						} else {
							sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ groupName +"' not found in database.");
							sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to create groups.");
							sender.sendMessage(bigDiv);
							// Returning here skips the closing divider and saveConfig, so the
							// divider is sent first.
							return true;
						}
					}
					if (args.length > 2) {
						String groupOption = args[2];
						if (groupOption.equalsIgnoreCase("-a") || groupOption.equalsIgnoreCase("-add") || groupOption.equalsIgnoreCase("-r") || groupOption.equalsIgnoreCase("-remove")) {
							// Either manage permission passes this gate; the next check limits
							// holders of only the self permission to the group that getPlayerGroup
							// finds for the sender's own name.
							if (sender.hasPermission("s86powers.group.manage.other") || sender.hasPermission("s86powers.group.manage.self")) {
								if (args.length > 3) {
									if (sender.hasPermission("s86powers.group.manage.other") || target.equalsIgnoreCase(getPlayerGroup(sender.getName()))) {
										String memberName = args[3];
										if (groupOption.equalsIgnoreCase("-a") || groupOption.equalsIgnoreCase("-add")) {
											// A player already listed in any group is refused, so
											// a player can be in only one group at a time.
											if (getPlayerGroup(memberName).equalsIgnoreCase("N/A")) {
												// Both sides of the link are written: the player's
												// record gets the group name, and the name is
												// appended to the group's members list. The name is
												// stored exactly as typed, without a checkForPlayer
												// lookup.
												config.createSection("players."+ memberName +".group");
												config.set("players."+ memberName +".group", target);
												if (config.contains("groups."+ target +"members")) config.createSection("groups."+ target +".members");
												List<String> memberList = config.getStringList("groups."+ target +".members");
												memberList.add(memberName);
												config.set("groups."+ target +".members", memberList);
												sender.sendMessage(s86Logo + ChatColor.GREEN +"Player '"+ memberName +"' added to group '"+ target +"' successfully.");
											} else sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ memberName +"' is already in a group.");
										} else if (groupOption.equalsIgnoreCase("-r") || groupOption.equalsIgnoreCase("-remove")) {
											// Removal needs the player's found group to equal the
											// target group.
											if (!getPlayerGroup(memberName).equalsIgnoreCase("N/A") && getPlayerGroup(memberName).equalsIgnoreCase(target)) {
												List<String> memberList = config.getStringList("groups."+ target +".members");
												int index = 0;
												// The check above means the member is in this list,
												// so the loop leaves index at the last entry that
												// matches ignoring case.
												for (int i = 0; i < memberList.size(); i++) if (memberList.get(i).equalsIgnoreCase(memberName)) index = i;
												memberList.remove(index);
												config.set("groups."+ target +".members", memberList);
												// Only the group link is cleared; any power slots
												// under players.<name> remain.
												config.set("players."+ memberName +".group", null);
												sender.sendMessage(s86Logo + ChatColor.GREEN +"Player '"+ memberName +"' removed from group '"+ target +"' successfully.");
											} else sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ memberName +"' is not in group '"+ target +"'.");
										}
									} else sender.sendMessage(s86Logo +ChatColor.RED+"You do not have permission to add/remove players in a group other than your own.");
								} else sender.sendMessage(s86Logo + ChatColor.RED +"You must specify a player to add or remove from the group.");
							} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to add players to groups.");
						} else if (groupOption.equalsIgnoreCase("-d") || groupOption.equalsIgnoreCase("-delete")) {
							// Deleting a group needs the admin permission and drops the whole
							// group section, including its members list and power slots.
							if (sender.hasPermission("s86powers.admin")) {
								config.set("groups."+ target, null);
								sender.sendMessage(s86Logo + ChatColor.GREEN +"Group '"+ target +"' removed successfully.");
							} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to remove groups.");
						} else {
							// Any third argument that is not a flag is taken as a power name and
							// resolved by the same fuzzy lookup.
							String groupArg = groupOption;
							String power = checkForPower(groupArg);
							if (power.equalsIgnoreCase("N/A")) {
								sender.sendMessage(s86Logo + ChatColor.RED +"Power '"+ groupArg +"' not found in power database.");
							} else {
								// The power's own type, which the coloring code treats as defense,
								// offense or passive, is the default slot key for storing it in
								// the group.
								String powerType = powersDB.getString("powers."+ power +".type");
								if (args.length > 3) {
									String groupDetail = args[3];
									if (groupDetail.equalsIgnoreCase("-o") || groupDetail.equalsIgnoreCase("-override")) {
										if (sender.hasPermission("s86powers.admin")) {
											boolean hasPower = false;
											// A power may sit in a group only once, so every slot
											// is checked for the same resolved key before anything
											// is written.
											for (String data : config.getConfigurationSection("groups."+ target +".").getKeys(false)) {
												if (config.getString("groups."+ target +"."+ data).equalsIgnoreCase(power)) {
													sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ target +"' already has "+ power +" set.");
													hasPower = true;
													break;
												}
											}
											if (!hasPower) {
												// When the plain type slot is taken, override does
												// not replace it but looks for a numbered slot of
												// the same type.
												if (config.getConfigurationSection("groups."+ target +".").getKeys(false).contains(powerType)) {
													sender.sendMessage(s86Logo + ChatColor.YELLOW +"Attempting override...");
													// Use the first free numbered slot (type1 .. type9) for the same power type
													for (int i = 1; i < 10; i++) {
														String newPType = powerType + i;
														if (!config.getConfigurationSection("groups."+ target +".").getKeys(false).contains(newPType)) {
															config.createSection("groups."+ target +"."+ newPType);
															config.set("groups."+ target +"."+ newPType, power);
															sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to group '"+ target +"' successfully.");
															// This fires only after slot 9 is also taken: with
															// "offense" and "offense1" already set, a new
															// offense power goes to "offense2", but with
															// "offense1" to "offense9" all set, it is refused
															// here.
															break;
														} else if (i >= 9) sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ target +"' has too many powers of that type.");
													}
												} else {
													// The type slot is free, so the power goes there
													// with no numbered suffix.
													config.createSection("groups."+ target +"."+ powerType);
													config.set("groups."+ target +"."+ powerType, power);
													sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to group '"+ target +"' successfully.");
												}
											}
										} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to override powers.");
									} else if (groupDetail.equalsIgnoreCase("-u") || groupDetail.equalsIgnoreCase("-unset")) {
										// Unset uses the set permissions, and a holder of only the
										// self permission may change just the group they belong
										// to.
										if (sender.hasPermission("s86powers.group.set.other") || sender.hasPermission("s86powers.group.set.self")) {
											if (sender.hasPermission("s86powers.group.set.other") || getPlayerGroup(sender.getName()).equalsIgnoreCase(target)) {
												boolean hasPower = false;
												// There is no break, so every slot holding this
												// power is cleared, for example both "passive" and
												// "passive1".
												for (String data : config.getConfigurationSection("groups."+ target +".").getKeys(false)) {
													if (config.getString("groups."+ target +"."+ data).equalsIgnoreCase(power)) {
														config.set("groups."+ target +"."+ data, null);
														sender.sendMessage(s86Logo + ChatColor.GREEN +power+" removed from group '"+ target +"' successfully.");
														hasPower = true;
													}
												}
												if (!hasPower) sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ target +"' does not have "+ power +" set.");
											} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to unset powers in other groups.");
										} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to unset group powers.");
									} else if (groupDetail.equalsIgnoreCase("defense") || groupDetail.equalsIgnoreCase("offense") || groupDetail.equalsIgnoreCase("passive")) {
										if (sender.hasPermission("s86powers.group.set.other") || sender.hasPermission("s86powers.group.set.self")) {
											if (sender.hasPermission("s86powers.group.set.other") || getPlayerGroup(sender.getName()).equalsIgnoreCase(target)) {
												boolean hasPower = false;
												for (String data : config.getConfigurationSection("groups."+ target +".").getKeys(false)) {
													if (config.getString("groups."+ target +"."+ data).equalsIgnoreCase(power)) {
														sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ target +"' already has "+ power +" set.");
														hasPower = true;
														break;
													}
												}
												if (!hasPower) {
													// The slot key is written as typed, so "Offense" and
													// "offense" would be separate keys in the section.
													config.createSection("groups."+ target +"."+ groupDetail);
													config.set("groups."+ target +"."+ groupDetail, power);
													sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to group '"+ target +"' successfully.");
												}
											} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set powers in other groups.");
										} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set group powers.");
									} else sender.sendMessage(s86Logo + ChatColor.RED +"Invalid argument: '"+ groupDetail +"'.");
								} else {
									// With no fourth argument the power goes into its own type
									// slot, replacing whatever power that slot held.
									if (sender.hasPermission("s86powers.group.set.other") || sender.hasPermission("s86powers.group.set.self")) {
										if (sender.hasPermission("s86powers.group.set.other") || getPlayerGroup(sender.getName()).equalsIgnoreCase(target)) {
											boolean hasPower = false;
											for (String data : config.getConfigurationSection("groups."+ target +".").getKeys(false)) {
												if (config.getString("groups."+ target +"."+ data).equalsIgnoreCase(power)) {
													sender.sendMessage(s86Logo + ChatColor.RED +"Group '"+ target +"' already has "+ power +" set.");
													hasPower = true;
													break;
												}
											}
											if (!hasPower) {
												config.createSection("groups."+ target +"."+ powerType);
												config.set("groups."+ target +"."+ powerType, power);
												sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to group '"+ target +"' successfully.");
											}
										} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set powers in other groups.");
									} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set group powers.");
								}
							}
						}
					} else {
						sender.sendMessage("Group profile: "+ ChatColor.GREEN + target);
						String gPowerList = "Powers: ";
						// Each key other than "members" is treated as a power slot. Values that no
						// longer resolve through checkForPower are left out, so powers removed
						// from powersDB do not show.
						if (!config.getConfigurationSection("groups."+ target).getKeys(false).isEmpty()) {
							for (String powerCat : config.getConfigurationSection("groups."+ target).getKeys(false)) {
								if (!powerCat.equalsIgnoreCase("members")) {
									String power = config.getString("groups."+ target +"."+ powerCat);
									if (!checkForPower(power).equalsIgnoreCase("N/A")) {
										String powerType = powersDB.getString("powers."+ power +".type");
										ChatColor powerCol = null;
										if (powerType.equalsIgnoreCase("defense")) powerCol = ChatColor.BLUE;
										else if (powerType.equalsIgnoreCase("offense")) powerCol = ChatColor.RED;
										else if (powerType.equalsIgnoreCase("passive")) powerCol = ChatColor.YELLOW;
										// A separator is added only once the text has grown past
										// its starting prefix, so the first power has no leading
										// comma.
										if (!gPowerList.equalsIgnoreCase("Powers: ")) gPowerList += ChatColor.RESET+", ";
										gPowerList += powerCol + power;
									}
								}
							}
						} else gPowerList += "None.";
						sender.sendMessage(gPowerList);
						String gMemberList = "Members: ";
						// Members are shown in stored order, each colored green and separated by
						// commas.
						if (config.getStringList("groups."+ target +".members") != null && !config.getStringList("groups."+ target +".members").isEmpty()) {
							for (String member : config.getStringList("groups."+ target +".members")) {
								if (!gMemberList.equalsIgnoreCase("Members: ")) gMemberList += ChatColor.RESET+", ";
								gMemberList += ChatColor.GREEN + member;
							}
						} else gMemberList += "None.";
						sender.sendMessage(gMemberList);
					}
				} else {
					String list;
					// An existing but empty section gives "Groups in database (0): " with nothing
					// after it.
					if (groupList != null) {
						list = "Groups in database ("+ groupList.size() +"): ";
						for (int i = 0; i < groupList.size(); i++) {
							String div = ChatColor.RESET+", ";
							// The last entry ends with a period instead of a comma; for example
							// "a, b, c." for three groups.
							if (i == groupList.size() - 1) div = ChatColor.RESET+".";
							list = list + ChatColor.GREEN + groupList.get(i) + div;
						}
					} else list = "No groups in database.";
					sender.sendMessage(list);
				}
			}
			if (category.equalsIgnoreCase("pl") || category.equalsIgnoreCase("player")) {
				if (args.length > 1) {
					String playerName = args[1];
					String target = checkForPlayer(playerName);
					// Unlike groups, a fuzzy hit counts as not found unless it equals the typed
					// name ignoring case. For "jo" with only "john" stored, a new "jo" record is
					// created rather than editing john.
					if (target.equalsIgnoreCase("N/A") || !target.equalsIgnoreCase(playerName)) {
						if (sender.hasPermission("s86powers.player.add")) {
							sender.sendMessage(s86Logo + ChatColor.YELLOW +"Player '"+ playerName +"' not found in database, adding to database.");
							config.createSection("players."+ playerName);
							target = playerName;
						} else {
							sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ playerName +"' not found in database.");
							sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to add players.");
							sender.sendMessage(bigDiv);
							// Same early exit as for groups: the closing divider is sent here and
							// saveConfig is skipped.
							return true;
						}
					}
					if (args.length > 2) {
						String playerOption = args[2];
						// Here "-r" deletes the player's whole record, as "-d" does; for groups
						// "-r" instead removes a member.
						if (playerOption.equalsIgnoreCase("-d") || playerOption.equalsIgnoreCase("-delete") || playerOption.equalsIgnoreCase("-r") || playerOption.equalsIgnoreCase("-remove")) {
							if (sender.hasPermission("s86powers.admin")) {
								config.set("players."+ target, null);
								sender.sendMessage(s86Logo + ChatColor.GREEN +"Player '"+ target +"' deleted successfully.");
							} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to delete players.");
						} else {
							if (sender.hasPermission("s86powers.player.set.other") || sender.hasPermission("s86powers.player.set.self")) {
								// Self-setting is allowed only when the resolved target equals the
								// sender's name ignoring case.
								if (sender.hasPermission("s86powers.player.set.other") || target.equalsIgnoreCase(sender.getName())) {
									String playerArg = playerOption;
									String power = checkForPower(playerArg);
									if (power.equalsIgnoreCase("N/A")) {
										sender.sendMessage(s86Logo + ChatColor.RED +"Power '"+ playerArg +"' not found in power database.");
									} else {
										String powerType = powersDB.getString("powers."+ power +".type");
										if (args.length > 3) {
											String playerDetail = args[3];
											if (playerDetail.equalsIgnoreCase("-o") || playerDetail.equalsIgnoreCase("-override")) {
												if (sender.hasPermission("s86powers.admin")) {
													boolean hasPower = false;
													// Every slot of the player is compared with the
													// resolved power, so the same power is never stored
													// twice.
													for (String data : config.getConfigurationSection("players."+ target +".").getKeys(false)) {
														if (config.getString("players."+ target +"."+ data).equalsIgnoreCase(power)) {
															sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ target +"' already has "+ power +" set.");
															hasPower = true;
															break;
														}
													}
													if (!hasPower) {
														// Same numbered-slot scheme as the group override:
														// the first free slot from type1 to type9 is used.
														if (config.getConfigurationSection("players."+ target +".").getKeys(false).contains(powerType)) {
															sender.sendMessage(s86Logo + ChatColor.YELLOW +"Attempting override...");
															// Use the first free numbered slot (type1 .. type9) for the same power type
															for (int i = 1; i < 10; i++) {
																String newPType = powerType + i;
																if (!config.getConfigurationSection("players."+ target +".").getKeys(false).contains(newPType)) {
																	config.createSection("players."+ target +"."+ newPType);
																	config.set("players."+ target +"."+ newPType, power);
																	sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to player '"+ target +"' successfully.");
																	break;
																} else if (i >= 9) sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ target +"' has too many powers of that type.");
															}
														} else {
															config.createSection("players."+ target +"."+ powerType);
															config.set("players."+ target +"."+ powerType, power);
															sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to player '"+ target +"' successfully.");
														}
													}
												} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to override powers.");
											} else if (playerDetail.equalsIgnoreCase("-u") || playerDetail.equalsIgnoreCase("-unset")) {
												if (sender.hasPermission("s86powers.player.set.other") || sender.hasPermission("s86powers.player.set.self")) {
													if (sender.hasPermission("s86powers.player.set.other") || target.equalsIgnoreCase(sender.getName())) {
														boolean hasPower = false;
														// All slots holding the power are cleared, since the
														// loop does not stop at the first hit.
														for (String data : config.getConfigurationSection("players."+ target +".").getKeys(false)) {
															if (config.getString("players."+ target +"."+ data).equalsIgnoreCase(power)) {
																config.set("players."+ target +"."+ data, null);
																sender.sendMessage(s86Logo + ChatColor.GREEN +power+" removed from player '"+ target +"' successfully.");
																hasPower = true;
															}
														}
														if (!hasPower) sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ target +"' does not have "+ power +" set.");
													} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to unset other players' powers.");
												} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to unset player powers.");
											} else if (playerDetail.equalsIgnoreCase("-t") || playerDetail.equalsIgnoreCase("-time")) {
												if (sender.hasPermission("s86powers.admin")) {
													if (args.length > 4) {
														String durationArg = args[4];
														// The duration text is turned into server ticks by
														// plugin.check; at 20 ticks per second, 1200 ticks
														// is one minute.
														int time = plugin.check.getTicks(durationArg);
														@SuppressWarnings("deprecation")
														Player player = Bukkit.getServer().getPlayer(target);
														if (player != null) {
															// Grants "s86powers.use.<power in lowercase>" set to
															// true and removed after the given ticks; for
															// "Fireball" that is s86powers.use.fireball.
															player.addAttachment(plugin, "s86powers.use."+ power.toLowerCase(), true, time);
															sender.sendMessage(s86Logo + ChatColor.GREEN +"Activated "+ power +" for player '"+ target +"' for "+ time +" ticks");
														} else sender.sendMessage(s86Logo + ChatColor.RED +"Unable to apply temporary power to player '"+ target +"'. Player name must be accurate and player must be online.");
													} else sender.sendMessage(s86Logo + ChatColor.RED +"You must specify a duration for temporary powers.");
												} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set temporary powers.");
											} else if (playerDetail.equalsIgnoreCase("defense") || playerDetail.equalsIgnoreCase("offense") || playerDetail.equalsIgnoreCase("passive")) {
												if (sender.hasPermission("s86powers.player.set.other") || sender.hasPermission("s86powers.player.set.self")) {
													if (sender.hasPermission("s86powers.player.set.other") || target.equalsIgnoreCase(sender.getName())) {
														boolean hasPower = false;
														for (String data : config.getConfigurationSection("players."+ target +".").getKeys(false)) {
															if (config.getString("players."+ target +"."+ data).equalsIgnoreCase(power)) {
																sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ target +"' already has "+ power +" set.");
																hasPower = true;
																break;
															}
														}
														if (!hasPower) {
															config.createSection("players."+ target +"."+ playerDetail);
															config.set("players."+ target +"."+ playerDetail, power);
															sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to player '"+ target +"' successfully.");
														}
													} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set other players' powers.");
												} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set player powers.");
											} else sender.sendMessage(s86Logo + ChatColor.RED +"Invalid argument: '"+ playerDetail +"'.");
										} else {
											// With no fourth argument the power is stored under
											// its own type slot.
											if (sender.hasPermission("s86powers.player.set.other") || sender.hasPermission("s86powers.player.set.self")) {
												if (sender.hasPermission("s86powers.player.set.other") || target.equalsIgnoreCase(sender.getName())) {
													boolean hasPower = false;
													for (String data : config.getConfigurationSection("players."+ target +".").getKeys(false)) {
														if (config.getString("players."+ target +"."+ data).equalsIgnoreCase(power)) {
															sender.sendMessage(s86Logo + ChatColor.RED +"Player '"+ target +"' already has "+ power +" set.");
															hasPower = true;
															break;
														}
													}
													if (!hasPower) {
														config.createSection("players."+ target +"."+ powerType);
														config.set("players."+ target +"."+ powerType, power);
														sender.sendMessage(s86Logo + ChatColor.GREEN +power+" assigned to player '"+ target +"' successfully.");
													}
												} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set other players' powers.");
											} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set player powers.");
										}
									}
								} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set other players' powers.");
							} else sender.sendMessage(s86Logo + ChatColor.RED +"You don't have permission to set player powers.");
						}
					} else {
						sender.sendMessage("Player profile: "+ ChatColor.GREEN + target);
						String pPowerList = "Powers: ";
						if (!config.getConfigurationSection("players."+ target).getKeys(false).isEmpty()) {
							for (String powerCat : config.getConfigurationSection("players."+ target).getKeys(false)) {
								// The "group" key holds the group link, not a power, so it is
								// skipped when listing powers.
								if (!powerCat.equalsIgnoreCase("group")) {
									String power = config.getString("players."+ target +"."+ powerCat);
									if (!checkForPower(power).equalsIgnoreCase("N/A")) {
										String powerType = powersDB.getString("powers."+ power +".type");
										ChatColor powerCol = null;
										if (powerType.equalsIgnoreCase("defense")) powerCol = ChatColor.BLUE;
										else if (powerType.equalsIgnoreCase("offense")) powerCol = ChatColor.RED;
										else if (powerType.equalsIgnoreCase("passive")) powerCol = ChatColor.YELLOW;
										// The comma goes in only after the first listed power,
										// found by comparing with the starting prefix.
										if (!pPowerList.equalsIgnoreCase("Powers: ")) pPowerList += ChatColor.RESET+", ";
										pPowerList += powerCol + power;
									}
								}
							}
						} else pPowerList += "None.";
						sender.sendMessage(pPowerList);
					}
				} else {
					// Uses the playerList refreshed at the top of onCommand; with no players it
					// shows the count 0 and no names.
					String list = "Players in database ("+ playerList.size() +"): ";
					for (int i = 0; i < playerList.size(); i++) {
						String div = ChatColor.RESET+", ";
						if (i == playerList.size() - 1) div = ChatColor.RESET+".";
						list = list + ChatColor.GREEN + playerList.get(i) + div;
					}
					sender.sendMessage(list);
				}
			}
			if (category.equalsIgnoreCase("pw") || category.equalsIgnoreCase("power")) {
				if (args.length > 1) {
					String powerArg = args[1];
					String target = checkForPower(powerArg);
					// The lookup is fuzzy, so "fire" may show the profile of "Fireball".
					if (!target.equalsIgnoreCase("N/A")) {
						ChatColor color = ChatColor.RESET;
						String powerType = null;
						// The type sets both the color and the label used for the profile header
						// and the Type line.
						if (powersDB.getString("powers."+ target +".type").equalsIgnoreCase("passive")) {
							color = ChatColor.YELLOW;
							powerType = "Passive";
						} else if (powersDB.getString("powers."+ target +".type").equalsIgnoreCase("offense")) {
							color = ChatColor.RED;
							powerType = "Offense";
						} else if (powersDB.getString("powers."+ target +".type").equalsIgnoreCase("defense")) {
							color = ChatColor.BLUE;
							powerType = "Defense";
						}
						sender.sendMessage("Power profile: "+color+target);
						String powerName = powersDB.getString("powers."+ target +".name");
						sender.sendMessage(ChatColor.UNDERLINE+"Name:"+ChatColor.RESET+" "+ powerName);
						sender.sendMessage(ChatColor.UNDERLINE+"Type:"+ChatColor.RESET+" "+ color + powerType);
						String powerDesc = powersDB.getString("powers."+ target +".desc");
						sender.sendMessage(ChatColor.UNDERLINE+"Desciption:"+ChatColor.RESET+" "+ powerDesc);
						String userList = ChatColor.UNDERLINE+"Users:"+ChatColor.RESET+" ";
						boolean hasUsers = false;
						// Users are found only by scanning each player's own slots; powers held
						// through a group are not counted here.
						for (int i = 0; i < playerList.size(); i++) {
							for (String powerType2 : config.getConfigurationSection("players."+ playerList.get(i)).getKeys(false)) {
								if (!powerType2.equalsIgnoreCase("group")) {
									// The stored slot value is compared with the resolved key
									// ignoring case.
									if (config.getString("players."+ playerList.get(i) +"."+ powerType2).equalsIgnoreCase(target)) {
										String div = ChatColor.RESET+", ";
										// The first user found gets no leading separator.
										if (!hasUsers) div = "";
										userList = userList + div + ChatColor.GREEN + playerList.get(i);
										hasUsers = true;
									}
								}
							}
						}
						// The line always ends with a reset and a period, whether users were found
						// or not.
						if (!hasUsers) userList += "None";
						userList += ChatColor.RESET+".";
						sender.sendMessage(userList);
					} else sender.sendMessage(ChatColor.RED +"Power '"+ powerArg +"' not found in power database.");
				} else {
					String list = "Powers in database ("+ powerList.size() +"): ";
					ChatColor color;
					for (int i = 0; i < powerList.size(); i++) {
						String div = ChatColor.RESET+", ";
						if (i == powerList.size() -1) div = ChatColor.RESET+".";
						// A power is listed only when plugin.pConfig has a "-lock" entry for it
						// set to false; a missing entry hides it. The count in the header is still
						// the size of powerList.
						if (plugin.pConfig.contains("powers."+ powerList.get(i) +".-lock") && !plugin.pConfig.getBoolean("powers."+ powerList.get(i) +".-lock")) {
							color = ChatColor.RESET;
							if (powersDB.getString("powers."+ powerList.get(i) +".type").equalsIgnoreCase("passive")) color = ChatColor.YELLOW;
							else if (powersDB.getString("powers."+ powerList.get(i) +".type").equalsIgnoreCase("offense")) color = ChatColor.RED;
							else if (powersDB.getString("powers."+ powerList.get(i) +".type").equalsIgnoreCase("defense")) color = ChatColor.BLUE;
							list = list + color + powerList.get(i) + div;
						}
					}
					sender.sendMessage(list);
				}
			}
			if (category.equalsIgnoreCase("reg") || category.equalsIgnoreCase("region")) {
				// Every region action needs WorldGuard, found through plugin.getWorldGuard().
				if (plugin.getWorldGuard() != null) {
					if (args.length > 1) {
						// Either region permission passes here; the sender is handed to wgExec
						// with each region.
						if (sender.hasPermission("s86powers.region.other") || sender.hasPermission("s86powers.region.self")) {
							String regionAction = args[1];
							if (regionAction.equalsIgnoreCase("-a") || regionAction.equalsIgnoreCase("-add") || regionAction.equalsIgnoreCase("-r") || regionAction.equalsIgnoreCase("-remove")) {
								if (args.length > 2) {
									String regionArg = args[2];
									World world = null;
									// A "world:id" argument is split at the first colon, so
									// "world_nether:spawn" means world "world_nether" and region
									// "spawn". Without a colon the sender's current world is used,
									// which the console does not have.
									if (regionArg.contains(":")) {
										int colIndex = regionArg.indexOf(":");
										world = Bukkit.getServer().getWorld(regionArg.substring(0, colIndex));
									} else if (sender instanceof Player) world = ((Player) sender).getWorld();
									if (world != null) {
										// The region manager can be null for a world with no
										// region data, which is reported below.
										RegionManager rm = plugin.getWorldGuard().getRegionManager(world);
										if (rm != null) {
											ProtectedRegion region;
											if (regionArg.contains(":")) {
												int colIndex = regionArg.indexOf(":");
												region = rm.getRegion(regionArg.substring(colIndex + 1));
											} else region = rm.getRegion(regionArg);
											if (region != null) {
												if (regionAction.equalsIgnoreCase("-a") || regionAction.equalsIgnoreCase("-add")) plugin.wgExec.addRegion(sender, world, region);
												else if (regionAction.equalsIgnoreCase("-r") || regionAction.equalsIgnoreCase("-remove")) plugin.wgExec.removeRegion(sender, world, region);
											} else sender.sendMessage(s86Logo + ChatColor.RED +"You must specify or occupy a valid region to add or remove it.");
										} else sender.sendMessage(s86Logo + ChatColor.RED +"Specified/occupied world has no regions.");
									} else sender.sendMessage(s86Logo + ChatColor.RED +"Specified/occupied world is invalid.");
								} else {
									// With no region argument, every region at the player's
									// location is used, including regions that overlap, and each
									// one is passed to wgExec on its own.
									if (sender instanceof Player) {
										RegionManager rm = plugin.getWorldGuard().getRegionManager(((Player) sender).getWorld());
										if (rm != null) {
											ApplicableRegionSet set = rm.getApplicableRegions(((Player) sender).getLocation());
											if (set.size() > 0) {
												for (ProtectedRegion region : set) {
													if (regionAction.equalsIgnoreCase("-a") || regionAction.equalsIgnoreCase("-add")) plugin.wgExec.addRegion(sender, ((Player) sender).getWorld(), region);
													else if (regionAction.equalsIgnoreCase("-r") || regionAction.equalsIgnoreCase("-remove")) plugin.wgExec.removeRegion(sender, ((Player) sender).getWorld(), region);
												}
											} else sender.sendMessage(s86Logo + ChatColor.RED +"No region at your location.");
										} else sender.sendMessage(s86Logo + ChatColor.RED +"Specified/occupied world has no regions.");
									} else sender.sendMessage(s86Logo + ChatColor.RED +"You must specify the world and region to add or remove.");
								}
							} else sender.sendMessage(s86Logo + ChatColor.RED +"Invalid argument: '"+ regionAction +"'.");
						} else sender.sendMessage(s86Logo + ChatColor.RED +"You do not have permission to manage neutral regions.");
					} else {
						// Lists the config entries at regions.<world>.<region>, starting each
						// world on a new line; region names are joined with ", ".
						String regList = "Regions in list: ";
						if (config.contains("regions.")) {
							if (!config.getConfigurationSection("regions.").getKeys(false).isEmpty()) {
								for (String world : config.getConfigurationSection("regions.").getKeys(false)) {
									regList += "\n" + ChatColor.GREEN + world +": "+ ChatColor.RESET;
									if (!config.getConfigurationSection("regions."+ world +".").getKeys(false).isEmpty()) {
										for (String region : config.getConfigurationSection("regions."+ world +".").getKeys(false)) regList += region +", ";
									} else regList += "None.";
								}
							} else regList += ChatColor.RED +"None"+ ChatColor.RESET +".";
						} else regList += ChatColor.RED +"None"+ ChatColor.RESET +".";
						// Splitting on the newline sends each world as a separate chat message.
						sender.sendMessage(regList.split("\n"));
					}
				} else sender.sendMessage(s86Logo + ChatColor.RED +"WorldGuard not found. Unable to manage neutral regions.");
			}
			if (category.equalsIgnoreCase("rel") || category.equalsIgnoreCase("reload")) {
				if (sender.hasPermission("s86powers.admin")) {
					try {
						// The plugin is disabled and then enabled again through its loader. A
						// failure is reported to the sender, with its message written to standard
						// error.
						plugin.getPluginLoader().disablePlugin(plugin);
						plugin.getPluginLoader().enablePlugin(plugin);
						sender.sendMessage(s86Logo + ChatColor.GREEN +"Reload successful.");
					} catch (Exception e) {
						sender.sendMessage(s86Logo + ChatColor.RED +"Error reloading plugin!");
						System.err.println("Error reloading plugin: "+ e.getMessage());
					}
				} else sender.sendMessage(s86Logo + ChatColor.RED +"You do not have permission to reload.");
			}
		} else {
			// The help text is shown when no arguments are given; each command line appears only
			// if the sender holds the permission that command checks.
			sender.sendMessage(s86Logo + "v"+ plugin.getDescription().getVersion() +" by exampledev");
			sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers"+ ChatColor.RESET +" - Displays command help.");
			sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player"+ ChatColor.RESET +" - Lists players in player database.");
			sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player>"+ ChatColor.RESET +" - Gives info on <player>.");
			if (sender.hasPermission("s86powers.admin")) sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> -d"+ ChatColor.RESET +" - Deletes <player> from player database.");
			if (sender.hasPermission("s86powers.player.set.other") || sender.hasPermission("s86powers.player.set.self")) {
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> <power>"+ ChatColor.RESET +" - Assigns <power> to <player>.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> <power> -u"+ ChatColor.RESET +" - Removes <power> from <player>.");
				if (sender.hasPermission("s86powers.admin")) {
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> <power> -t <time>"+ ChatColor.RESET +" - Temporarily assigns <power> to <player> for duration <time>.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> <power> -o"+ ChatColor.RESET +" - Adds <power> to <player> even if same type already exists.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers player <player> <power> <type>"+ ChatColor.RESET +" - Assigns <power> to <player> using power type <type>.");
				}
			}
			sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group"+ ChatColor.RESET +" - Lists groups in group database.");
			sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group>"+ ChatColor.RESET +" - Gives info on <group>.");
			if (sender.hasPermission("s86powers.admin")) sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> -d"+ ChatColor.RESET +" - Deletes <group> from group database.");
			if (sender.hasPermission("s86powers.group.manage.other") || sender.hasPermission("s86powers.group.manage.self")) {
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> -a <player>"+ ChatColor.RESET +" - Adds <player> to <group>.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> -r <player>"+ ChatColor.RESET +" - Removes <player> from <group>.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> <power>"+ ChatColor.RESET +" - Assigns <power> to <group>.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> <power> -u"+ ChatColor.RESET +" - Removes <power> from <group>.");
				if (sender.hasPermission("s86powers.admin")) {
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> <power> -o"+ ChatColor.RESET +" - Adds <power> to <group> even if same type already exists.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers group <group> <power> <type>"+ ChatColor.RESET +" - Assigns <power> to <group> using power type <type>.");
				}
			}
			// Region commands appear only when WorldGuard is present, which matches the check in
			// the region branch.
			if (plugin.getWorldGuard() != null) {
				sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region"+ ChatColor.RESET +" - Lists regions in region database.");
				if (sender.hasPermission("s86powers.region.other") || sender.hasPermission("s86powers.region.self")) {
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -a"+ ChatColor.RESET +" - Adds currently occupied region to region database.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -a <id>"+ ChatColor.RESET +" - Adds region with <id> to region database.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -a <world>:<id>"+ ChatColor.RESET +" - Adds region in <world> with <id> to region database.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -r"+ ChatColor.RESET +" - Removes currently occupied region from region database.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -r <id>"+ ChatColor.RESET +" - Removes region with <id> from region database.");
					sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers region -r <world>:<id>"+ ChatColor.RESET +" - Removes region in <world> with <id> from region database.");
				}
			}
			if (sender.hasPermission("s86powers.admin")) sender.sendMessage(ChatColor.LIGHT_PURPLE +"/powers reload"+ ChatColor.RESET +" - Attempts to reload the S86 Powers plugin.");
		}
		// Closes the reply; every path that reaches here, read-only queries included, then writes
		// the config to disk.
		sender.sendMessage(bigDiv);
		plugin.saveConfig();
		return true;
	}

}
