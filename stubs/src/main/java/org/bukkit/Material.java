// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit;

public enum Material {
	WALL_SIGN, SIGN_POST
}
