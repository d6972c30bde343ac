/*
 * Plugin entry point: onEnable writes the default config and WarpSigns.yml to disk, registers the
 * listener and the command executors, opens the database through DBConnection and creates or
 * updates its table, then registers one permission per configured warp limit. The command classes
 * receive this instance and call its helpers. compileLocation turns a W_Warps row into a Location,
 * updatePop writes a warp's popularity, underLimit checks a warp count against the limit nodes,
 * and myGetPlayerName normalises a typed name. onDisable closes the connection.
 */
package me.zenlador.warptastic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.zenlador.warptastic.commands.clearwarps;
import me.zenlador.warptastic.commands.delwarp;
import me.zenlador.warptastic.commands.fixwarps;
import me.zenlador.warptastic.commands.mywarps;
import me.zenlador.warptastic.commands.setwarp;
import me.zenlador.warptastic.commands.warp;
import me.zenlador.warptastic.commands.warpinfo;
import me.zenlador.warptastic.commands.warps;
import me.zenlador.warptastic.listeners.plistener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.FileConfigurationOptions;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class warptastic extends JavaPlugin {

	public Logger log = Logger.getLogger("Minecraft");
	public warptastic plugin = this;
	DBConnection service = DBConnection.getInstance();
	/**
	 * Warp limits read from MaxWarps.LimitNodes in onEnable; underLimit scans them in list order.
	 */
	public List<Integer> nodes = new ArrayList<Integer>();
	public HashMap<Player, String> SignWarpMap = new HashMap<Player, String>();

	// This is the start for the config file saving
	private FileConfiguration WarpSigns = null;
	private File WarpSignsFile = null;

	/**
	 * Reads WarpSigns.yml from the data folder and attaches the copy bundled in the jar as
	 * defaults, so keys missing on disk fall back to the bundled values. The File is resolved once
	 * and reused on later reloads.
	 */
	public void reloadWarpSigns() {
		if (WarpSignsFile == null)
			WarpSignsFile = new File(getDataFolder(), "WarpSigns.yml");
		WarpSigns = YamlConfiguration.loadConfiguration(WarpSignsFile);

		InputStream defConfigStream = this.getResource("WarpSigns.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			WarpSigns.setDefaults(defConfig);
		}
	}

	/**
	 * Loads lazily on first access; later calls return the same object until reloadWarpSigns runs
	 * again.
	 */
	public FileConfiguration getWarpSigns() {
		if (WarpSigns == null) {
			this.reloadWarpSigns();
		}
		return WarpSigns;
	}

	public void saveWarpSigns() {
		// Nothing has been loaded yet, so there is no content to write and no target file.
		if (WarpSigns == null || WarpSignsFile == null) {
			return;
		}
		try {
			WarpSigns.save(WarpSignsFile);
		} catch (IOException ex) {
			Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "Could not save config to " + WarpSignsFile, ex);
		}
	}

	@Override
	public void onEnable() {

		log.info("[" + getDescription().getName() + "] " + getDescription().getVersion() + " enabled.");
		FileConfiguration cfg = getConfig();
		FileConfigurationOptions cfgOptions = cfg.options();
		// copyDefaults makes saveConfig write any default keys absent from config.yml, so a first
		// start produces a complete file.
		cfgOptions.copyDefaults(true);
		cfgOptions.copyHeader(true);
		this.saveConfig();

		// This is for WarpSigns.yml file copying and saving
		FileConfiguration ccfg = getWarpSigns();
		FileConfigurationOptions ccfgOptions = ccfg.options();
		ccfgOptions.copyDefaults(true);
		ccfgOptions.copyHeader(true);
		this.saveWarpSigns();

		new plistener(this);
		getCommand("warp").setExecutor(new warp(this));
		getCommand("setwarp").setExecutor(new setwarp(this));
		getCommand("delwarp").setExecutor(new delwarp(this));
		getCommand("clearwarps").setExecutor(new clearwarps(this));
		getCommand("warps").setExecutor(new warps(this));
		getCommand("warpinfo").setExecutor(new warpinfo(this));
		getCommand("mywarps").setExecutor(new mywarps(this));
		getCommand("fixwarps").setExecutor(new fixwarps(this));

		// Startup the database connection
		try {
			service.setPlugin(this);
			service.setConnection();
			service.createTable();
			service.updateTable();
		} catch (Exception e) {
			log.info("[Warptastic] Error: " + e);
		}

		// Each configured limit becomes a warptastic.limit.<n> permission with default FALSE, so
		// nobody, ops included, has it unless it is granted explicitly.
		List<Integer> lnodes = getConfig().getIntegerList("MaxWarps.LimitNodes");
		for (int i = 0; i < lnodes.size(); i++) {

			Integer nodepart = lnodes.get(i);
			nodes.add(nodepart);
			Permission perm = new Permission("warptastic.limit." + nodepart);
			perm.setDefault(PermissionDefault.FALSE);
			getServer().getPluginManager().addPermission(perm);
		}
	}

	@Override
	public void onDisable() {
		log.info("[" + getDescription().getName() + "] " + getDescription().getVersion() + " disabled.");
		service.closeConnection();
	}

	/**
	 * Tries an exact online name first, then Bukkit's looser getPlayer lookup, and returns the
	 * matched player's real name. If nobody online matches, the input comes back unchanged; e.g.
	 * an offline alex stays alex.
	 */
	public String myGetPlayerName(String name) {
		String pName;
		Player caddPlayer = getServer().getPlayerExact(name);
		if (caddPlayer == null) {
			caddPlayer = getServer().getPlayer(name);
			if (caddPlayer == null) {
				pName = name;
			} else {
				pName = caddPlayer.getName();
			}
		} else {
			pName = caddPlayer.getName();
		}

		return pName;

	}

	/**
	 * Prints one line per command the sender may use. /delwarp is always listed: as deleting any
	 * warp for holders of both warptastic.admin and warptastic.setwarp.other, otherwise as
	 * deleting only the sender's own warps.
	 */
	public void displayeHelp(CommandSender sender) {
		sender.sendMessage(ChatColor.GOLD + "[ " + ChatColor.GREEN + "Warptastic " + this.getDescription().getVersion() + ChatColor.GOLD + " ]");
		if (sender == null || sender.hasPermission("warptastic.warp")) {
			sender.sendMessage(ChatColor.YELLOW + " /warp <warp>" + ChatColor.WHITE + " - Warp to a location");
		}
		if (sender == null || sender.hasPermission("warptastic.warp.other")) {
			sender.sendMessage(ChatColor.YELLOW + " /warp <player> <warp>" + ChatColor.WHITE + " - Warp other user to a location");
		}
		if (sender == null || sender.hasPermission("warptastic.list")) {
			sender.sendMessage(ChatColor.YELLOW + " /warps [-s/-pop/] <Page#>" + ChatColor.WHITE + " - List warps");
		}
		if (sender == null || sender.hasPermission("warptastic.list.other")) {
			sender.sendMessage(ChatColor.YELLOW + " /warps <player> <Page#>" + ChatColor.WHITE + " - List other user's warps");
		}
		if (sender.hasPermission("warptastic.list") && sender != null) {
			sender.sendMessage(ChatColor.YELLOW + " /mywarps <#>" + ChatColor.WHITE + " - List your warps");
		}
		if (sender.hasPermission("warptastic.warp") || sender.hasPermission("warptastic.info") || sender.hasPermission("warptastic.admin")) {
			sender.sendMessage(ChatColor.YELLOW + " /warpinfo <warp>" + ChatColor.WHITE + " - Return warp details");
		}
		if (sender == null || sender.hasPermission("warptastic.setwarp.public") || sender.hasPermission("warptastic.setwarp.private")) {
			sender.sendMessage(ChatColor.YELLOW + " /setwarp [-p/-s/-sign] <warp>" + ChatColor.WHITE + " - Set/Toggle a warp");
		}
		if (sender == null || sender.hasPermission("warptastic.setwarp.other") || sender.hasPermission("warptastic.admin")) {
			sender.sendMessage(ChatColor.YELLOW + " /setwarp [-p/-sign] <warp> <player> " + ChatColor.WHITE + " - Set for other player");
		}
		if (sender.hasPermission("warptastic.admin") && sender.hasPermission("warptastic.setwarp.other")) {
			if (sender == null || sender.hasPermission("warptastic.admin") || sender.hasPermission("warptastic.setwarp.other")) {
				sender.sendMessage(ChatColor.YELLOW + " /delwarp <warp>" + ChatColor.WHITE + " - Delete a warp");
			}
		} else {
			sender.sendMessage(ChatColor.YELLOW + " /delwarp <warp>" + ChatColor.WHITE + " - Delete one of your warps");
		}
		if (sender.hasPermission("warptastic.admin")) {
			sender.sendMessage(ChatColor.YELLOW + " /clearwarps <player>" + ChatColor.WHITE + " - Clear all of a player's warps");
		}
		if (sender == null || sender.hasPermission("warptastic.reload")) {
			sender.sendMessage(ChatColor.YELLOW + " /warp reload" + ChatColor.WHITE + " - Reload config and storage");
		}
		if (sender == null || sender.hasPermission("warptastic.fix")) {
			sender.sendMessage(ChatColor.YELLOW + " /fixwarps" + ChatColor.WHITE + " - Update/Import warp data");
		}
	}

	public void updatePop(String warpName, Long pop) {
		try {
			Connection con = service.getConnection();
			// Popularity is bound as a string built from the Long, and every row with that warp
			// name is updated.
			PreparedStatement stmt = con.prepareStatement("UPDATE W_Warps SET popularity=? WHERE warpname=?");
			stmt.setString(1, String.valueOf(pop));
			stmt.setString(2, warpName);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			plugin.log.info(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
		}
	}

	/**
	 * Expects rs already positioned on a row with world, x, y, z, p and f columns. Location takes
	 * yaw before pitch, so column f becomes yaw and p becomes pitch. An unloaded world name yields
	 * a null world; on an SQLException the error is logged and null is returned.
	 */
	public Location compileLocation(ResultSet rs) {
		try {
			World world = Bukkit.getWorld(rs.getString("world"));
			double x = rs.getDouble("x");
			double y = rs.getDouble("y");
			double z = rs.getDouble("z");
			float p = (float) rs.getDouble("p");
			float f = (float) rs.getDouble("f");

			return new Location(world, x, y, z, f, p);

		} catch (SQLException e) {
			plugin.log.info(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
		}

		return null;

	}

	/**
	 * Admins and holders of warptastic.limit.unlimited always pass. Otherwise the player needs a
	 * held node strictly greater than WarpTotal. With nodes [5, 10] and WarpTotal 5, node 5 fails
	 * the comparison and node 10 passes if the player has warptastic.limit.10.
	 */
	public boolean underLimit(Player player, int WarpTotal) {
		if (player.hasPermission("warptastic.limit.unlimited") || player.hasPermission("warptastic.admin")) {
			return true;
		} else {
			for (Integer nodepart : nodes) {
				if (nodepart > WarpTotal) {
					if (player.hasPermission("warptastic.limit." + nodepart)) {
						return true;
					}
				}
			}
		}
		// No qualifying node was found, which includes the case of an empty nodes list.
		return false;
	}

}
