/*
 * Handles a player's set-warp command by recording the player's current position as a named row in
 * the W_Warps table, or by flipping the privacy, server or sign flag of a warp that already
 * exists. onCommand reads the argument count and an optional -p, -s or -sign flag and checks
 * permissions. It then calls CheckWarpExists and, on some creation paths, CheckMaxWarps, before
 * calling SetWarpValues to insert or a Toggle method to update. All queries use the connection of
 * the shared DBConnection instance, and database errors are caught and shown to the player as chat
 * messages.
 */
package me.zenlador.warptastic.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class setwarp implements CommandExecutor {
	/**
	 * Plugin handle, used by CheckMaxWarps to ask whether an owner's warp count is under the
	 * limit.
	 */
	public warptastic plugin;

	public setwarp(warptastic warptastic) {
		this.plugin = warptastic;
	}

	/**
	 * Fetched once per command object; every query in the class borrows its connection, and the
	 * methods close only their statements, not the connection.
	 */
	DBConnection service = DBConnection.getInstance();

	/**
	 * Returns true when a row with exactly this warp name exists. On any exception it messages the
	 * sender and still returns true, so every caller treats the name as taken rather than
	 * inserting it.
	 */
	public boolean CheckWarpExists(Player sender, String WarpName) {
		try {
			
			Connection con = service.getConnection();
            PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
            stmt.setString(1, WarpName);

			ResultSet rs1 = stmt.executeQuery();
			// Only the presence of a first row matters; none of its columns are read.
			if (rs1.next()) {
				stmt.close();
				return true;
			}
			stmt.close();
			return false;
		} catch (Exception e) {
			sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			return true;
		}
	}


	// method to check warp limits for the given owner
	public boolean CheckMaxWarps(Player sender, String owner) {
		// Returns true when creation must stop, either because plugin.underLimit rejects the
		// owner's current count or because the query throws. False means the owner may add another
		// warp.
		try {
			Connection con = service.getConnection();
            PreparedStatement stmt = con.prepareStatement("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE owner=?");
            stmt.setString(1, owner);

			ResultSet rs1 = stmt.executeQuery();
			// A COUNT query yields exactly one row, so next() needs no check; an owner with no
			// warps gives 0.
			rs1.next();
			int WarpTotal = rs1.getInt("warpTotal");
			stmt.close();

			// The total passed in is the count before the new warp is inserted, and the same total
			// is echoed in the limit message.
			if (!plugin.underLimit(sender, WarpTotal)) {
				sender.sendMessage(ChatColor.RED + " You have reached your warp limit of " + ChatColor.WHITE + WarpTotal + ChatColor.RED + " warps");
				return true;
			} else
				return false;
		} catch (Exception e) {
			sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			return true;
		}
	}


	// private warp toggle
	public boolean TogglePrivacy(Player player, String warpname) {
		// Reads the row without checking next(), so it relies on callers having already seen
		// CheckWarpExists return true. The owner (compared ignoring case, since owners are stored
		// lowercased), setwarp.other holders and admins may flip the stored privacy string.
		try {
			
			Connection con = service.getConnection();
            PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
            stmt.setString(1, warpname);

			ResultSet rs1 = stmt.executeQuery();
			rs1.next();
			String owner = rs1.getString("owner");
			if (player == null || player.hasPermission("warptastic.setwarp.other") || player.hasPermission("warptastic.admin") || owner.equalsIgnoreCase(player.getName())) {
				// Any stored value other than "false" counts as private and is switched back; e.g.
				// 'false' becomes 'true' and 'true' becomes 'false'.
				if (rs1.getString("privacy").equalsIgnoreCase("false")) {
					PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET privacy='true' WHERE warpname=?");
					update.setString(1, warpname);
					update.executeUpdate();
					update.close();
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to private");
					stmt.close();
					return true;
				} else {
					PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET privacy='false' WHERE warpname=?");
					update.setString(1, warpname);
					update.executeUpdate();
					update.close();
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to public");
					stmt.close();
					return true;
				}
			} else {
				player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " already existscake");
				stmt.close();
				return true;
			}
		} catch (Exception e) {
			player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			return true;
		}
	}
	
	// server warp toggle
		public boolean ToggleServer(Player player, String warpname) {
			// Same read-then-update pattern as TogglePrivacy, but only admins may flip the server
			// flag.
			try {
				
				Connection con = service.getConnection();
	            PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
	            stmt.setString(1, warpname);

				ResultSet rs1 = stmt.executeQuery();
				rs1.next();
				if (player == null || player.hasPermission("warptastic.admin")) {
					if (rs1.getString("server").equalsIgnoreCase("false")) {
						// Promoting to a server warp also writes privacy='false', so the warp is
						// public right after promotion; demoting leaves privacy as it is.
						PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET server='true', privacy='false' WHERE warpname=?");
						update.setString(1, warpname);
						update.executeUpdate();
						update.close();
						player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to Server Warp");
						stmt.close();
						return true;
					} else {
						PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET server='false' WHERE warpname=?");
						update.setString(1, warpname);
						update.executeUpdate();
						update.close();
						player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to User Warp");
						stmt.close();
						return true;
					}
				} else {
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " already exists");
					stmt.close();
					return true;
				}
			} catch (Exception e) {
				player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				return true;
			}
		}
		
		// sign warp toggle
		public boolean ToggleSign(Player player, String warpname) {
			// Requires admin, or makesign together with either ownership or setwarp.other. For
			// example, a makesign holder can toggle a sign on their own warp but needs
			// setwarp.other to toggle one owned by someone else.
			try {
				
				Connection con = service.getConnection();
	            PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
	            stmt.setString(1, warpname);

				ResultSet rs1 = stmt.executeQuery();
				rs1.next();
				String owner = rs1.getString("owner");
				if (player == null || player.hasPermission("warptastic.admin") || (player.hasPermission("warptastic.makesign") && (owner.equalsIgnoreCase(player.getName()) || player.hasPermission("warptastic.setwarp.other")))) {
					if (rs1.getString("sign").equalsIgnoreCase("false")) {
						PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET sign='true' WHERE warpname=?");
						update.setString(1, warpname);
						update.executeUpdate();
						update.close();
						player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to Sign Warp");
						stmt.close();
						return true;
					} else {
						PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET sign='false' WHERE warpname=?");
						update.setString(1, warpname);
						update.executeUpdate();
						update.close();
						player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to User Warp");
						stmt.close();
						return true;
					}
				} else {
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " already exists");
					stmt.close();
					return true;
				}
			} catch (Exception e) {
				player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				return true;
			}
		}

	// database setting method
	public boolean SetWarpValues(String warpname, Player player, String owner, String privacy, String server, int pop, String group, String sign) {
		// Inserts one row whose world, position, pitch and yaw come from the player's current
		// location, while the owner may be a different name. It returns false after messaging the
		// player if anything throws, so callers print their success message only after a completed
		// insert.
		try {
			Connection con = service.getConnection();
			String world = player.getWorld().getName();
			double locX = player.getLocation().getX();
			double locY = player.getLocation().getY();
			double locZ = player.getLocation().getZ();
			// Pitch and yaw are floats on the location and are widened to double for binding.
			double locP = player.getLocation().getPitch();
			double locF = player.getLocation().getYaw();

			// Values are bound by position with no column list, so the 14 placeholders must follow
			// the table's column order exactly; adding or reordering a column in W_Warps breaks
			// this insert.
			PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			statement.setNull(1, Types.INTEGER); // id, numbered by SQLite
			statement.setString(2, warpname);	
			statement.setString(3, world);
			statement.setString(4, owner);
			statement.setDouble(5, locX);
			statement.setDouble(6, locY);
			statement.setDouble(7, locZ);
			statement.setDouble(8, locP);
			statement.setDouble(9, locF);
			statement.setString(10, privacy); // private
			statement.setString(11, server); // server warp
			statement.setInt(12, pop); // popularity
			statement.setString(13, group); // plot group
			statement.setString(14, sign); //Sign Warp / toggle
			statement.executeUpdate();
			statement.close();
		} catch (Exception e) {
			player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			return false;
		}
		return true;
	}

	/**
	 * Branches on the argument count and the first argument, testing the branches in order. Any
	 * other shape, such as no arguments or four, does nothing. It always returns true, so Bukkit
	 * never shows the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		// The console is refused because SetWarpValues needs a player location to store.
		if (player == null) {
			sender.sendMessage("This Command can only be run by a player.");
			return true;
		}

		// One argument creates a public warp named args[0] owned by the sender, e.g. /setwarp
		// home.
		if (args.length == 1) {
			if (!player.hasPermission("warptastic.setwarp.public")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (CheckWarpExists(player,args[0])) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
				return true;
			}
			// Owner names are lowercased here and in every insert, so the owner match in
			// CheckMaxWarps's count query finds them.
			if (!CheckMaxWarps(player,player.getName().toLowerCase())) { // line to check limits
				if (SetWarpValues(args[0], player, player.getName().toLowerCase(), "false", "false", 0, "none", "false"))
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + args[0] + ChatColor.GREEN + " saved");
			}
		} else if (args.length == 2 && args[0].equalsIgnoreCase("-p")) { // new - private warp
			// With -p, an unused name creates a private warp, and an existing name has its privacy
			// toggled instead of being rejected; e.g. running /setwarp -p home twice makes it
			// private, then public.
			if (!player.hasPermission("warptastic.setwarp.private")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (!CheckWarpExists(player,args[1])) {
				// limit code here
				if (!CheckMaxWarps(player,player.getName().toLowerCase())) {
				if (SetWarpValues(args[1], player, player.getName().toLowerCase(), "true", "false", 0, "none", "false"))
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Private Warp " + ChatColor.WHITE + args[1] + ChatColor.GREEN + " saved");
				}
			} else {
				TogglePrivacy(player,args[1]);
			}
		} else if (args.length == 2 && !args[0].equalsIgnoreCase("-p") && !args[0].equalsIgnoreCase("-s") && !args[0].equalsIgnoreCase("-sign")) { // new - warp for other player
			// Two arguments without a recognised flag mean args[0] is the warp name and args[1]
			// the owner, e.g. /setwarp shop alex saves shop for alex. The flag exclusions in the
			// condition keep -s and -sign, tested further down, out of this branch. This path does
			// not call CheckMaxWarps.
			if (!player.hasPermission("warptastic.setwarp.other")) { // permission check
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (CheckWarpExists(player,args[0])) { // check if warp exists
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
				return true;
			}
			if (SetWarpValues(args[0], player, args[1].toLowerCase(), "false", "false", 0, "none", "false"))
				player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + args[0] + ChatColor.GREEN + " saved for " + ChatColor.WHITE + args[1].toLowerCase());
		} else if (args.length == 3 && args[0].equalsIgnoreCase("-p")) { // new private warp for other player
			// Three arguments with -p save args[1] as a private warp owned by args[2], also
			// without a limit check.
			if (!player.hasPermission("warptastic.setwarp.other")) { // permission check
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (CheckWarpExists(player,args[1])) { // check if warp exists
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
				return true;
			}
			if (SetWarpValues(args[1], player, args[2].toLowerCase(), "true", "false", 0, "none", "false"))
				player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Private Warp " + ChatColor.WHITE + args[1] + ChatColor.GREEN + " saved for " + ChatColor.WHITE + args[2]);

		} else if (args.length == 2 && args[0].equalsIgnoreCase("-s")) { // server warp setting
			// -s is admin-only: an unused name becomes a server warp owned by the admin without a
			// limit check, and an existing name has its server flag toggled.
			if (!player.hasPermission("warptastic.admin")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (!CheckWarpExists(player,args[1])) {
				if (SetWarpValues(args[1], player, player.getName().toLowerCase(), "false", "true", 0, "none", "false"))
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Server Warp " + ChatColor.WHITE + args[1] + ChatColor.GREEN + " saved ");
			} else {
				ToggleServer(player,args[1]);
			}
		} else if (args.length == 2 && args[0].equalsIgnoreCase("-sign")) {
			// -sign creates a sign warp counted against the sender's own limit, or toggles the
			// sign flag of an existing warp, where ToggleSign applies its own ownership rules.
			if (!player.hasPermission("warptastic.makesign")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (CheckWarpExists(player,args[1])) {
				ToggleSign(player,args[1]);
			} else {
				// limit code here
				if (!CheckMaxWarps(player,player.getName().toLowerCase())) { // line to check limits
				if (SetWarpValues(args[1], player, player.getName().toLowerCase(), "false", "false", 0, "none", "true"))
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Sign Warp " + ChatColor.WHITE + args[1]
							+ ChatColor.GREEN + " saved");
				}
			}
		} else if (args.length == 3 && args[0].equalsIgnoreCase("-sign")) {
			// Three arguments with -sign need admin, or both makesign and setwarp.other. The limit
			// is checked against the named owner args[2], not against the sender.
			if ((!player.hasPermission("warptastic.makesign") || !player.hasPermission("warptastic.setwarp.other")) && !player.hasPermission("warptastic.admin")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			if (CheckWarpExists(player,args[1])) {
				ToggleSign(player,args[1]);
			} else {
				if (!CheckMaxWarps(player,args[2].toLowerCase())) { // check warp limits
				if (SetWarpValues(args[1], player, args[2].toLowerCase(), "false", "false", 0, "none", "true"))
					player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Sign Warp " + ChatColor.WHITE + args[1] + ChatColor.GREEN + " saved for " + ChatColor.WHITE + args[2]);
				}
			}
		}
		return true;
	}
}
