// Stand-in for the Bukkit API: the server console; it prints what it is sent and keeps it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.permissions.PermissibleBase;

public class ConsoleCommandSender extends PermissibleBase implements CommandSender {
	public final List<String> messages = new ArrayList<String>();
	/** Whether messages are also printed, as the example server does. */
	public boolean echo;

	public ConsoleCommandSender() {
		setOp(true);
	}

	public void sendMessage(String message) {
		messages.add(message);
		if (echo) System.out.println(message.replaceAll("\u00a7.", ""));
	}

	public void sendMessage(String[] messages) {
		for (String message : messages) sendMessage(message);
	}

	public String getName() {
		return "CONSOLE";
	}
}
