/*
 * Runs /fixwarps, a one-time importer that copies warps from another storage format into the
 * W_Warps table over the plugin's shared connection. With no arguments it prints the four modes;
 * otherwise a single flag selects a CSV file, a YAML list, a folder of per-warp YAML files, or a
 * separate SQLite database. Every mode fills the same defaults (privacy "false", server "false",
 * popularity 0, group "none") and inserts a 13-placeholder row. The first three modes look up the
 * name first and rename on a clash, while the database mode inserts directly. Every path returns
 * true, so Bukkit never shows the command's usage text.
 */
package me.zenlador.warptastic.commands;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class fixwarps implements CommandExecutor {

	public warptastic plugin;

	public fixwarps(warptastic plugin){
		this.plugin = plugin;
	}

	/**
	 * Supplies the connection that every import mode writes to.
	 */
	DBConnection service = DBConnection.getInstance();
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length == 0) {
			sender.sendMessage(ChatColor.WHITE + "-------------------");
			sender.sendMessage(ChatColor.GOLD + "You only ever need run any of these commands once.");
			sender.sendMessage(ChatColor.DARK_RED+""+ChatColor.BOLD+"Remember: "+ChatColor.RESET
					+ChatColor.DARK_RED+" Make sure the file you're importing from is in the warptastic plugin directory!");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -cmdbook"+ChatColor.RED
					+" import data from warps.CSV(CmdBook) to SQL(Warptastic-0.3+)");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -essentials"+ChatColor.RED
					+" import data from warps folder to SQL(Warptastic-0.3+)");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -mywarp"+ChatColor.RED
					+" import data from warps.db(MyWarps) to warps.db(Warptastic-0.3+)");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -update"+ChatColor.RED
					+" import data from StorageConfig.YML(Warptastic-0.2) to SQL(Warptastic-0.3+)");
		} else if ((args.length == 1) && args[0].equalsIgnoreCase("-cmdbook")) {
			// Counts rows actually inserted; the summary message reports it.
			int rec = 0;
	    	try {
	    		File warpsCSV = new File(plugin.getDataFolder()+File.separator+"warps.csv");
	    		// A missing file is only logged. The FileInputStream below then throws, the catch
	    		// reports that error, and the summary still follows with a count of 0.
	    		if (!warpsCSV.exists()) {
	    			plugin.log.info("'warps.csv' not found at: "+
	    					plugin.getDataFolder()+File.separator+"warps.csv");
	    		}
	    		FileInputStream fstream = new FileInputStream(plugin.getDataFolder()
	    				+File.separator+"warps.csv");
	    		DataInputStream in = new DataInputStream(fstream);
	    		BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    		String strLine;
	    		String[] Records;
	    		// Each line is split on every comma with no quote handling, and eight fields are
	    		// expected. For "home","world","Steve",1.5,64,-3,90,0 this gives name home, owner
	    		// steve, x 1.5, y 64, z -3, f 90, p 0. A short line throws inside this try, which
	    		// ends the whole import, but rows inserted before it stay.
	    		while ((strLine = br.readLine()) != null)   {
	    			Records = strLine.split(",");
	    			
			// Single quotes are stripped from the name as well as double quotes, and the owner is
			// lower-cased.
			String WName = Records[0].replace("\"","").replace("'","");
			String world = Records[1].replace("\"","");
			String owner = Records[2].toLowerCase().replace("\"","");
			double x = Double.parseDouble(Records[3].replace("\"",""));
			double y = Double.parseDouble(Records[4].replace("\"",""));
			double z = Double.parseDouble(Records[5].replace("\"",""));
			float f = Float.parseFloat(Records[6].replace("\"",""));
			float p = Float.parseFloat(Records[7].replace("\"",""));
			String privacy = "false";
			String server = "false";
			int pop = 0;
			String group = "none";
				// Database stuff
				Connection con = service.getConnection();
				// Looks for an existing row with the same name before inserting.
				PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
				stmt.setString(1, WName);
				ResultSet rs1 = stmt.executeQuery();
				if (rs1.next()) {
					sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
							+"Warp already exists, adding (02) to warpname.");
					// The suffix is added once and the new name is not looked up again.
					WName += "(02)";
				}
				stmt.close();
				// Values are bound by position, so the order must follow the column order of
				// W_Warps.
				PreparedStatement statement1 = con.prepareStatement("insert into W_Warps"+
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
				statement1.setNull(1, Types.INTEGER);
				statement1.setString(2,WName);
				statement1.setString(3,world);
				statement1.setString(4,owner);
				statement1.setDouble(5,x);
				statement1.setDouble(6,y);
				statement1.setDouble(7,z);
				// The field read seventh (p) goes to column 8 and the sixth (f) goes to column 9,
				// the reverse of the CSV order.
				statement1.setDouble(8,p);
				statement1.setDouble(9,f);
				statement1.setString(10,privacy);
				statement1.setString(11,server);
				statement1.setInt(12,pop);
				statement1.setString(13,group);
				statement1.executeUpdate();
				statement1.close();
				sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN
						+"Warp "+ChatColor.WHITE+WName+ChatColor.GREEN
						+" saved for "+ChatColor.WHITE+owner);
			rec++;
	    			}
	    		br.close();
	    		} catch (Exception e) {
				plugin.log.info("[Warptastic] Error: " + e);
	    		sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
	    				+"Error: "+ChatColor.WHITE + e);
	    	}
	    	// Sent whether or not the loop stopped on an error.
	    	sender.sendMessage(ChatColor.YELLOW+""+rec+ChatColor.GREEN
					+" warp records succesfully updated from CommandBook(YML)"
					+" to Warptastic(SQLite)");
	        return true;
		} else if ((args.length == 1) && args[0].equalsIgnoreCase("-update")) {
			// Update from Warptastic 0.2 to 0.3
			int rec = 0;
	    	// Reads a YAML file that holds a WarpList and one section per lower-cased warp name.
	    	File warpFile = new File(plugin.getDataFolder()+File.separator+"StorageConfig.yml");
            // A missing file gives an empty configuration, so WarpList comes back empty and the
            // loop inserts nothing.
            FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);

			if (!warpFile.exists()) {
				plugin.log.info("'StorageConfig.yml' not found at: "+
						plugin.getDataFolder()+File.separator+"StorageConfig.yml");
			}

			// Grab list of warps
			List<String> warpList = warpYAML.getStringList("WarpList");
			
			// Run through warps, pull out needed info, and add to SQL
			for (String warpName: warpList) {
				// The location string is "world,x,y,z,f,p", for example
				// "world,10.0,64.0,-20.0,90.0,0.0". Parsing happens before the try, so a missing
				// or malformed entry throws out of onCommand instead of being reported per warp.
				String loc = warpYAML.getString(warpName.toLowerCase() + ".location");
				plugin.log.info(loc);
				String[] vals = loc.split(",");
				String WName = warpName;
				String world = vals[0];
				// Owner names are lower-cased, as in the CSV mode.
				String owner = warpYAML.getString(warpName.toLowerCase() + ".owner").toLowerCase();
				double x = Double.parseDouble(vals[1]);
				double y = Double.parseDouble(vals[2]);
				double z = Double.parseDouble(vals[3]);
				float f = Float.parseFloat(vals[4]);
				float p = Float.parseFloat(vals[5]);
				String privacy = "false";
				String server = "false";
				int pop = 0;
				String group = "none";
				// Database stuff
				try {
					Connection con = service.getConnection();
					PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
					stmt.setString(1, WName);
					ResultSet rs1 = stmt.executeQuery();
					if (rs1.next()) {
						sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
								+"Warp already exists, adding (02) to warpname.");
						WName += "(02)";
					}
					stmt.close();
					PreparedStatement statement1 = con.prepareStatement("insert into W_Warps"+
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
					statement1.setNull(1, Types.INTEGER);
					statement1.setString(2,WName);
					statement1.setString(3,world);
					statement1.setString(4,owner);
					statement1.setDouble(5,x);
					statement1.setDouble(6,y);
					statement1.setDouble(7,z);
					statement1.setDouble(8,p);
					statement1.setDouble(9,f);
					statement1.setString(10,privacy);
					statement1.setString(11,server);
					statement1.setInt(12,pop);
					statement1.setString(13,group);
					statement1.executeUpdate();
					statement1.close();
					sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN
							+"Warp "+ChatColor.WHITE+WName+ChatColor.GREEN
							+" saved for "+ChatColor.WHITE+owner);
					rec++;
				}  catch (Exception e) {
					plugin.log.info("[Warptastic] Error: " + e);
		    		sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
		    				+"Error: "+ChatColor.WHITE + e);
		    	}
			}
	    	sender.sendMessage(ChatColor.YELLOW+""+rec+ChatColor.GREEN
					+" warp records succesfully updated from Warptastic0.2(YML)"
					+" to Warptastic0.3(SQLite)");
	        return true;
		} else if ((args.length == 1) && args[0].equalsIgnoreCase("-essentials")) {
			int rec = 0;
	    	// Expects one YAML file per warp in the warps subfolder, with keys name, world, x, y,
	    	// z, yaw and pitch.
	    	File dir = new File(plugin.getDataFolder()+File.separator+"warps");
	    	// list() returns null when the folder does not exist or is not a directory.
	    	String[] children = dir.list();
	    	
	    	if (children != null) {
	    		for (int i=0; i<children.length; i++) {
	    			String filename = children[i];
	    		    plugin.log.info(filename);
	    		    File warpFile = new File(dir, filename);
	    		    FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);
	    		    
	    		    String WName = warpYAML.getString("name");
	    		    String world = warpYAML.getString("world");
	    		    // These files carry no owner, so every imported warp gets the owner "None".
	    		    String owner = "None";
	    		    double x = warpYAML.getDouble("x");
	    		    double y = warpYAML.getDouble("y");
	    		    double z = warpYAML.getDouble("z");
	    		    // The yaw and pitch keys are read as text and parsed, so a file without them
	    		    // throws before the try.
	    		    float f = Float.parseFloat(warpYAML.getString("yaw"));
	    		    float p = Float.parseFloat(warpYAML.getString("pitch"));
	    		    String privacy = "false";
					String server = "false";
					int pop = 0;
					String group = "none";
					// Database stuff
					try {
						Connection con = service.getConnection();
						PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						stmt.setString(1, WName);
						ResultSet rs1 = stmt.executeQuery();
						if (rs1.next()) {
							sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
									+"Warp already exists, adding (02) to warpname.");
							// Added once and not re-checked, as in the other modes.
							WName += "(02)";
						}
						stmt.close();
						PreparedStatement statement1 = con.prepareStatement("insert into W_Warps"+
						" values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement1.setNull(1, Types.INTEGER);
						statement1.setString(2,WName);
						statement1.setString(3,world);
						statement1.setString(4,owner);
						statement1.setDouble(5,x);
						statement1.setDouble(6,y);
						statement1.setDouble(7,z);
						statement1.setDouble(8,p);
						// The value read from "pitch" fills column 8 and the one from "yaw" fills
						// column 9, the same layout as the other modes.
						statement1.setDouble(9,f);
						statement1.setString(10,privacy);
						statement1.setString(11,server);
						statement1.setInt(12,pop);
						statement1.setString(13,group);
						statement1.executeUpdate();
						statement1.close();
						sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN
								+"Warp "+ChatColor.WHITE+WName+ChatColor.GREEN
								+" saved for "+ChatColor.WHITE+owner);
						rec++;
					}  catch (Exception e) {
						plugin.log.info("[Warptastic] Error: " + e);
			    		sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED
			    				+"Error: "+ChatColor.WHITE + e);
			    	}
	    		}
	    		sender.sendMessage(ChatColor.YELLOW+""+rec+ChatColor.GREEN
	    				+" warp records succesfully updated from Essentials(YML)"
	    				+" to Warptastic(SQLite)");
	    		return true;
	    	} else {
	    			// Only the server log gets this message; the sender sees no reply.
	    			plugin.log.info("Dir 'warps' not found at: "+
	    					plugin.getDataFolder()+File.separator+"warps");
	    	}
	        
	        return true;
		} else if ((args.length == 1) && args[0].equalsIgnoreCase("-mywarp")) {	
			// Import from MyWarps
		    try {
		      // Loads the SQLite JDBC driver by name, then opens a second connection to warps.db
		      // in the plugin folder. Rows are read from warpTable there and written through the
		      // shared connection.
		      Class.forName("org.sqlite.JDBC");
		      Connection conn = DriverManager.getConnection("jdbc:sqlite:"
		    		  + plugin.getDataFolder() + File.separator + "warps.db");
		      conn.setAutoCommit(false);
		      Statement statement = null;
		      ResultSet set = null;
	    		Connection con = service.getConnection();
		      statement = conn.createStatement();      
		      set = statement.executeQuery("SELECT * FROM warpTable");
		      int rec = 0;
		      while (set.next()) {
		        // Incremented before the insert, so it counts rows read rather than rows stored.
		        rec++;
		        String warpname = set.getString("name");
		        String owner = set.getString("creator");
		        String world = set.getString("world");
		        double locX = set.getDouble("x");
		        // y, yaw and pitch are read as ints, so fractions are dropped; 64.7 becomes 64.
		        int locY = set.getInt("y");
		        double locZ = set.getDouble("z");
		        int locF = set.getInt("yaw");
		        int locP = set.getInt("pitch");
				String privacy = "false";
				String server = "false";
				int pop = 0;
				String group = "none";

		        // No name lookup is made here, unlike the other modes.
		        PreparedStatement insertstatement = con.prepareStatement("insert into W_Warps"+
		        " values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
				insertstatement.setNull(1, Types.INTEGER);
				insertstatement.setString(2,warpname);
				insertstatement.setString(3,world);
				insertstatement.setString(4,owner);
				insertstatement.setDouble(5,locX);
				insertstatement.setDouble(6,locY);
				insertstatement.setDouble(7,locZ);
				insertstatement.setDouble(8,locP);
				insertstatement.setDouble(9,locF);
				insertstatement.setString(10,privacy);
				insertstatement.setString(11,server);
				insertstatement.setInt(12,pop);
				insertstatement.setString(13,group);
				insertstatement.executeUpdate();
				insertstatement.close();
				sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN
						+"Warp "+ChatColor.WHITE+warpname+ChatColor.GREEN+" saved");
		       }
		      conn.close();
		      sender.sendMessage(ChatColor.YELLOW+""+rec+ChatColor.GREEN
						+" warp records succesfully imported from MyWarps(SQLite)"
						+" to Warptastic(SQLite)");
		      return true;
		    }	catch (Exception e) {		      
		      sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE + e);
		      return true;
		    }
		}
        // Any other flag or argument count does nothing and still returns true.
        return true;
    }
}
