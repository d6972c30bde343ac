// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The loaded worlds, the online players, the commands and the scheduler of the host. */
public class Server {
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public World loadWorld(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public void addPlayer(Player player) {
		players.put(player.getName(), player);
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	/** The player of exactly this name, else the first online whose name starts with it, ignoring case. */
	public Player getPlayer(String name) {
		Player player = getPlayerExact(name);
		if (player != null) {
			return player;
		}
		for (Player online : players.values()) {
			if (online.getName().toLowerCase().startsWith(name.toLowerCase())) {
				return online;
			}
		}
		return null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.computeIfAbsent(name.toLowerCase(), key -> new PluginCommand());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
