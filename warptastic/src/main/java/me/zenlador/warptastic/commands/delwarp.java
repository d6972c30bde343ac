/*
 * Handles /delwarp by looking up the warp named in args[0] in W_Warps and then deleting every row
 * with that name. It replies "does not exist" when there is no match. The delete runs when the
 * sender is not a player, is the owner, or has warptastic.setwarp.other; otherwise the sender gets
 * "No Permission". Any exception, including a call with no argument, is sent to the sender as an
 * error. Every path returns true, so Bukkit never shows the usage text.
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

public class delwarp implements CommandExecutor{
	public warptastic plugin;
    public delwarp(warptastic plugin) {
        this.plugin = plugin;
    }
    DBConnection service = DBConnection.getInstance();
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Stays null for console and other non-player senders, which skip the ownership check
		// below.
		Player player = null;
		if (sender instanceof Player) {
		    player = (Player) sender;
		}
        try {
            Connection con = service.getConnection();
            PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
            stmt.setString(1, args[0]);
            ResultSet rs = stmt.executeQuery();
            if(!rs.next()){
            	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp does not exist");
                stmt.close();
                return true;
            }
            // The owner match ignores case, so "Zen" owns a warp stored under "zen".
            if(player == null || rs.getString("owner").equalsIgnoreCase(player.getName()) || player.hasPermission("warptastic.setwarp.other")){
   	            // The lookup statement is closed before the delete statement is prepared.
   	            stmt.close();
   	            PreparedStatement del = con.prepareStatement("DELETE FROM W_Warps WHERE warpname=?");
   	            del.setString(1, args[0]);
   	            del.executeUpdate();
   	            del.close();
   	            	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp Deleted.");
   	                return true;
            }
            sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
            stmt.close();
            return true;
        }catch (Exception e) {
          sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " +ChatColor.WHITE +  e);
          return true;
        }
	}

}
