/*
 * Handles the /clearwarps command, which deletes every W_Warps row whose owner equals the first
 * argument. It first queries for any such row, so it can report that the player has no warps
 * instead of silently deleting nothing. Only then does it check permission and run the DELETE. The
 * connection comes from the DBConnection instance that the plugin class opens in onEnable.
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

public class clearwarps implements CommandExecutor {
  public warptastic plugin;

  public clearwarps(warptastic plugin) {
    this.plugin = plugin;
  }

  DBConnection service = DBConnection.getInstance();

  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    // player stays null for the console and any other non-player sender, and a null player passes
    // the permission check below.
    Player player = null;
    if (sender instanceof Player) {
      player = (Player)sender;
    }

    if (args.length == 0) {
      sender.sendMessage(ChatColor.GRAY + "[Warptastic] " +
          ChatColor.RED + "/clearwarps <playername>");
      return true;
    }
    else {
      try {
        Connection con = service.getConnection();
        PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE owner=?");
        stmt.setString(1, args[0]);
        ResultSet rs = stmt.executeQuery();
        // One row is enough to prove the owner has warps, so the cursor is not walked further.
        if ( rs.next() ) {
          // Allowed for the console, for a player clearing their own name (compared ignoring
          // case), or for a holder of warptastic.admin; e.g. player Steve running /clearwarps
          // steve passes.
          if (player == null || args[0].equalsIgnoreCase(player.getName()) || player.hasPermission("warptastic.admin")) {
            PreparedStatement delStmt = con.prepareStatement("DELETE FROM W_Warps WHERE owner=?");
            delStmt.setString(1, args[0]);
            delStmt.executeUpdate();
            delStmt.close();
            sender.sendMessage(ChatColor.GRAY + "[Warptastic] " +
                ChatColor.GREEN + "Warps for " + args[0] + " cleared.");
            stmt.close();
            return true;
          } else {
            sender.sendMessage(ChatColor.GRAY + "[Warptastic] " +
                ChatColor.RED + "No Permission");
            stmt.close();
            return true;
          }

        }
        else {
          sender.sendMessage(ChatColor.GRAY + "[Warptastic] " +
              ChatColor.RED + "Player " + args[0] + " has no warps");
          stmt.close();
          return true;
        }

      } catch (Exception e) {
        sender.sendMessage(ChatColor.GRAY + "[Warptastic] " +
            ChatColor.RED + "Error: " + ChatColor.WHITE + e);
        return true;
      }
    }
  }
}
