/*
 * Shows the stored details of one warp: it looks the warp up by name in W_Warps, copies every
 * field it prints into locals, closes the statement and then decides who may see them. A player
 * needs warptastic.info, warptastic.admin or ownership of the warp, while the console may view any
 * warp. Only the first argument is used; extra arguments are ignored.
 */
package me.zenlador.warptastic.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Bukkit executor for the warpinfo command; it keeps no state between calls beyond the plugin and
 * database handles.
 */
public class warpinfo implements CommandExecutor {
    public warptastic plugin;
    public warpinfo(warptastic plugin) {
        this.plugin = plugin;
    }
    DBConnection service = DBConnection.getInstance();

	/**
	 * Returns true on every path, so usage text from Bukkit is never shown; a missing name gets
	 * its own usage message instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	Player player = null;
        if (sender instanceof Player ) {
            player = (Player) sender;
        }
        if (args.length == 0) 
        	{
            sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "/warpinfo <WarpName>");
            return true;
        	}
        else {
            try {
                Connection con = service.getConnection();          
                // Name goes in as a bound parameter, and only the first matching row is read.
                PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
                stmt.setString(1, args[0]);
                ResultSet rs = stmt.executeQuery();
                //
                // Check if warp exists
                //
                if(!rs.next()) {
                    sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED  + "Warp does not exist");
                    stmt.close();
                    return true;
                	}
                else {            
                    // All fields are copied out before stmt.close, since closing the statement
                    // closes the result set as well.
                    String warpName = rs.getString("warpname"), owner = rs.getString("owner"), worldName = rs.getString("world");
                    double locX = rs.getDouble("x"), locY = rs.getDouble("y"), locZ = rs.getDouble("z");
                    Long pop = rs.getLong("popularity");
                    String privacy = rs.getString("privacy"), sign = rs.getString("sign");
                    stmt.close();
                    //
                    // Permissions
                    //
                    if (!(player == null) && !(player.hasPermission("warptastic.info") || (player.hasPermission("warptastic.admin")) || owner.equalsIgnoreCase(player.getName()))) 
                    	{
                        // The warp's existence is revealed before this check, so a sender without
                        // rights can still learn that the name is taken.
                        sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "No Permission");
                        return true;
                    	}
                    else {
                        sender.sendMessage(ChatColor.GOLD + "[ " + ChatColor.GREEN +  "Warp Info" + ChatColor.GOLD + " ]");
                        sender.sendMessage(ChatColor.BLUE + " Name: " + ChatColor.WHITE + warpName);
                        sender.sendMessage(ChatColor.BLUE + " Owner: " + ChatColor.WHITE + owner);
                        sender.sendMessage(ChatColor.BLUE + " World: " + ChatColor.WHITE + worldName);
                        sender.sendMessage(ChatColor.BLUE + " X: " + ChatColor.WHITE  + locX);
                        sender.sendMessage(ChatColor.BLUE + " Y: " + ChatColor.WHITE  + locY);
                        sender.sendMessage(ChatColor.BLUE + " Z: " + ChatColor.WHITE  + locZ);
                        sender.sendMessage(ChatColor.BLUE + " Popularity: " + ChatColor.WHITE  + pop);
                    	// Any privacy value other than "true", compared case-insensitively, is
                    	// shown as Public, including a null column.
                    	if("true".equalsIgnoreCase(privacy)) {privacy = "Private";} else {privacy = "Public";}
                        sender.sendMessage(ChatColor.BLUE + " Privacy: " + ChatColor.WHITE  + privacy);
                    	// Same mapping for the sign flag: only "true" in any case prints True.
                    	if("true".equalsIgnoreCase(sign)) {sign = "True";} else {sign = "False";}
                        sender.sendMessage(ChatColor.BLUE + " Sign Only: " + ChatColor.WHITE  + sign);
                        return true;
                    }
                }
            } catch (Exception e) { sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e); }
            } // end command warpinfo
		// Reached after an error has been reported by the catch block.
		return true;
    }
}
