/*
 * Lists, ten per page, the warps in W_Warps whose owner equals the sender's lowercased name, in
 * answer to /mywarps <page#>. The page argument is checked to be all digits and turned into an
 * offset. A count query then confirms the page exists before the page query runs. Each row is
 * printed with its id, name and owner, plus a private marker when its privacy value isn't "false".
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

public class mywarps implements CommandExecutor {

	//direct public usage
	public warptastic plugin;
	public mywarps (warptastic plugin) {this.plugin = plugin;}

    DBConnection service = DBConnection.getInstance();
	

	public boolean onCommand(CommandSender sender, Command cmd,String label,String[] args) 
	{
	    // Stays null for senders that aren't players, who are turned away: the queries below read
	    // the name through player.
	    Player player = null;
	    if (sender instanceof Player){
	      	player = (Player)sender; }
	    if (player == null) {
	    	sender.sendMessage("This Command can only be run by a player.");
	    	return true;
	    }

		if (args.length == 0)
		{
			sender.sendMessage(ChatColor.RED + "Correct Usage: " + ChatColor.WHITE + "/mywarps <page#>");
			return true;
		}

		//CHECK TO SEE IF ARGS ARE NUMERICAL
		for (char c : args[0].toCharArray()) {
	        	if (!Character.isDigit(c)){ 
	        		sender.sendMessage(ChatColor.RED + "Invalid Page Number: " + ChatColor.WHITE + args[0]);
	        		return true;}   
	    	}

	    int pageSize = 10;
	    int pageNumber = Integer.parseInt(args[0]);
		// Page 1 covers rows 0 to 9 (endat 10, startat 0); page 3 gives endat 30 and startat 20.
		int endat = pageSize * pageNumber;
		int startat = endat - pageSize;
		try
		{
	//get number of warps listed to player and place in warpTotal
	    Connection con = service.getConnection();
	    PreparedStatement countStmt = con.prepareStatement("SELECT COUNT(warpname) AS warpTotal FROM W_Warps WHERE owner=?");
	    countStmt.setString(1, player.getName().toLowerCase());
  		ResultSet rs1 = countStmt.executeQuery();
  		rs1.next();
      	int warpTotal = rs1.getInt("warpTotal");
      	countStmt.close();
	    // With 15 warps, page 2 (startat 10) is shown, but page 3 (startat 20) is refused here.
	    if (warpTotal <= startat)
	    {
	    	//got to the end of the list.
	        sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Page " + ChatColor.WHITE + args[0] + ChatColor.RED + " does not exist");
	        return true;
	    }

	//Get all "my" warps limited from number 'startat'
	    PreparedStatement listStmt = con.prepareStatement("SELECT * FROM W_Warps WHERE owner=? LIMIT 10 OFFSET ?");
	    listStmt.setString(1, player.getName().toLowerCase());
	    listStmt.setInt(2, startat);
	    ResultSet rs = listStmt.executeQuery();

//output

	    sender.sendMessage(ChatColor.GOLD + "["+ChatColor.WHITE+"Your Warps" +ChatColor.GOLD +"]");
	 	// Moves to the first row; the count check above guarantees this page has at least one.
	 	rs.next();
	    for (int i = 0; i < pageSize; i++) {
			String warpname = rs.getString("warpname");
			String owner = rs.getString("owner");
			String id = rs.getString("id");
			String isprivate = rs.getString("privacy");
			if(isprivate.equals("false"))
		  	{
				sender.sendMessage(ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]");
		  	}
		  	else if (!isprivate.equals("false"))
			{
			sender.sendMessage(ChatColor.GOLD + id + ". " + ChatColor.GREEN + warpname + ChatColor.GRAY + "  [" + owner + "]" + ChatColor.RED + " (Priv)");	
			}
		  	// Setting i to pageSize ends the loop early when the page has fewer than ten rows, for
		  	// example the 5 rows on page 2 of 15 warps.
		  	if (!rs.next())
	      	{
	        i=pageSize;
	      	}
		}
		  	
	  sender.sendMessage(ChatColor.GOLD + "--------------------");
	  listStmt.close();
	  return true;
     }
  catch (Exception e){//Catch exception if any
      plugin.log.info("[Warptastic] Error: " + e);
      sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
   }
        return true;
		}
}
