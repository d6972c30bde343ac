// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit;

public enum GameMode {
	SURVIVAL(0);

	private final int value;

	GameMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
