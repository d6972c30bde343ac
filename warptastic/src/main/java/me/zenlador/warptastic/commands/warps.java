/*
 * Answers the /warps command by reading rows from the W_Warps table and sending one page of up to
 * ten entries as chat lines. The arguments pick one of four listings: every warp, server warps
 * with -s, every warp ordered by popularity with -pop, or the warps of a named owner. Each listing
 * runs the same steps. It checks that the page argument holds only digits, turns it into a row
 * offset, and counts matching rows to reject pages past the end. It then fetches up to ten rows
 * and filters and tags each one by privacy before sending it.
 */
package me.zenlador.warptastic.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every path through onCommand returns true, so Bukkit never prints the command's own usage text.
 */
public class warps implements CommandExecutor {


	/**
	 * Used only to reach the plugin's logger when a listing throws.
	 */
	public warptastic plugin;

	public warps(warptastic plugin) {

		this.plugin = plugin;
	}
	
	
	
	/**
	 * Fetched once when the executor is built and reused by every invocation; each listing asks it
	 * for a connection.
	 */
	DBConnection service = DBConnection.getInstance();
	
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Stays null for the console or any other non-player sender; every privacy check treats
		// null as allowed to see every warp.
		Player player = null;
		if (sender instanceof Player) {
			 player = (Player) sender;
		}
		
