// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.block;

public class Sign implements BlockState {
	private final String[] lines;

	public Sign(String[] lines) {
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}
}
