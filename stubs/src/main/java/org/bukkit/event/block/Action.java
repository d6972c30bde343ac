// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
