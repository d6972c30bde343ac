/*
 * Copies warps stored in other formats into the W_Warps table, writing through the shared
 * DBConnection service. With no arguments it prints usage. Otherwise a single flag chooses one
 * import: a comma-separated file, a legacy YAML store, a folder with one YAML file per warp, or a
 * separate SQLite database. Each import parses a record and fills fixed defaults for privacy,
 * server, popularity and group. It then inserts one row per warp with a 13-placeholder statement,
 * tells the sender about each saved warp, and ends with a count. Every source is read from the
 * plugin's data folder.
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

/**
 * The only state is the plugin reference and the database service, so one instance serves every
 * invocation of the command.
 */
public class fixwarps implements CommandExecutor {

	//direct public usage
	public warptastic plugin;
	/**
	 * Kept so each import can find its source under getDataFolder() and write to the plugin's
	 * logger.
	 */
	public fixwarps (warptastic plugin) {this.plugin = plugin;}

    /**
     * Taken from the singleton when the instance is created; every import writes its rows through
     * the connection this service returns.
     */
    DBConnection service = DBConnection.getInstance();
	

	/**
	 * Dispatches on args. Only exactly one recognised flag, matched case-insensitively, starts an
	 * import; any other combination falls through to the final return true, so Bukkit never shows
	 * its own usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,String label,String[] args) 
	{
		//build basic command list
		if (args.length == 0) {
			sender.sendMessage(ChatColor.WHITE + "-------------------");
			sender.sendMessage(ChatColor.GOLD + "You only ever need run any of these commands once.");
			sender.sendMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "Remember: " + ChatColor.RESET + ChatColor.DARK_RED + " Make sure the file you're importing from is in the warptastic plugin directory!");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW + "/fixwarps -cmdbook" + ChatColor.RED + " import data from warps.CSV(CmdBook) to SQL(Warptastic-0.3+)" );
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW + "/fixwarps -essentials" + ChatColor.RED + " import data from warps folder to SQL(Warptastic-0.3+)" );
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW + "/fixwarps -mywarp" + ChatColor.RED + " import data from warps.db(MyWarps) to warps.db(Warptastic-0.3+)" );
            sender.sendMessage("---");
            sender.sendMessage(ChatColor.YELLOW + "/fixwarps -update" + ChatColor.RED + " import data from StorageConfig.YML(Warptastic-0.2) to SQL(Warptastic-0.3+)" );
			return true;
		}

////////////////////////////////////////////// CMDBOOK IMPORT

		//SECTION: /FIXWARPS -CMDBOOK
		if (args.length == 1 && args[0].equalsIgnoreCase("-cmdbook"))
		{
            // Counts rows inserted. A failure on any line ends the whole file, so rec reports how
            // many lines were written before that failure.
            int rec = 0;
			//read file
			try
			{
		    	// Read CSV File
                 File warpsCSV = new File(plugin.getDataFolder() + File.separator + "warps.csv");
                 // This check only logs. The FileInputStream below is opened either way, so a
                 // missing file surfaces as an exception in the catch, with rec still 0.
                 if(!warpsCSV.exists()) {
                     plugin.log.info("'warps.csv' not found at: " + plugin.getDataFolder() + File.separator + "warps.csv");
                 }
                    FileInputStream fstream = new FileInputStream(plugin.getDataFolder() + File.separator + "warps.csv");
                    DataInputStream in = new DataInputStream(fstream);
			        BufferedReader br = new BufferedReader(new InputStreamReader(in));
			        String strLine;
			        while ((strLine = br.readLine()) != null) {
			        	// Each line must have at least eight comma-separated fields: name, world,
			        	// owner, x, y, z, yaw, pitch, each possibly quoted. For example,
			        	// "home","world","Bob","1.5","64","-3","90","0" gives WName home, owner
			        	// bob, x 1.5, f 90 and p 0.
			        	String[] Records = strLine.split(",");
						// Quotes, apostrophes and spaces are stripped from the name, so "my home"
						// becomes myhome. World and owner lose only double quotes, and owner is
						// lowercased to match the lowercased lookup in mywarps.
						String WName = Records[0].replace("\"", "").replace("'", "").replace(" ", "");
						String world = Records[1].replace("\"", "");
						String owner = Records[2].toLowerCase().replace("\"", "");
						double x = Double.parseDouble(Records[3].replace("\"", ""));
						double y = Double.parseDouble(Records[4].replace("\"", ""));
						double z = Double.parseDouble(Records[5].replace("\"", ""));
						// f comes from the seventh field and p from the eighth; below, p is bound
						// to column 8 and f to column 9.
						float f = Float.parseFloat(Records[6].replace("\"", ""));
						float p = Float.parseFloat(Records[7].replace("\"", ""));
						// The source has no privacy, server, popularity or group data, so every
						// imported warp gets privacy "false", server "false", popularity 0 and
						// group "none".
						int pop = 0;
		                String privacy = "false";
						String server = "false";
						String group = "none";
		    			//database stuff
		    			Connection con = service.getConnection();
		    			// Name clash check. If the name already exists, "(02)" is appended once: a
		    			// second spawn is stored as spawn(02), and that new name is not looked up
		    			// again.
		    			PreparedStatement check = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
		    			check.setString(1, WName);
						ResultSet rs1 = check.executeQuery();
					    if (rs1.next()) {
				        	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists, adding (02) to warpname.");
				        	WName = WName+"(02)";
				        }
				        check.close();
				        // Thirteen placeholders, one per W_Warps column: the id is bound as NULL so
				        // that SQLite numbers it, then name, world, owner, x, y, z, pitch, yaw,
				        // privacy, server, popularity, group.
				        PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						statement.setNull(1, Types.INTEGER);
						statement.setString(2, WName);
						statement.setString(3, world);
						statement.setString(4, owner);
			            statement.setDouble(5, x);
			            statement.setDouble(6, y);
			            statement.setDouble(7, z);
			            statement.setDouble(8, p);
			            statement.setDouble(9, f);
						statement.setString(10, privacy);
						statement.setString(11, server);
						statement.setInt(12, pop);
						statement.setString(13, group);
			            statement.executeUpdate();
						statement.close();
					    sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + WName + ChatColor.GREEN + " saved for " + ChatColor.WHITE + owner);
						//up the record count rec by 1
		                rec++;
			        }
			        br.close();
			}
		    catch (Exception e){//Catch exception if any
			    // Any exception stops the loop, and no later line is imported. Causes include a
			    // missing file, a line with too few fields, an unparsable number and an SQL error.
			    plugin.log.info("[Warptastic] Error: " + e);
      		 	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
		    }
	        // Always sent, even after an error, with the number of rows written before any
	        // failure.
	        sender.sendMessage(ChatColor.YELLOW + "" + rec + ChatColor.GREEN + " warp records succesfully updated from CommandBook(YML) to Warptastic(SQLite)");
			return true;
		}

//////////////////////////////////////////// WARPTASTIC 0.2 IMPORT

		//SECTION: /FIXWARPS -UPDATE
		if (args.length == 1 && args[0].equalsIgnoreCase("-update"))
		{
                // Parsing happens outside the try for each warp. Only database errors are caught
                // per warp, and in that case the loop moves on to the next warp.
                int rec = 0;
                File warpFile = new File(plugin.getDataFolder() + File.separator + "StorageConfig.yml");
                // The file is loaded before the existence check, which only logs. With no file,
                // WarpList reads as empty, the loop is skipped and rec stays 0.
                FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);
                if(!warpFile.exists()) {
                    plugin.log.info("'StorageConfig.yml' not found at: " + plugin.getDataFolder() + File.separator + "StorageConfig.yml");
                }
                // WarpList holds the warp names as written. Each warp's data sits under the
                // lowercased name, so Spawn is read from spawn.location and spawn.owner.
                List<String> warpList = warpYAML.getStringList("WarpList");
                for(String warpName : warpList) {
                    String loc = warpYAML.getString(warpName.toLowerCase() + ".location");
                    // Logs the raw location string of each warp before it is split.
                    plugin.log.info(loc);
                    // The location is one comma-separated string: world, x, y, z, yaw, pitch. For
                    // example, world,10.5,64,-20,90,0 gives world "world", x 10.5, f 90 and p 0.
                    String[] vals = loc.split(",");
                    String WName = warpName;
                    String world = vals[0];
                    // The owner is lowercased, as in the -cmdbook import, so lookups by lowercased
                    // player name match it.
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
                    try
                    {
                        //database stuff
                        Connection con = service.getConnection();
                        PreparedStatement check = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
                        check.setString(1, WName);
                        ResultSet rs1 = check.executeQuery();
                        if (rs1.next()) {
                            sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists, adding (02) to warpname.");
                            WName = WName+"(02)";
                        }
                        check.close();
                        PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
                        statement.setNull(1, Types.INTEGER);
                        statement.setString(2, WName);
                        statement.setString(3, world);
                        statement.setString(4, owner);
                        statement.setDouble(5, x);
                        statement.setDouble(6, y);
                        statement.setDouble(7, z);
                        statement.setDouble(8, p);
                        statement.setDouble(9, f);
                        statement.setString(10, privacy);
                        statement.setString(11, server);
                        statement.setInt(12, pop);
                        statement.setString(13, group);
                        statement.executeUpdate();
                        statement.close();
                        sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + WName + ChatColor.GREEN + " saved for " + ChatColor.WHITE + owner);
                        //up the record count rec by 1
                        rec++;
                    }
                    catch (Exception e){//Catch exception if any
                        // Reached only for a failure in the database steps. The loop continues
                        // with the next warp, and rec is not incremented.
                        plugin.log.info("[Warptastic] Error: " + e);
                        sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
                    }
                }
                // Sent once after every listed warp has been tried, with the number that were
                // inserted.
                sender.sendMessage(ChatColor.YELLOW + "" + rec + ChatColor.GREEN + " warp records succesfully updated from Warptastic0.2(YML) to Warptastic0.3(SQLite)");
            return true;
		}
		
////////////////////////////////////////////////// ESSENTIALS IMPORT

		//SECTION: /FIXWARPS -ESSENTIALS
		if (args.length == 1 && args[0].equalsIgnoreCase("-essentials"))
			{
            // Counts warp files whose rows were inserted.
            int rec = 0;
		    	// File object
                 File dir = new File(plugin.getDataFolder() + File.separator + "warps");
                 // list() returns null when the directory is missing or can't be read; this is the
                 // only case that gets logged. Control then skips the block and reaches the final
                 // return true without a summary.
                 String[] children = dir.list();
                 if (children == null) {
                     plugin.log.info("Dir 'warps' not found at: " + plugin.getDataFolder() + File.separator + "warps");
                 }
                 else {
                     // Every entry in the folder is treated as one warp file, whatever its
                     // extension.
                     for (int i = 0; i < children.length; i++) {
                         String filename = children[i];
                         plugin.log.info(filename);
                         File warpFile = new File(dir, filename);
                         FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);
                         // Each file holds a single warp under the keys name, world, x, y, z, yaw
                         // and pitch. The name is stripped of quotes and spaces, as in the
                         // -cmdbook import.
                         String WName = warpYAML.getString("name"). replace("\"", "").replace("'", "").replace(" ", "");
                         String world = warpYAML.getString("world");
                         // No owner is taken from the source, so every warp from this folder is
                         // stored with owner None.
                         String owner = "None";
                         double x = warpYAML.getDouble("x");
                         double y = warpYAML.getDouble("y");
                         double z = warpYAML.getDouble("z");
                         // yaw and pitch are read as strings and parsed. x, y and z use getDouble,
                         // which returns 0 when a key is absent.
                         float f = Float.parseFloat(warpYAML.getString("yaw"));
                         float p = Float.parseFloat(warpYAML.getString("pitch"));
                         String privacy = "false";
                         String server = "false";
                         int pop = 0;
                         String group = "none";
                         try
                         {
                             //database stuff
                             Connection con = service.getConnection();
                             PreparedStatement check = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
                             check.setString(1, WName);
                             ResultSet rs1 = check.executeQuery();
                             if (rs1.next()) {
                                 sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp already exists, adding (02) to warpname.");
                                 WName = WName+"(02)";
                             }
                             check.close();
                             PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
                             statement.setNull(1, Types.INTEGER);
                             statement.setString(2, WName);
                             statement.setString(3, world);
                             statement.setString(4, owner);
                             statement.setDouble(5, x);
                             statement.setDouble(6, y);
                             statement.setDouble(7, z);
                             statement.setDouble(8, p);
                             statement.setDouble(9, f);
                             statement.setString(10, privacy);
                             statement.setString(11, server);
                             statement.setInt(12, pop);
                             statement.setString(13, group);
                             statement.executeUpdate();
                             statement.close();
                             sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + WName + ChatColor.GREEN + " saved for " + ChatColor.WHITE + owner);
                             //up the record count rec by 1
                             rec++;
                         }
                         catch (Exception e){//Catch exception if any
                             // Catches only database failures for this file; the loop goes on with
                             // the next entry.
                             plugin.log.info("[Warptastic] Error: " + e);
                             sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
                         }
                     }
                     // Sent only when the directory was listed, with the number of files whose
                     // rows were inserted.
                     sender.sendMessage(ChatColor.YELLOW + "" + rec + ChatColor.GREEN + " warp records succesfully updated from Essentials(YML) to Warptastic(SQLite)");
                 return true;
		    }
		}

///////////////////////////////////////////// MYWARPS IMPORT

		//SECTION: /FIXWARPS -MYWARP
		if (args.length == 1 && args[0].equalsIgnoreCase("-mywarp"))
		{
		// Opens the source database directly through the SQLite JDBC driver. This connection is
		// separate from the service connection that receives the rows.
		try {	
		    // Loading the driver class lets DriverManager resolve the jdbc:sqlite URL; if the
		    // driver is absent, control goes to the catch.
		    Class.forName("org.sqlite.JDBC");
		    Connection conn =
		       DriverManager.getConnection("jdbc:sqlite:" + plugin.getDataFolder() + File.separator + "warps.db");
	
		    // Auto-commit is turned off on the source connection only, and that connection is only
		    // read from.
		    conn.setAutoCommit(false);
	
		    Statement statement = null;
	        ResultSet set = null;
			Connection con = service.getConnection();
		    statement = conn.createStatement();
	    		set = statement.executeQuery("SELECT * FROM warpTable");
				// rec counts rows read and is incremented before each insert. If an insert fails,
				// the catch reports the error and the summary is never sent.
				int rec = 0;
				while (set.next()) {
						rec++;
						// Spaces and quotes are stripped from the name. No existing-name check is
						// made before the insert, and the owner is kept as stored, not lowercased.
						String warpname = set.getString("name").replace(" ", "").replace("\"", "").replace("'", "");
						String owner = set.getString("creator");
						String world = set.getString("world");
						double locX = set.getDouble("x");
						// y, yaw and pitch are read through getInt and widened back to double when
						// bound.
						int locY = set.getInt("y");
						double locZ = set.getDouble("z");
						int locF = set.getInt("yaw");
						int locP = set.getInt("pitch");
						String privacy = "false";
						String server ="false";
						int pop =0;
						String group = "none";
				        PreparedStatement insertstatement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
						insertstatement.setNull(1, Types.INTEGER);
						insertstatement.setString(2, warpname);
						insertstatement.setString(3, world);
						insertstatement.setString(4, owner);
			            insertstatement.setDouble(5, locX);
			            insertstatement.setDouble(6, locY);
			            insertstatement.setDouble(7, locZ);
			            // Pitch goes into column 8 and yaw into column 9, the same placement as
			            // the other imports.
			            insertstatement.setDouble(8, locP);
			            insertstatement.setDouble(9, locF);
						insertstatement.setString(10, privacy);
						insertstatement.setString(11, server);
						insertstatement.setInt(12, pop);
						insertstatement.setString(13, group);
			            insertstatement.executeUpdate();
			            insertstatement.close();
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Warp " + ChatColor.WHITE + warpname + ChatColor.GREEN + " saved");
						}
					conn.close();
					sender.sendMessage(ChatColor.YELLOW + "" + rec + ChatColor.GREEN + " warp records succesfully imported from MyWarps(SQLite) to Warptastic(SQLite)");
					return true;
			}
		    catch (Exception e){//Catch exception if any
	      		 	// Only the sender is told about the error; nothing is written to the log.
	      		 	sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
					return true;
		    }
		}

		// Reached for an unrecognised flag, extra arguments, or a missing warps folder for
		// -essentials.
		return true;
		}
	}
