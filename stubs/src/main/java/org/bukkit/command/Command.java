// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.command;

public class Command {
}
