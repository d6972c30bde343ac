/*
 * Handles warp signs. When a player with the make-sign permission writes the configured title on a
 * sign's first line, the title is coloured green and the player's name is added to an owner list
 * saved under a world.x_y_z key in the plugin's warp-sign data. Clicking such a sign later uses
 * that key. A left click removes the entry if the player has the break or admin permission or is
 * listed as an owner; otherwise the break is cancelled. Other interactions record the sign's warp
 * name for the player and run the warp command as that player.
 */
package me.zenlador.warptastic.listeners;

import java.util.List;

import me.zenlador.warptastic.warptastic;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class plistener implements Listener {
	public warptastic plugin;

	/**
	 * The constructor registers the listener with the server, so creating one instance enables
	 * both handlers.
	 */
	public plistener(warptastic plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	
	
	@EventHandler(priority = EventPriority.LOW)
	public boolean onPlayerInteract(PlayerInteractEvent event) {
		if (!event.hasBlock()) {
			return true;
		}

		if (event.getClickedBlock().getType().equals(Material.WALL_SIGN) || event.getClickedBlock().getType().equals(Material.SIGN_POST)) {
			String WarpSignTitle = plugin.getConfig().getString("WarpSignTitle");
			Player player = event.getPlayer();
			String WarpSign, warp = null, loc;
			Location BlockLoc;
			Sign wsign = (Sign) event.getClickedBlock().getState();
			// A sign only counts if its title carries the green prefix added in onSignChange, so a
			// sign with plain title text is ignored.
			if (wsign.getLine(0).equalsIgnoreCase(ChatColor.GREEN + WarpSignTitle)) {
				if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
					BlockLoc = event.getClickedBlock().getLocation();
					// Sign key: world.x_y_z
					loc = BlockLoc.getWorld().getName() + "." + BlockLoc.getBlockX() + "_" + BlockLoc.getBlockY() + "_" + BlockLoc.getBlockZ();
					WarpSign = plugin.getWarpSigns().getString(loc + ".owner");
					if (player.hasPermission("warptastic.breaksign") || player.hasPermission("warptastic.admin")) {
						plugin.getWarpSigns().set(loc, null);
						plugin.saveWarpSigns();
						return true;
					}
					if (WarpSign.contains(player.getName())) {
						plugin.getWarpSigns().set(loc, null);
						plugin.saveWarpSigns();
						return true;
					}
					event.setCancelled(true);
					return true;
				}
				if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					event.setCancelled(true);
				}
				// The warp name is the first non-empty line below the title
				if (!wsign.getLine(1).isEmpty()) {
					warp = wsign.getLine(1);
				} else if (!wsign.getLine(2).isEmpty()) {
					warp = wsign.getLine(2);
				} else if (!wsign.getLine(3).isEmpty()) {
					warp = wsign.getLine(3);
				}
				// A warp name is a single command argument
				if (warp != null) {
					// Only the first word is used, so "  home base " becomes "home".
					warp = warp.trim().split("\\s+")[0];
				}
				// The warp name is stored before the command is dispatched, so the map already
				// holds it while the warp command runs.
				plugin.SignWarpMap.put(player, warp);
				Bukkit.dispatchCommand(player, "warp " + warp);
			}
		}

		return true;
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onSignChange(SignChangeEvent event) {

		String loc;
		Player player = event.getPlayer();
		List<String> PlayerSignsLoc;
		String WarpSignTitle = plugin.getConfig().getString("WarpSignTitle");

		// The title match ignores case, and the first line is rewritten with the green prefix that
		// onPlayerInteract looks for.
		if (event.getLine(0).equalsIgnoreCase(WarpSignTitle) && player.hasPermission("warptastic.makesign")) {
			event.setLine(0, ChatColor.GREEN + WarpSignTitle);
			String playerName = player.getName();
			
			Location BlockLoc = event.getBlock().getLocation();
			loc = BlockLoc.getWorld().getName() + "." + BlockLoc.getBlockX() + "_" + BlockLoc.getBlockY() + "_" + BlockLoc.getBlockZ();

			// Each new sign placed at the same block adds another name instead of replacing the
			// list, so earlier owners stay listed.
			PlayerSignsLoc = plugin.getWarpSigns().getStringList(loc + ".owner");
			PlayerSignsLoc.add(playerName);
			plugin.getWarpSigns().set(loc + ".owner", PlayerSignsLoc);
			plugin.saveWarpSigns();
		}
	}
}
