/*
 * Bukkit plugin main class: on enable it writes default values into config.yml and WarpSigns.yml,
 * registers the event listener and six command executors, prepares the database through
 * DBConnection, and registers one permission per configured warp limit. It also holds helpers the
 * command classes call through their plugin field: resolving player names, printing help, updating
 * popularity, building a Location from a warp row, and checking warp limits. The nodes list is
 * filled only in onEnable and read by underLimit, so limit checks depend on onEnable having run.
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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.zenlador.warptastic.commands.delwarp;
import me.zenlador.warptastic.commands.fixwarps;
import me.zenlador.warptastic.commands.mywarps;
import me.zenlador.warptastic.commands.setwarp;
import me.zenlador.warptastic.commands.warp;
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

public class warptastic extends JavaPlugin{
	
    public Logger log = Logger.getLogger("Minecraft");
	public warptastic plugin = this;
	/**
	 * Obtained through getInstance, as delwarp also does; onEnable gives it the plugin and opens
	 * the connection, and onDisable closes it.
	 */
	DBConnection service = DBConnection.getInstance();
	
	/**
	 * Limit numbers from MaxWarps.LimitNodes, in config order; each N has a matching
	 * warptastic.limit.N permission.
	 */
	public List<Integer> nodes = new ArrayList<Integer>();
	
	private FileConfiguration WarpSigns = null;
	private File WarpSignsFile = null;
	/**
	 * Builds the file path once in the plugin data folder, reloads it from disk, and attaches the
	 * WarpSigns.yml bundled in the jar as defaults when the jar has one.
	 */
	public void reloadWarpSigns() {
	    if (WarpSignsFile == null)
	    	WarpSignsFile = new File(getDataFolder(), "WarpSigns.yml");
	    WarpSigns = YamlConfiguration.loadConfiguration(WarpSignsFile);
	    InputStream defConfigStream = getResource("WarpSigns.yml");
	    if (defConfigStream != null) {
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        WarpSigns.setDefaults(defConfig);
	    }
	}
	/**
	 * Loads lazily, so the first call reads the file and later calls return the same object.
	 */
	public FileConfiguration getWarpSigns() {
	    if (WarpSigns == null)
	        reloadWarpSigns();
	    return WarpSigns;
	}
	/**
	 * Does nothing if the file was never loaded; a failed write is logged rather than thrown.
	 */
	public void saveWarpSigns() {
	    if (WarpSigns == null || WarpSignsFile == null) {
	        return;
	    }
	    try {
	        WarpSigns.save(WarpSignsFile);
	    } catch (IOException ex) {
	        Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "Could not save config to " + WarpSignsFile, ex);
	    }
	}	

	public void onEnable(){  
		log.info("[" + getDescription().getName() + "] " +  getDescription().getVersion() + " enabled.");
		
		//Create config. values
	    final FileConfiguration cfg = getConfig();
	    final FileConfigurationOptions cfgOptions = cfg.options();
	    // copyDefaults makes saveConfig write the bundled default keys into config.yml, so missing
	    // entries appear on disk.
	    cfgOptions.copyDefaults(true);
	    cfgOptions.copyHeader(true);
	    saveConfig();

		//Create config. values
	    final FileConfiguration ccfg = getWarpSigns();
	    final FileConfigurationOptions ccfgOptions = ccfg.options();
	    ccfgOptions.copyDefaults(true);
	    ccfgOptions.copyHeader(true);
	    // getWarpSigns above has already loaded the file, so the null guard in saveWarpSigns
	    // passes and the defaults are written.
	    saveWarpSigns();
	    
	    new plistener(this); //Register events
	    
	    //Register commands
	    getCommand("warp").setExecutor(new warp(this));
	    getCommand("setwarp").setExecutor(new setwarp(this));
	    getCommand("delwarp").setExecutor(new delwarp(this));
	    getCommand("warps").setExecutor(new warps(this));
	    getCommand("mywarps").setExecutor(new mywarps(this));
	    getCommand("fixwarps").setExecutor(new fixwarps(this));
	    
      	//Open database connection and create table
        try {
        	// The plugin must be set before setConnection runs; any failure is only logged, so the
        	// plugin stays enabled even without a working database.
        	service.setPlugin(this);
			service.setConnection();
			service.createTable();
		} catch (Exception e) {
			log.info(("[Warptastic] Error: ") + e);
		}
        
	    //Variables to register limit nodes
	    List<Integer> lnodes = getConfig().getIntegerList("MaxWarps.LimitNodes");
	    
	    //Register limit nodes
	    for (int i = 0; i < lnodes.size(); i++){
	    	
	    	//Get node number (ex "54" from "warptastic.limit.54")
	    	Integer nodepart = lnodes.get(i);
	    	
	    	//Add node number to array for later use
	    	nodes.add(nodepart);
	    	
	    	//Create permission node
	    	Permission perm = new Permission("warptastic.limit." + nodepart);
			
			//Default value
			perm.setDefault(PermissionDefault.FALSE);
			
			//Register node to bukkit
			getServer().getPluginManager().addPermission(perm);
	    }
	}
	
	public void onDisable(){
        log.info("[" + getDescription().getName() + "] " + getDescription().getVersion() + " disabled.");
        service.closeConnection();
	}

	//Get player name
    public String myGetPlayerName(String name){
    	
    	//Try get exact player name from string (if online)
        Player caddPlayer = this.getServer().getPlayerExact(name);
        
        // Starts as the input, so a name matching no online player is returned unchanged.
        String pName = name;
        if(caddPlayer == null){
        	
        	//Fall back to a non-exact name match among online players
        	caddPlayer = getServer().getPlayer(name); 
        	
        	// For example, "zen" with no exact match but an online "Zenlador" returns "Zenlador";
        	// with nobody matching, it returns "zen".
        	if(caddPlayer == null){
        		pName = name;
        	}else{
        		pName = caddPlayer.getName();
        	}
        }else{
        	
        	//Get player name exact 
        	pName = caddPlayer.getName();
        }
        return pName;
    }
	
	//Display help
    public void displayeHelp(CommandSender sender){
        // Each usage line appears only if the sender holds the matching permission.
        sender.sendMessage(ChatColor.GOLD + "[ " + ChatColor.GREEN 
        	    + "Warptastic " + this.getDescription().getVersion() + ChatColor.GOLD + " ]");
        if(sender == null || sender.hasPermission("warptastic.warp"))
        	sender.sendMessage(ChatColor.AQUA + " /warp <warp>" + ChatColor.WHITE + " - Warp to a location");
        if(sender == null || sender.hasPermission("warptastic.warp.other"))
        	sender.sendMessage(ChatColor.AQUA + " /warp <player> <warp>" + ChatColor.WHITE + " - Warp other user to a location");
        if(sender == null || sender.hasPermission("warptastic.list"))
        	sender.sendMessage(ChatColor.AQUA + " /warps [-s/-pop] <Page#>" + ChatColor.WHITE + " - List warps");
        if(sender.hasPermission("warptastic.list") && sender != null)
        	sender.sendMessage(ChatColor.AQUA + " /mywarps <#>" + ChatColor.WHITE + " - List your warps");
        if(sender == null || sender.hasPermission("warptastic.list.other"))
        	sender.sendMessage(ChatColor.AQUA + " /warps <player> <Page#>" + ChatColor.WHITE + " - List other user's warps");
        if(sender == null || sender.hasPermission("warptastic.setwarp.public") || sender.hasPermission("warptastic.setwarp.private"))
        	sender.sendMessage(ChatColor.AQUA + " /setwarp [-p] <warp>" + ChatColor.WHITE + " - Set a warp");
        if(sender == null || sender.hasPermission("warptastic.setwarp.other") || sender.hasPermission("warptastic.admin"))
        	sender.sendMessage(ChatColor.AQUA + " /setwarp [-p] <warp> <player> " + ChatColor.WHITE + " - Set for other player");
        // With both admin and setwarp.other, this shows the general delete line; everyone else
        // sees the own-warp variant.
        if(sender.hasPermission("warptastic.admin") && sender.hasPermission("warptastic.setwarp.other")){
        	if(sender == null || sender.hasPermission("warptastic.admin") || sender.hasPermission("warptastic.setwarp.other"))
        		sender.sendMessage(ChatColor.AQUA + " /delwarp <warp>" + ChatColor.WHITE + " - Delete a warp");
        }else{
        	sender.sendMessage(ChatColor.AQUA + " /delwarp <warp>" + ChatColor.WHITE + " - Delete one of your warps");        	
        }
        if(sender == null || sender.hasPermission("warptastic.reload"))
        	sender.sendMessage(ChatColor.AQUA + " /warp reload" + ChatColor.WHITE + " - Reload config and storage");
        if(sender == null || sender.hasPermission("warptastic.fix"))
        	sender.sendMessage(ChatColor.AQUA + " /fixwarps" + ChatColor.WHITE + " - Update/Import warp data");
    }
    
    //Update warp popularity
    public void updatePop(String warpName, Long pop) {
        try {
            Connection con = service.getConnection();
            // The Long is bound as text, for example 12 becomes "12"; every row with that warp
            // name is updated.
            PreparedStatement stmt = con.prepareStatement("UPDATE W_Warps SET popularity=? WHERE warpname=?");
            stmt.setString(1, String.valueOf(pop));
            stmt.setString(2, warpName);
        	stmt.executeUpdate();
			stmt.close();        	
        }catch (Exception e) {
			plugin.log.info(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " +ChatColor.WHITE +  e);
        }

    }
    
    //Build a location object from the current warp row
    public Location compileLocation(ResultSet rs) {
		try {
			// Reads the row the cursor is on, so the caller must already have called next(). An
			// unknown or unloaded world gives a Location with a null world.
			World world = Bukkit.getWorld(rs.getString("world"));
	        double x = rs.getDouble("x");
	        double y = rs.getDouble("y");
	        double z = rs.getDouble("z");
	        float p = (float) rs.getDouble("p");
	        float f = (float) rs.getDouble("f");
	        // Location takes yaw then pitch, so column f is used as yaw and p as pitch.
	        Location locc = new Location(world, x, y, z, f,p);                    
	        return locc;
		} catch (SQLException e) {
			plugin.log.info(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " +ChatColor.WHITE +  e);
		}
        // Reached only after an SQLException has been logged.
        return null;
    }

	/**
	 * Returns true for unlimited or admin players; otherwise true only if some registered limit N
	 * is greater than WarpTotal and the player has warptastic.limit.N. For example, with nodes [5,
	 * 10], a player holding limit.10 and WarpTotal 7 passes (10 > 7), but with WarpTotal 10 they
	 * fail. An empty nodes list rejects every non-admin.
	 */
	public boolean underLimit(Player player, int WarpTotal) {
		
        //If player is unlimited or they are an admin, allow them to create warp
        if(player.hasPermission("warptastic.limit.unlimited") || player.hasPermission("warptastic.admin")){
        	return true;
        }else{
        	
        	//Start looping through limit nodes
        	int nodepart;
        	Iterator<Integer> iterator = nodes.iterator();
        	while(iterator.hasNext()){
        		
        		nodepart = iterator.next();
        		
        		//Check if player has node and that the maximum warps are greater than the player's current warps
	        	if(nodepart > WarpTotal && player.hasPermission("warptastic.limit." + nodepart)){
	        		
	        		//Return true
	        		return true;
	        	}
        	}
        }
        return false;
	}
}
