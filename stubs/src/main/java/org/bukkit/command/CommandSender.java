// Stand-in for the Bukkit API: whoever runs a command.
package org.bukkit.command;

import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface CommandSender {
	void sendMessage(String message);

	void sendMessage(String[] messages);

	String getName();

	boolean isOp();

	/**
	 * Bukkit inherits these from Permissible; this stub declares them.
	 */
	boolean hasPermission(String name);

	boolean isPermissionSet(String name);

	PermissionAttachment addAttachment(Plugin plugin);

	PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);

	PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks);
}