		// With no arguments, only the usage line is sent.
		if(args.length == 0) {
			sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Correct Usage: " + ChatColor.WHITE + "/warps <page#>");
			return true;
		} else if (args.length == 1) {
			// Rejects any character that is not a digit, so a minus sign or letters never reach
			// parseInt.
			for (char c : args[0].toCharArray()) {
			    if (!Character.isDigit(c)) {
			    	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Invalid Page Number: " + ChatColor.WHITE + args[0]);
					return true;		 
			    }
			}
			
			int pageSize = 10;
			int pageNumber = Integer.parseInt(args[0]);
			// Page numbers are one-based: page 3 gives endat 30 and startat 20, so rows 21 to 30
			// are requested.
			int endat=pageSize*pageNumber;
			int startat=endat-pageSize;
			try {
				Connection con = service.getConnection();
				Statement stmt = con.createStatement();
				ResultSet rs1 = stmt.executeQuery("SELECT COUNT(warpname) AS warpTotal FROM W_Warps");
				
				rs1.next();
				// The count decides whether the page exists: with 20 warps, page 3 has startat 20,
				// and 20 <= 20 sends the does-not-exist message.
				if (rs1.getInt("warpTotal") <= startat) {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Page " + ChatColor.WHITE + args[0] + ChatColor.RED + " does not exist");
					stmt.close();
					return true;
				}
				

				// startat is built from a digits-only argument, so only a number is joined into
				// the query text.
				ResultSet rs = stmt.executeQuery("SELECT * FROM W_Warps LIMIT 10 OFFSET " + startat);
				sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + "Public Warps" + ChatColor.GOLD + "]");
				// Moves to the first row before the loop; each pass reads the current row and
				// advances at its end.
				rs.next();
				
				for (int i = 0; i < pageSize; i++) {
					String warpname = rs.getString("warpname");
					String owner = rs.getString("owner");
					String id = rs.getString("id");
					String isprivate = rs.getString("privacy");
					String is_Sign_Only = rs.getString("sign");
					
					String Warp_Listing = ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]";
					
					// The privacy and sign columns are compared as text, and only an exact "true"
					// adds a tag.
					if (isprivate.equals("true")) {
						
						
						// The stored owner is compared with the player's name in lower case, so
						// the match holds only for an owner stored that way.
						if (player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
							
							Warp_Listing += ChatColor.RED + " (Priv)";
							
						}
						
						
					}

					if (is_Sign_Only.equals("true")) {
						
						Warp_Listing += ChatColor.RED + " (Sign Only)";
						
					}

					
					// Private rows hidden from this sender still take one of the ten slots, so a
					// page can show fewer than ten lines.
					if (!isprivate.equals("true") || player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
						sender.sendMessage(Warp_Listing);
					}

					
					// When the cursor runs out, setting i to pageSize ends the loop before another
					// read.
					if (!rs.next()) {
					  i = pageSize; // Nothing left. Probably the last page.
					}
				}
				sender.sendMessage(ChatColor.GOLD + "--------------------");
				stmt.close();
				return true;
				
				
			} catch (Exception e) {
				// Any failure, SQL or otherwise, is logged and echoed to the sender, and the
				// command still returns true.
				plugin.log.info("[Warptastic] Error: " + e);
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				return true;
			}
		} else {
			
			if (args.length == 2 && args[0].equalsIgnoreCase("-s")) {
				
			    for (char c : args[1].toCharArray()) {
			        if (!Character.isDigit(c)) {
			        	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Invalid Page Number: " + ChatColor.WHITE + args[1]);
						return true;		 
				    }
			        
			    }

				
				int pageSize = 10;
				int pageNumber = Integer.parseInt(args[1]);
				int endat=pageSize*pageNumber;
				int startat=endat-pageSize;
				try {
					Connection con = service.getConnection();
					Statement stmt = con.createStatement();
					// Only rows whose server column holds the text "true" are counted and listed
					// here.
					ResultSet rs1 = stmt.executeQuery("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE server='true'");
					
					rs1.next();
					if (rs1.getInt("warpTotal") <= startat) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Page " + ChatColor.WHITE + args[1] + ChatColor.RED + " does not exist");
						stmt.close();
						return true;
					}

					ResultSet rs = stmt.executeQuery("SELECT * FROM W_Warps WHERE server='true' LIMIT 10 OFFSET " + startat);
					sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + "Server Warps" + ChatColor.GOLD + "]");
					rs.next();

					for (int i = 0; i < pageSize; i++) {
						String warpname = rs.getString("warpname");
						String owner = rs.getString("owner");
						String id = rs.getString("id");
						String isprivate = rs.getString("privacy");
						
						// Here privacy is tested against "false" instead of "true", so any value
						// other than "false" is handled as private; this listing shows no
						// sign-only tag.
						if (isprivate.equals("false")) {
							sender.sendMessage(ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]");
						} else if (!isprivate.equals("false")) {
							if (player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
								sender.sendMessage(ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]" + ChatColor.RED + " (Priv)");
							}
						}
						if (!rs.next()) {
						  i = pageSize; // Nothing left. Probably the last page.
						}
					}
					sender.sendMessage(ChatColor.GOLD + "--------------------");
					stmt.close();
					return true;
					
					
				} catch (Exception e) {
					plugin.log.info("[Warptastic] Error: " + e);
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
					return true;
				}
				
			} else if (args.length == 2 && args[0].equalsIgnoreCase("-pop")) {
				
				// Console senders always pass; players need the popularity-list permission or
				// admin.
				if (player == null || player.hasPermission("warptastic.list.pop") || player.hasPermission("warptastic.admin")) {
					
				    for (char c : args[1].toCharArray()) {
				        if (!Character.isDigit(c)) {
				        	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Invalid Page Number: " + ChatColor.WHITE + args[1]);
							return true;		 
					    }
					}
					
					int pageSize = 10;
					int pageNumber = Integer.parseInt(args[1]);
					int endat=pageSize*pageNumber;
					int startat=endat-pageSize;
					
					try {
						Connection con = service.getConnection();
						Statement stmt = con.createStatement();
						// Counts every warp, matching the unfiltered query below, since sorting
						// does not change how many rows exist.
						ResultSet rs1 = stmt.executeQuery("SELECT COUNT(warpname) AS warpTotal FROM W_Warps");
						
						rs1.next();
						if (rs1.getInt("warpTotal") <= startat) {
							sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Page " + ChatColor.WHITE + args[1] + ChatColor.RED + " does not exist");
							stmt.close();
							return true;
						}

						// Highest popularity comes first, and the offset pages through that
						// ordering.
						ResultSet rs = stmt.executeQuery("SELECT * FROM W_Warps ORDER BY popularity DESC LIMIT 10 OFFSET " + startat);
						sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + "Warps by popularity" + ChatColor.GOLD + "]");
						rs.next();
						
						for (int i = 0; i < pageSize; i++) {
							String warpname = rs.getString("warpname");
							String owner = rs.getString("owner");
							String id = rs.getString("id");
							String isprivate = rs.getString("privacy");
							// Shown in aqua between brackets after the owner's name.
							Long popularity = rs.getLong("popularity");
							String is_Sign_Only = rs.getString("sign");
							
							String Warp_Listing = ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]" + ChatColor.WHITE + " (" + ChatColor.AQUA + popularity + ChatColor.WHITE + ")";

							if (isprivate.equals("true")) {
								
								
								if (player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
									
									Warp_Listing += ChatColor.RED + " (Priv)";
									
								}
								
								
							}
							
							if (is_Sign_Only.equals("true")) {
								
								Warp_Listing += ChatColor.RED + " (Sign Only)";
								
							}
							
							if (!isprivate.equals("true") || player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
								sender.sendMessage(Warp_Listing);
							}

							
							if (!rs.next()) {
							  i = pageSize; // Nothing left. Probably the last page.
							}
						}
						sender.sendMessage(ChatColor.GOLD + "--------------------");
						stmt.close();
						return true;
						
						
					} catch (Exception e) {
						plugin.log.info("[Warptastic] Error: " + e);
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
						return true;
					}
												
					
					
					
				}else {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
					return true;
				}
				
			}
			
			
			// Listing another owner's warps: /warps <owner> <page#>
			if ((args.length == 2 && player == null) || (player != null && player.hasPermission("warptastic.list.other"))) {

				
			    for (char c : args[1].toCharArray()) {
			        if (!Character.isDigit(c)) {
			        	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Invalid Page Number: " + ChatColor.WHITE + args[1]);
						return true;		 
				    }
				}
				
				int pageSize = 10;
				int pageNumber = Integer.parseInt(args[1]);
				int endat=pageSize*pageNumber;
				int startat=endat-pageSize;
				String ownertarget = args[0];
				try {
					Connection con = service.getConnection();
					// The owner name is bound as a parameter rather than joined into the SQL text.
					PreparedStatement countStmt = con.prepareStatement("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE owner=?");
					countStmt.setString(1, ownertarget);
					ResultSet rs1 = countStmt.executeQuery();
					
					rs1.next();
					if (rs1.getInt("warpTotal") <= startat) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Page " + ChatColor.WHITE + args[1] + ChatColor.RED + " does not exist");
						countStmt.close();
						return true;
					}
					// The count statement is closed before the row query is prepared on the same
					// connection.
					countStmt.close();

					PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE owner=? LIMIT 10 OFFSET " + startat);
					stmt.setString(1, ownertarget);
					ResultSet rs = stmt.executeQuery();
					// The heading shows the owner name exactly as typed.
					sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + args[0] + "'s Warps" + ChatColor.GOLD + "]");
					rs.next();
					
					for (int i = 0; i < pageSize; i++) {
						String warpname = rs.getString("warpname");
						String owner = rs.getString("owner");
						String id = rs.getString("id");
						String isprivate = rs.getString("privacy");
						String is_Sign_Only = rs.getString("sign");
						
						String Warp_Listing = ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]";

						if (isprivate.equals("true")) {
							
							
							if (player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
								
								Warp_Listing += ChatColor.RED + " (Priv)";
								
							}
							
							
						}
						
						if (is_Sign_Only.equals("true")) {
							
							Warp_Listing += ChatColor.RED + " (Sign Only)";
							
						}
						
						if (!isprivate.equals("true") || player == null || player.hasPermission("warptastic.admin") || player.getName().toLowerCase().equals(owner)) {
							sender.sendMessage(Warp_Listing);
						}
						
						if (!rs.next()) {
						  i = pageSize; // Nothing left. Probably the last page.
						}
					}
					sender.sendMessage(ChatColor.GOLD + "--------------------");
					stmt.close();
					return true;
					
					
				} catch (Exception e) {
					plugin.log.info("[Warptastic] Error: " + e);
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
					return true;
				}
								
			} else {
				// Sent to players lacking the list.other permission and to console senders giving
				// more than two arguments.
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			
			
		}
		
	}
	
	
}
