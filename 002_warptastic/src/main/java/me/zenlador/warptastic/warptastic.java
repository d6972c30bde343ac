/*
 * Plugin entry point that writes the default config to disk on enable, binds the six warp commands
 * to executors that each receive this plugin instance, then opens the database through
 * DBConnection and makes sure the warp table exists. On disable it closes that connection. Command
 * classes call back into it for logging, player-name resolution, help text and popularity updates.
 * setConnection in onEnable must have run before any getConnection call here or in the commands
 * returns a usable connection.
 */
package me.zenlador.warptastic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Logger;

import me.zenlador.warptastic.commands.delwarp;
import me.zenlador.warptastic.commands.fixwarps;
import me.zenlador.warptastic.commands.mywarps;
import me.zenlador.warptastic.commands.setwarp;
import me.zenlador.warptastic.commands.warp;
import me.zenlador.warptastic.commands.warps;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.FileConfigurationOptions;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class warptastic extends JavaPlugin {

	/**
	 * Shared logger that the command classes also write through via plugin.log.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	public warptastic plugin = this;
	/**
	 * Fetched when the plugin object is constructed, before onEnable has called setConnection.
	 */
	DBConnection service = DBConnection.getInstance();

    public void onEnable() {
        // Print startup message
        log.info("[" + getDescription().getName() + "] " + getDescription().getVersion() + " enabled.");

        // Config init
        FileConfiguration cfg = this.getConfig();
        FileConfigurationOptions cfgOptions = cfg.options();
        // copyDefaults merges the bundled default values into the loaded config, and saveConfig
        // then writes the merged result so the file exists on disk.
        cfgOptions.copyDefaults(true);
        cfgOptions.copyHeader(true);
        this.saveConfig();

        // Register commands
        getCommand("warp").setExecutor(new warp(this));
        // Each name must be declared in the plugin description, because getCommand returns null
        // for an undeclared command.
        getCommand("setwarp").setExecutor(new setwarp(this));
        getCommand("delwarp").setExecutor(new delwarp(this));
        getCommand("warps").setExecutor(new warps(this));
        getCommand("mywarps").setExecutor(new mywarps(this));
        getCommand("fixwarps").setExecutor(new fixwarps(this));

        // DB connect
		try {
			// Failures are only logged, so the plugin stays enabled even when no connection or
			// table could be set up.
			service.setConnection();

			// run this every time to make sure it's created
			service.createTable();
		} catch (Exception e) {
			log.info("[Warptastic] Error: " + e);
		}
    }
 
    public void onDisable() {
        log.info("["+getDescription().getName()+"] "+getDescription().getVersion()+" disabled.");
		// Closes the connection that every command obtained through getConnection.
		service.closeConnection();
    }
    
    // Resolve a player's name from an online player, falling back to the given name
    public String myGetPlayerName (String name) {
    	String pName;
    	// An exact match is tried first, then Bukkit's partial-name match. With only "Steve"
    	// online, "Ste" resolves to "Steve", and a name matching nobody online is returned
    	// unchanged.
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
    
    public void displayeHelp(CommandSender sender) {
    	
    	sender.sendMessage(ChatColor.GOLD + "[ " + ChatColor.GREEN + "Warptastic "
    			+ getDescription().getVersion() + ChatColor.GOLD + " ]");
    	
    	// Each help line appears only when the sender holds the permission for that command.
    	if (sender == null || sender.hasPermission("warptastic.warp"))
    		sender.sendMessage(ChatColor.AQUA + " /warp <warp>" + ChatColor.WHITE + " - Warp to a location");
    	if (sender == null || sender.hasPermission("warptastic.warp.other"))
    		sender.sendMessage(ChatColor.AQUA + " /warp <player> <warp>" + ChatColor.WHITE + " - Warp other user to a location");
    	if (sender == null || sender.hasPermission("warptastic.list"))
    		sender.sendMessage(ChatColor.AQUA + " /warps [-s/-pop] <Page#>" + ChatColor.WHITE + " - List warps");
    	if (sender.hasPermission("warptastic.list") && sender != null)
    		sender.sendMessage(ChatColor.AQUA + " /mywarps <#>" + ChatColor.WHITE + " - List your warps");
    	if (sender == null || sender.hasPermission("warptastic.list.other"))
    		sender.sendMessage(ChatColor.AQUA + " /warps <player> <Page#>" + ChatColor.WHITE + " - List other user's warps");
    	if (sender == null || sender.hasPermission("warptastic.setwarp"))
    		sender.sendMessage(ChatColor.AQUA + " /setwarp [-p] <warp>" + ChatColor.WHITE + " - Set a warp");
    	if (sender == null || sender.hasPermission("warptastic.setwarp.other")
    			|| sender.hasPermission("warptastic.admin"))
    		sender.sendMessage(ChatColor.AQUA + " /setwarp [-p] <warp> <player> " + ChatColor.WHITE + " - Set for other player");
    	// The delwarp line is always shown; the all-warps wording needs both admin and
    	// setwarp.other, and holding just one of them gives the own-warps wording.
    	if (sender.hasPermission("warptastic.admin") && sender.hasPermission("warptastic.setwarp.other"))
       		sender.sendMessage(ChatColor.AQUA + " /delwarp <warp>" + ChatColor.WHITE + " - Delete a warp");
    	else
    		sender.sendMessage(ChatColor.AQUA + " /delwarp <warp>" + ChatColor.WHITE + " - Delete one of your warps");
		if (sender == null || sender.hasPermission("warptastic.reload"))
			sender.sendMessage(ChatColor.AQUA + " /warp reload" + ChatColor.WHITE + " - Reload config and storage");
		if (sender == null || sender.hasPermission("warptastic.fix"))
			sender.sendMessage(ChatColor.AQUA + " /fixwarps" + ChatColor.WHITE + " - Update/Import warp data");
    }

	/**
	 * Sets the popularity of every row whose warpname matches. The Long is bound as its decimal
	 * text, and a null pop becomes the text "null".
	 */
	public void updatePop(String warpName, Long pop) {
		try {	    	
	    	Connection con = service.getConnection();
			PreparedStatement stmt = con.prepareStatement("UPDATE W_Warps SET popularity=? WHERE warpname=?");
			stmt.setString(1, String.valueOf(pop));
			stmt.setString(2, warpName);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			plugin.log.info(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE + e);
		}
	}
	
}
