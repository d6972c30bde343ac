/*
 * Handles the setwarp command for a player, storing their current world, coordinates, pitch and
 * yaw as a row in the W_Warps table through the shared DBConnection singleton. The argument shape
 * picks one of five forms: a public warp, a private warp, a public or private warp for a named
 * owner, and a server warp. Each form first checks a permission node, then looks the name up in
 * W_Warps. Some forms then refuse, some toggle a flag on the existing row, and otherwise a new row
 * is inserted. Players without the admin or setwarp.other node are held to a count limit decided
 * by the plugin's underLimit.
 */
package me.zenlador.warptastic.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Keeps no per-call state; only the plugin reference and the database service persist between
 * command invocations.
 */
public class setwarp implements CommandExecutor {
	/**
	 * Used only to ask underLimit whether the sender may create another warp.
	 */
	public warptastic plugin;
	public setwarp(warptastic plugin) {
		this.plugin = plugin;
	}
	/**
	 * Field initializers run before the constructor body, so the singleton is fetched once per
	 * executor instance; each branch asks it for a Connection.
	 */
	DBConnection service = DBConnection.getInstance();
	/**
	 * Every path returns true, so Bukkit never prints the command's usage text. Forms: "name", "-p
	 * name", "name owner", "-p name owner", "-s name".
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only a Player has a world and location to save, so console and other senders get a
		// message and stop here.
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		if (player == null) {
			sender.sendMessage("This Command can only be run by a player.");
			return true;
		}
		// Form "name": creates a public warp owned by the sender.
		if (args.length==1) {
			if (player.hasPermission("warptastic.setwarp.public")) {
					String warpname = args[0];
					String world = player.getWorld().getName();
					// Owners are stored lowercased so the COUNT by owner and later owner
					// comparisons match regardless of how the name was typed.
					String owner = player.getName().toLowerCase();
					double locX = player.getLocation().getX();
					double locY = player.getLocation().getY();
					double locZ = player.getLocation().getZ();
					// Pitch and yaw are floats in Bukkit's Location and are widened to double for
					// the REAL-style columns.
					double locP = player.getLocation().getPitch();
					double locF = player.getLocation().getYaw();
					// Flags are stored as the text "true" or "false" and read back with
					// equalsIgnoreCase, not as SQL booleans.
					String privacy = "false";
					String server = "false";
					// Every new warp starts with pop 0 and group "none"; no form sets these
					// otherwise.
					int pop = 0;
					String group = "none";
					try {
						Connection con = service.getConnection();
						Statement stmt = con.createStatement();
						// Any row with this name blocks creation, whoever owns it, so names are
						// unique across all owners.
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, args[0]);
						ResultSet rs1 = find.executeQuery();
		                if(rs1.next()) {
		                	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
		                	find.close();
		                	return true;
		                }
		                else {
		    	    		if(player!=null && !player.hasPermission("warptastic.admin") && !player.hasPermission("warptastic.setwarp.other")) {
		    	    			// COUNT returns exactly one row even when the player owns nothing,
		    	    			// so next() always lands on a value (0 in that case).
		    	    			rs1 = stmt.executeQuery("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE owner='" +owner+ "'");
		    	    			rs1.next();
		    	    			int WarpTotal = rs1.getInt("warpTotal");
		    	    	    	// When underLimit returns false the sender is told and nothing is
		    	    	    	// inserted; admins and holders of setwarp.other skip this check
		    	    	    	// entirely.
		    	    	    	if(!plugin.underLimit(player, WarpTotal)) {
		    	    	    		sender.sendMessage(ChatColor.RED + " You have reached your warp limit of " + ChatColor.WHITE + WarpTotal + ChatColor.RED + " warps");
		    	    	    		stmt.close();
		    	    	    		find.close();
		    	    	    		return true;
		    	    	    	}
		    	    		}
			    	    	stmt.close();
			    	    	find.close();
		    	    	    // No column list is given, so the thirteen placeholders must follow
		    	    	    // the table's column order exactly: id, name, world, owner, x, y, z,
		    	    	    // pitch, yaw, privacy, server, pop, group.
		    	    	    PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
							// Column 1 is bound to SQL NULL of type INTEGER, leaving its value to
							// the table definition.
							statement.setNull(1, Types.INTEGER);
							statement.setString(2, warpname);
							statement.setString(3, world);
							statement.setString(4, owner);
							statement.setDouble(5, locX);
							statement.setDouble(6, locY);
							statement.setDouble(7, locZ);
							statement.setDouble(8, locP);
							statement.setDouble(9, locF);
							statement.setString(10, privacy);
					    	statement.setString(11, server);
							statement.setInt(12, pop);
							statement.setString(13, group);
							statement.executeUpdate();
							statement.close();	
		    	    	    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved");
		    	    		return true;
		    	    	}
				  } catch (Exception e) {
					  // Any exception, SQL or otherwise, is shown to the player as its toString
					  // text and the command still reports handled.
					  player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
					  return true;
				  }
			} else {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
		} else if (args.length==2 && args[0].equalsIgnoreCase("-p")) {
			if (player.hasPermission("warptastic.setwarp.private")) {
					String warpname = args[1];
					try {
						Connection con = service.getConnection();
						Statement stmt = con.createStatement();
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, warpname);
						ResultSet rs1 = find.executeQuery();
		                if(rs1.next()) {
		                	// A row owned by someone else (compared ignoring case) is refused
		                	// unless the sender holds setwarp.other or admin.
		                	if(player!=null && !player.hasPermission("warptastic.setwarp.other") && !player.hasPermission("warptastic.admin") && !rs1.getString("owner").equalsIgnoreCase(sender.getName())) {
		                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " already exists");
		                		return true;
		                	} else {
			                	// Example: "/setwarp -p home" where home is the sender's and
			                	// privacy is "false" passes the owner check and flips it to
			                	// 'true'. A second run flips it back.
			                	if(rs1.getString("privacy").equalsIgnoreCase("false")) {
			                		PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET privacy='true' WHERE warpname=?");
			                		update.setString(1, warpname);
			                		update.executeUpdate();
			                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to private");
			                		update.close();
			                		return true;
			                	} else {
				                	// Turning a private warp public needs the public node as well,
				                	// since the result is the same as a public warp.
				                	if(player.hasPermission("warptastic.setwarp.public")) {
				                		PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET privacy='false' WHERE warpname=?");
				                		update.setString(1, warpname);
				                		update.executeUpdate();
				                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " set to public");
				                		update.close();
				                	} else {
				                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "You do not have permission to set public warps");
				                		return true;
				                	}
			                		return true;
			                	}
		                	}
		                }
		                // Warp doesn't exist, check for limit
		    			if(!player.hasPermission("warptastic.admin") && !player.hasPermission("warptastic.setwarp.other")) {
		    	    		// Reached only when no row matched; the same per-owner COUNT and
		    	    		// underLimit rule as the public form applies to new private warps.
		    	    		rs1 = stmt.executeQuery("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE owner='" +player.getName().toLowerCase()+ "'");
		    	    		rs1.next();
		    	    		int WarpTotal = rs1.getInt("warpTotal");
		    	    		if(!plugin.underLimit(player, WarpTotal)) {
		    	    			sender.sendMessage(ChatColor.RED + " You have reached your warp limit of " + ChatColor.WHITE + WarpTotal + ChatColor.RED + " warps");
		    	    			return true;
		    	    		}
		    	    	}
			    	    // Passing the limit check leaves this try block; saving happens in the
			    	    // next one, which asks the service for a connection again.
			    	    rs1.close();
					  } catch (Exception e) {
						  sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
						  return true;
					  }
					// Warp doesn't exist, save it
					String warpname2 = args[1];
					String world = player.getWorld().getName();
					String owner = player.getName().toLowerCase();
					double locX = player.getLocation().getX();
					double locY = player.getLocation().getY();
					double locZ = player.getLocation().getZ();
					double locP = player.getLocation().getPitch();
					double locF = player.getLocation().getYaw();
					// Private form stores privacy "true"; server stays "false".
					String privacy = "true";
					String server = "false";
					int pop = 0;
					String group = "none";
					try {
						Connection con = service.getConnection();
						// The name is looked up a second time before the insert.
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, args[1]);
						ResultSet rs1 = find.executeQuery();
		                if(rs1.next()) {
		                	if(player==null || player.hasPermission("warptastic.setwarp.other") || player.hasPermission("warptastic.admin") || owner.equalsIgnoreCase(player.getName())) {
		                		if(rs1.getString("privacy").equalsIgnoreCase("false")) {
		                			PreparedStatement update = con.prepareStatement("UPDATE W_Warps WHERE warpname=? SET privacy='true'");
		                			update.setString(1, warpname2);
		                			ResultSet rs2 = update.executeQuery();
		                			sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname2 + ChatColor.RED + " set to private");
		                			rs2.close();
		                			return true;
		                		} else {
		                			PreparedStatement update = con.prepareStatement("UPDATE privacy WHERE warpname=? SET privacy='false'");
		                			update.setString(1, warpname2);
		                			ResultSet rs2 = update.executeQuery();
		                			sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname2 + ChatColor.RED + " set to public");
		                			rs2.close();
		                		}
		                	}
		                	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp " + ChatColor.WHITE + warpname2 + ChatColor.RED + " already exists");
		                	return true;
		                }
			    		rs1.close();
	    	    	    // Same thirteen-column layout as the public insert, differing only in
	    	    	    // privacy.
	    	    	    PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement.setNull(1, Types.INTEGER);
						statement.setString(2, warpname);
						statement.setString(3, world);
						statement.setString(4, owner);
						statement.setDouble(5, locX);
						statement.setDouble(6, locY);
						statement.setDouble(7, locZ);
						statement.setDouble(8, locP);
						statement.setDouble(9, locF);
						statement.setString(10, privacy);
				    	statement.setString(11, server);
						statement.setInt(12, pop);
						statement.setString(13, group);
						statement.executeUpdate();
						statement.close();	
	    	    	    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Private warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved");
	    	    		return true;
			    	} catch (Exception e) {
			    		player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			    		return true;
			    	}
			} else {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
		} else if (args.length==2 && !args[0].equalsIgnoreCase("-p") && !args[0].equalsIgnoreCase("-s")) {
			// Only setwarp.other may create warps for others, and this form applies no count
			// limit.
			if (player.hasPermission("warptastic.setwarp.other")) {
					String warpname = args[0];
					String world = player.getWorld().getName();
					// Lowercased for the same reason as the sender's own name, so the target
					// owner's COUNT includes this warp.
					String owner = args[1].toLowerCase();
					double locX = player.getLocation().getX();
					double locY = player.getLocation().getY();
					double locZ = player.getLocation().getZ();
					double locP = player.getLocation().getPitch();
					double locF = player.getLocation().getYaw();
					String privacy = "false";
					String server = "false";
					int pop = 0;
					String group = "none";
					try {
						Connection con = service.getConnection();
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, args[0]);
						ResultSet rs1 = find.executeQuery();
		                // Unlike the "-p" form, an existing name is never toggled here; it is
		                // simply refused.
		                if(rs1.next()) {
		                	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
		                	return true;
		                }
		    	    	rs1.close();
	    	    	    PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement.setNull(1, Types.INTEGER);
						statement.setString(2, warpname);
						statement.setString(3, world);
						statement.setString(4, owner);
						statement.setDouble(5, locX);
						statement.setDouble(6, locY);
						statement.setDouble(7, locZ);
						statement.setDouble(8, locP);
						statement.setDouble(9, locF);
						statement.setString(10, privacy);
				    	statement.setString(11, server);
						statement.setInt(12, pop);
						statement.setString(13, group);
						statement.executeUpdate();
						statement.close();	
	    	    	    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved for " + ChatColor.WHITE + owner);
	    	    		return true;
			    	} catch (Exception e) {
			    		player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			    		return true;
			    	}
			} else {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
		} else if (args.length==3 && args[0].equalsIgnoreCase("-p")) {
			if (player.hasPermission("warptastic.setwarp.other")) {
					String warpname = args[1];
					String world = player.getWorld().getName();
					// The third argument is the owner; the second is the warp name after the flag.
					String owner = args[2].toLowerCase();
					double locX = player.getLocation().getX();
					double locY = player.getLocation().getY();
					double locZ = player.getLocation().getZ();
					double locP = player.getLocation().getPitch();
					double locF = player.getLocation().getYaw();
					String privacy = "true";
					String server = "false";
					int pop = 0;
					String group = "none";
					try {
						Connection con = service.getConnection();
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, args[1]);
						ResultSet rs1 = find.executeQuery();
		                // Any existing row stops the command, so ownership of an existing warp
		                // cannot be changed through this form.
		                if(rs1.next()) {
		                	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
		                	return true;
		                }
		    	    	rs1.close();
	    	    	    PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement.setNull(1, Types.INTEGER);
						statement.setString(2, warpname);
						statement.setString(3, world);
						statement.setString(4, owner);
						statement.setDouble(5, locX);
						statement.setDouble(6, locY);
						statement.setDouble(7, locZ);
						statement.setDouble(8, locP);
						statement.setDouble(9, locF);
						statement.setString(10, privacy);
				    	statement.setString(11, server);
						statement.setInt(12, pop);
						statement.setString(13, group);
						statement.executeUpdate();
						statement.close();	
	    	    	    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Private warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved for " + ChatColor.WHITE + owner);
	    	    		return true;
			    	} catch (Exception e) {
			    		player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			    		return true;
			    	}
			} else {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
		} else if (args.length==2 && args[0].equalsIgnoreCase("-s")) {
			if (player.hasPermission("warptastic.admin")) {
					String warpname = args[1];
					String world = player.getWorld().getName();
					// Server warps are recorded under the admin who created them.
					String owner = player.getName().toLowerCase();
					double locX = player.getLocation().getX();
					double locY = player.getLocation().getY();
					double locZ = player.getLocation().getZ();
					double locP = player.getLocation().getPitch();
					double locF = player.getLocation().getYaw();
					String privacy = "false";
					String server = "true";
					int pop = 0;
					String group = "none";
					try {
						Connection con = service.getConnection();
						PreparedStatement find = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						find.setString(1, args[1]);
						ResultSet rs1 = find.executeQuery();
		                if(rs1.next()) {
	                		if(player!=null && !player.hasPermission("warptastic.admin")) {
			                	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists");
			                	return true;
	                		} else {
			                	// On an existing warp of any owner, the server flag flips. A value
			                	// of "false" (ignoring case) becomes 'true'; any other value
			                	// becomes 'false'. Privacy is left as it was.
			                	if(rs1.getString("server").equalsIgnoreCase("false")) {
			                		PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET server='true' WHERE warpname=?");
			                		update.setString(1, warpname);
			                		update.executeUpdate();
			                		// Prefix and name colours match the other messages; the
			                		// trailing text is red here rather than green.
			                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " set to server warp");
			                		update.close();
			                		return true;
			                	} else {
			                		PreparedStatement update = con.prepareStatement("UPDATE W_Warps SET server='false' WHERE warpname=?");
			                		update.setString(1, warpname);
			                		update.executeUpdate();
			                		sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.RED + " set to public warp");
			                		update.close();
			                		return true;
			                	}
	                		}
		                }
		    	    	rs1.close();
	    	    	    // New server warps skip the count limit, since only admins reach this
	    	    	    // branch.
	    	    	    PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement.setNull(1, Types.INTEGER);
						statement.setString(2, warpname);
						statement.setString(3, world);
						statement.setString(4, owner);
						statement.setDouble(5, locX);
						statement.setDouble(6, locY);
						statement.setDouble(7, locZ);
						statement.setDouble(8, locP);
						statement.setDouble(9, locF);
						statement.setString(10, privacy);
				    	statement.setString(11, server);
						statement.setInt(12, pop);
						statement.setString(13, group);
						statement.executeUpdate();
						statement.close();	
	    	    	    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Server Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved");
	    	    		return true;
			    	} catch (Exception e) {
			    		player.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
			    		return true;
			    	}
			} else {
				// This no-permission path has no return of its own and ends at the final return
				// below.
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
			}		
		}
	    // Also reached for argument counts no form matches, such as zero or four and more, which
	    // end silently with no message.
	    return true;
	}
}
