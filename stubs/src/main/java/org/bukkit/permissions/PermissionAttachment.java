// Stand-in for the Bukkit API: permissions a plug-in sets on a player or the console.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
	private final Plugin plugin;
	private final PermissibleBase owner;
	final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();

	PermissionAttachment(Plugin plugin, PermissibleBase owner) {
		this.plugin = plugin;
		this.owner = owner;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setPermission(String name, boolean value) {
		permissions.put(name.toLowerCase(), value);
	}

	public boolean remove() {
		return owner.removeAttachment(this);
	}
}
