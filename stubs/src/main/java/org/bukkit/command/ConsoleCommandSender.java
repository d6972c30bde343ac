// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** The console: it holds every permission, prints what it is sent and keeps it. */
public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new ArrayList<String>();

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(message.replaceAll("\u00a7.", ""));
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public String getName() {
		return "CONSOLE";
	}

	public List<String> getMessages() {
		return messages;
	}
}
