// Stand-in for the Bukkit API: answers permission checks from attachments, then from the
// defaults that the plug-ins declare, then from op.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class PermissibleBase {
	private final List<PermissionAttachment> attachments = new ArrayList<PermissionAttachment>();
	private boolean op;

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isPermissionSet(String name) {
		for (PermissionAttachment attachment : attachments) if (attachment.permissions.containsKey(name.toLowerCase())) return true;
		return false;
	}

	public boolean hasPermission(String name) {
		// The newest attachment that sets the node decides.
		for (int i = attachments.size() - 1; i >= 0; i--) {
			Boolean value = attachments.get(i).permissions.get(name.toLowerCase());
			if (value != null) return value;
		}
		// Unlike Bukkit, only the first plug-in that declares a default for the node decides, and
		// child permissions are never expanded.
		for (Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
			String def = plugin.getDescription().getPermissionDefault(name);
			if (def == null) continue;
			if (def.equalsIgnoreCase("true")) return true;
			if (def.equalsIgnoreCase("false")) return false;
			return def.equalsIgnoreCase("op") == op;
		}
		return op;
	}

	public PermissionAttachment addAttachment(Plugin plugin) {
		PermissionAttachment attachment = new PermissionAttachment(plugin, this);
		attachments.add(attachment);
		return attachment;
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
		PermissionAttachment attachment = addAttachment(plugin);
		attachment.setPermission(name, value);
		return attachment;
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
		final PermissionAttachment attachment = addAttachment(plugin, name, value);
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				attachment.remove();
			}
		}, ticks);
		return attachment;
	}

	public boolean removeAttachment(PermissionAttachment attachment) {
		return attachments.remove(attachment);
	}
}
