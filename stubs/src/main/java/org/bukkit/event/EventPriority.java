// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.event;

/** Handlers run from the first priority to the last. */
public enum EventPriority {
	LOW, NORMAL
}
