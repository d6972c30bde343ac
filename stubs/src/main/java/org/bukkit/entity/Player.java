// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An online player: the host grants its permissions; what it is sent is printed and kept. */
public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final List<PotionEffect> effects = new ArrayList<PotionEffect>();
	private final List<String> messages = new ArrayList<String>();
	private Location location;
	private boolean allowFlight, flying;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	public List<String> getMessages() {
		return messages;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	/**
	 * Only nodes granted through addPermission count here, while Bukkit also grants by a
	 * permission's default and by operator status.
	 */
	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
		if (!allowFlight) {
			flying = false;
		}
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		// No check here, while Bukkit throws when flight is not allowed.
		this.flying = flying;
	}

	public boolean addPotionEffect(PotionEffect effect) {
		return effects.add(effect);
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.removeIf(effect -> effect.getType() == type);
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.stream().anyMatch(effect -> effect.getType() == type);
	}

	public GameMode getGameMode() {
		// Always survival here, whatever the player's actual mode.
		return GameMode.SURVIVAL;
	}
}
