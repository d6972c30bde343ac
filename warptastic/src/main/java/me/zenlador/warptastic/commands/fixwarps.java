/*
 * Imports warp records from several outside storage formats into the W_Warps table, choosing the
 * source from the single /fixwarps argument. With no argument it prints the import options. With
 * one known flag it reads a CSV file, a YAML list file, a folder of per-warp YAML files, or one of
 * two SQLite databases, all from the plugin data folder. Every branch maps each record onto the
 * same fourteen-parameter insert, fills the extra columns with fixed defaults, reports each saved
 * warp to the sender and ends with a count.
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
 * Bukkit command executor for /fixwarps; all of its work happens inside onCommand.
 */
public class fixwarps implements CommandExecutor {
	
		/**
		 * Supplies the data folder that every source path is built from, and the logger used for
		 * missing-file and error messages.
		 */
		public warptastic plugin;
		public fixwarps(warptastic plugin)
		{
			this.plugin = plugin;
		}
		

	/**
	 * Shared object from DBConnection.getInstance(); every branch asks it for the connection that
	 * holds W_Warps, so that table must exist before any import runs.
	 */
	DBConnection service = DBConnection.getInstance();

	/**
	 * Always returns true, so Bukkit never prints the command's usage text, even for an unknown
	 * flag or for two or more arguments, which fall through to the final return without a message.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		
		// No arguments only lists the flags; nothing is read or written.
		if (args.length == 0){
			sender.sendMessage(ChatColor.WHITE+"-------------------");
			sender.sendMessage(ChatColor.GOLD+"You only ever need run any of these commands once.");
			sender.sendMessage(ChatColor.DARK_RED+""+ChatColor.BOLD+"Remember: "+ChatColor.RESET+ChatColor.RED+" Make sure the file you're importing from is in the warptastic plugin directory!");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -cmdbook"+ChatColor.WHITE+" | import data from warps.CSV(CmdBook) to SQL(Warptastic-0.3+)");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -essentials"+ChatColor.WHITE+" | import data from warps folder to SQL(Warptastic-0.3+)");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -mywarp"+ChatColor.WHITE+" | import data from warps.db(MyWarps) to Warps.db(Warptastic-0.3+)");
			sender.sendMessage(ChatColor.RED+""+ChatColor.ITALIC+"Rename MyWarps database 'warps.db' to 'mywarps.db' before proceeding with the update");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -xwarp"+ChatColor.WHITE+" | import data from warps.db(xWarps) to Warps.db(Warptastic-0.3+)");
			sender.sendMessage(ChatColor.RED+""+ChatColor.ITALIC+"Rename xWarps database 'warps.db' to 'xwarps.db' before proceeding with the update");
			sender.sendMessage("---");
			sender.sendMessage(ChatColor.YELLOW+"/fixwarps -update"+ChatColor.WHITE+" | import data from StorageConfig.YML(Warptastic-0.2) to SQL(Warptastic-0.3+)");
							
		} else {
		
	
		// Each CSV line must hold at least eight comma-separated fields: name, world, owner, x, y,
		// z, yaw, pitch.
		if (args.length == 1 && args[0].equalsIgnoreCase("-cmdbook")) {
			int rec = 0;
		
			try {
				// Open warps.csv in the plugin data folder
				File warpsCSV = new File(plugin.getDataFolder()+File.separator+"warps.csv");
				// A missing file is only logged here; the FileInputStream below then throws, the
				// catch reports it, and the count sent is 0.
				if (!warpsCSV.exists())
				{
					plugin.log.info("'warps.csv' not found at: "+plugin.getDataFolder()+File.separator+"warps.csv");
				}
				FileInputStream fstream = new FileInputStream(plugin.getDataFolder()+File.separator+"warps.csv");
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				// Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					// Split the CSV line into its fields
					String[] Records = strLine.split(",");
					// Example: the line "my home","world","Admin",10.5,64,-3,90,0 gives name
					// myhome, world world, owner admin, x 10.5, y 64, z -3, f 90, p 0. A comma
					// inside a quoted value would shift every later field.
					String WName = Records[0].replace("\"", "").replace("'", "").replace(" ", "");
					String world = Records[1].replace("\"", "");
					String owner = Records[2].toLowerCase().replace("\"", "");
					double x = Double.parseDouble(Records[3].replace("\"", ""));
					double y = Double.parseDouble(Records[4].replace("\"", ""));
					double z = Double.parseDouble(Records[5].replace("\"", ""));
					float f = Float.parseFloat(Records[6].replace("\"", ""));
					float p = Float.parseFloat(Records[7].replace("\"", ""));
					// The source formats carry none of these columns, so every imported warp
					// starts with the same defaults.
					String privacy = "false";
					String server = "false"; 
					int pop = 0;
					String group = "none";
					String sign = "false";
					// A connection is fetched for every CSV line rather than once before the loop.
					Connection con = service.getConnection();
					// make sure we don't overwrite another warp
					Statement stmt = con.createStatement();
					// The name goes into the query text directly. Names have quotes, apostrophes
					// and spaces stripped above, so the quoting stays intact.
					ResultSet rs1 = stmt.executeQuery("SELECT * FROM W_Warps WHERE warpname='" + WName +"'");
				    if (rs1.next())
				    {
				    	sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Warp already exists, adding (02) to warpname.");
				    	// The name is checked only once, so if name(02) also exists, a second warp
				    	// with that name is inserted.
				    	WName = WName+"(02)";	    	
				    } 
				    stmt.close();
					// Parameter 1, the id, is bound as NULL so that SQLite numbers the row. All five
					// insert sites use this same order, so a schema change must be made in every branch.
					PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
					statement.setNull(1, Types.INTEGER);
					statement.setString(2, WName);
					statement.setString(3, world);
					statement.setString(4, owner);
					statement.setDouble(5, x);
					statement.setDouble(6, y);
					statement.setDouble(7, z);
					// Pitch (p) goes into parameter 8 and yaw (f) into parameter 9, and every
					// branch keeps that order.
					statement.setDouble(8, p);
					statement.setDouble(9, f);
					statement.setString(10, privacy);
					statement.setString(11, server);
					statement.setInt(12, pop);
					statement.setString(13, group);
					statement.setString(14, sign);

					statement.executeUpdate();
					statement.close();
					sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN+"Warp "
							+ ChatColor.WHITE + WName + ChatColor.GREEN
							+ " saved for " + ChatColor.WHITE + owner);
					// Counts only rows whose insert succeeded.
					rec ++;
					
				}
				br.close();
			} catch (Exception e) {
				// The single try wraps the whole loop, so the first bad line, such as one with too
				// few fields, stops the import and leaves the earlier rows saved.
				plugin.log.info("[Warptastic] Error: "+e);
				sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE+e);
			}
			// Sent even after an error, showing how many lines got in before it.
			sender.sendMessage(ChatColor.YELLOW+String.valueOf(rec)+ChatColor.GREEN+" warp records succesfully updated from CommandBook(YML) to Warptastic(SQLite)");

			return true;
		} else
			if (args.length == 1 && args[0].equalsIgnoreCase("-update")) {
				int rec = 0;
				// Loaded before the existence check. A missing file gives a configuration without
				// the WarpList key, getStringList then returns an empty list, and the branch
				// reports 0 records.
				File warpFile = new File(plugin.getDataFolder()+File.separator+"StorageConfig.yml");
				FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);
				if (!warpFile.exists())
				{
					plugin.log.info("'StorageConfig.yml' not found at: "+plugin.getDataFolder()+File.separator+"StorageConfig.yml");
				}
				// WarpList holds the warp names, each keyed below by its lowercased form.
				List<String> warpList = warpYAML.getStringList("WarpList");
				for(String warpName : warpList) {
							// The location string reads world,x,y,z,yaw,pitch. For example,
							// world,1.5,70,-20,180,10 gives x 1.5, y 70, z -20, f 180, p 10.
							String loc = warpYAML.getString(warpName.toLowerCase()+".location");
							plugin.log.info(loc);
							// Parsing happens outside the try, so a warp with no location or
							// owner, or with too few values, throws out of onCommand and ends the
							// loop.
							String[]vals = loc.split(",");
							String WName = warpName;
							String world = vals[0];
							String owner = warpYAML.getString(warpName.toLowerCase()+".owner").toLowerCase();
							double x = Double.parseDouble(vals[1]);
							double y = Double.parseDouble(vals[2]);
							double z = Double.parseDouble(vals[3]);
							float f = Float.parseFloat(vals[4]);
							float p = Float.parseFloat(vals[5]);
							String privacy = "false";
							String server = "false"; 
							int pop = 0;
							String group = "none";
							String sign = "false";
							// Here the try covers only the database work, so one failed insert is
							// reported and the loop goes on to the next warp.
							try{
								Connection con = service.getConnection();
								// make sure we don't overwrite another warp
								PreparedStatement check = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
								check.setString(1, WName);
								ResultSet rs1 = check.executeQuery();
							    if (rs1.next())
							    {
							    	 sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Warp already exists, adding (02) to warpname.");
							    	WName = WName+"(02)";	    	
							    } 
							    check.close();
								PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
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
								statement.setString(14, sign);

								statement.executeUpdate();
								statement.close();
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN+"Warp "
										+ ChatColor.WHITE + WName + ChatColor.GREEN
										+ " saved for " + ChatColor.WHITE + owner);
								rec ++;
							}catch (Exception e){
								plugin.log.info("[Warptastic] Error: "+e);
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE+e);
							}
						
	
				}
				// rec counts only the warps whose insert succeeded.
				sender.sendMessage(ChatColor.YELLOW+String.valueOf(rec)+ChatColor.GREEN+" warp records succesfully updated from Warptastic0.2(YML) to Warptastic0.3(SQLite)");
				return true;

			} else
				if (args.length == 1 && args[0].equalsIgnoreCase("-essentials")) {
					int rec = 0;
					// Every entry in the warps folder is loaded as one YAML warp holding the keys
					// name, world, x, y, z, yaw and pitch.
					File dir = new File(plugin.getDataFolder()+File.separator+"warps");
					String[] children = dir.list();
					// list() returns null when the folder is absent or is not a directory; that
					// case is only logged, and the sender gets no message.
					if (children != null) {
					    for (int i=0; i<children.length; i++) {
					    	String filename = children[i];
							plugin.log.info(filename);
							File warpFile = new File(dir, filename);
							FileConfiguration warpYAML = YamlConfiguration.loadConfiguration(warpFile);
							// A file without a name key gives null here, and the replace call then
							// throws outside the try.
							String WName = warpYAML.getString("name").replace("\"", "").replace("'", "").replace(" ", "");
							String world = warpYAML.getString("world");
							// These files name no owner, so every warp gets the literal owner
							// None.
							String owner = "None";
							double x = warpYAML.getDouble("x");
							double y = warpYAML.getDouble("y");
							double z = warpYAML.getDouble("z");
							// Yaw and pitch are read as strings and parsed, so a missing key
							// throws out of onCommand.
							float f = Float.parseFloat(warpYAML.getString("yaw"));
							float p = Float.parseFloat(warpYAML.getString("pitch"));
							String privacy = "false";
							String server = "false"; 
							int pop = 0;
							String group = "none";
							String sign = "false";
							try{
								Connection con = service.getConnection();
								// make sure we don't overwrite another warp
								Statement stmt = con.createStatement();
								ResultSet rs1 = stmt.executeQuery("SELECT * FROM W_Warps WHERE warpname='" + WName +"'");
							    if (rs1.next())
							    {
							    	sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Warp already exists, adding (02) to warpname.");
							    	WName = WName+"(02)";	    	
							    } 
							    stmt.close();
								PreparedStatement statement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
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
								statement.setString(14, sign);

								statement.executeUpdate();
								statement.close();
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN+"Warp "
										+ ChatColor.WHITE + WName + ChatColor.GREEN
										+ " saved for " + ChatColor.WHITE + owner);
								rec ++;
							}catch (Exception e){
								plugin.log.info("[Warptastic] Error: "+e);
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE+e);
							}
						
						}
						// Sent only when the folder existed, counting the files whose insert
						// succeeded.
						sender.sendMessage(ChatColor.YELLOW+String.valueOf(rec)+ChatColor.GREEN+" warp records succesfully updated from Essentials(YML) to Warptastic(SQLite)");
						return true;
					} else {
					    plugin.log.info("Dir 'warps' not found at: "+plugin.getDataFolder()+File.separator+"warps");
					}
					return true;

				} else
					if (args.length == 1 && args[0].equalsIgnoreCase("-mywarp")) {
						try{	
							// Loads the SQLite JDBC driver so that DriverManager can open the
							// source database by its jdbc:sqlite URL.
							Class.forName("org.sqlite.JDBC");
							// The source file must already be renamed mywarps.db, as the help text
							// tells users.
							Connection conn =
								DriverManager.getConnection("jdbc:sqlite:" +plugin.getDataFolder()+File.separator+"mywarps.db");
							conn.setAutoCommit(false);
							Statement statement = null;
							ResultSet set = null;							
							// Two connections are open at once: conn reads the source and con
							// writes W_Warps.
							Connection con = service.getConnection();
							
							statement = conn.createStatement();
							set = statement.executeQuery("SELECT * FROM warpTable");
							int rec = 0;
							while(set.next()){
								// Counted before the insert, so rec is the number of rows read,
								// not the number saved.
								rec ++;
								// Names are stripped the same way as in the CSV branch, but the
								// owner keeps its case.
								String warpname = set.getString("name").replace(" ", "").replace("\"", "").replace("'", "");
								String owner = set.getString("creator"); 
								String world = set.getString("world");
								double locX = set.getDouble("x");
								// y, yaw and pitch are read through int, so any fractional part is
								// dropped before they are stored as doubles.
								int locY = set.getInt("y");
								double locZ = set.getDouble("z");
								int locF = set.getInt("yaw");
								int locP = set.getInt("pitch");

							
								String privacy = "false";
								String server = "false"; 
								int pop = 0;
								String group = "none";
								String sign = "false";
							

								// No duplicate-name check happens here; a name already in W_Warps
								// is inserted again as it stands.
								PreparedStatement insertstatement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
								insertstatement.setNull(1, Types.INTEGER);
								insertstatement.setString(2, warpname);
								insertstatement.setString(3, world);
								insertstatement.setString(4, owner);
								insertstatement.setDouble(5, locX);
								insertstatement.setDouble(6, locY);
								insertstatement.setDouble(7, locZ);
								insertstatement.setDouble(8, locP);
								insertstatement.setDouble(9, locF);
								insertstatement.setString(10, privacy);
								insertstatement.setString(11, server);
								insertstatement.setInt(12, pop);
								insertstatement.setString(13, group);
								insertstatement.setString(14, sign);

								insertstatement.executeUpdate();
								insertstatement.close();
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN+"Warp "
										+ ChatColor.WHITE + warpname + ChatColor.GREEN
										+ " saved");

							}
							conn.close();
							
							// Reached only when every row was inserted. The first failure jumps to
							// the catch, which sends the error without a count.
							sender.sendMessage(ChatColor.YELLOW+String.valueOf(rec)+ChatColor.GREEN+" warp records succesfully imported from MyWarps(SQLite) to Warptastic(SQLite)");
							return true;
							
						} catch (Exception e){
							// This catch sends the error to the sender only and writes nothing to
							// the plugin log.
							sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE+e);
							return true;
						}
					} else
						if (args.length == 1 && args[0].equalsIgnoreCase("-xwarp")) {
							// Same steps as the -mywarp branch, but it reads xwarps.db and its
							// warps table; the column names read are identical.
							try{	
								Class.forName("org.sqlite.JDBC");
								Connection conn =
									DriverManager.getConnection("jdbc:sqlite:" +plugin.getDataFolder()+File.separator+"xwarps.db");
								conn.setAutoCommit(false);
								Statement statement = null;
								ResultSet set = null;							
								Connection con = service.getConnection();
								
								statement = conn.createStatement();
								// Source columns must be named name, creator, world, x, y, z, yaw
								// and pitch, or getString and getInt throw.
								set = statement.executeQuery("SELECT * FROM warps");
								int rec = 0;
								while(set.next()){
									rec ++;
									String warpname = set.getString("name").replace(" ", "").replace("\"", "").replace("'", "");
									String owner = set.getString("creator"); 
									String world = set.getString("world");
									double locX = set.getDouble("x");
									int locY = set.getInt("y");
									double locZ = set.getDouble("z");
									int locF = set.getInt("yaw");
									int locP = set.getInt("pitch");

								
									String privacy = "false";
									String server = "false"; 
									int pop = 0;
									String group = "none";
									String sign = "false";
								

									PreparedStatement insertstatement = con.prepareStatement("insert into W_Warps values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
									insertstatement.setNull(1, Types.INTEGER);
									insertstatement.setString(2, warpname);
									insertstatement.setString(3, world);
									insertstatement.setString(4, owner);
									insertstatement.setDouble(5, locX);
									insertstatement.setDouble(6, locY);
									insertstatement.setDouble(7, locZ);
									insertstatement.setDouble(8, locP);
									insertstatement.setDouble(9, locF);
									insertstatement.setString(10, privacy);
									insertstatement.setString(11, server);
									insertstatement.setInt(12, pop);
									insertstatement.setString(13, group);
									insertstatement.setString(14, sign);

									insertstatement.executeUpdate();
									insertstatement.close();
									sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.GREEN+"Warp "
											+ ChatColor.WHITE + warpname + ChatColor.GREEN
											+ " saved");

								}
								conn.close();
								
								sender.sendMessage(ChatColor.YELLOW+String.valueOf(rec)+ChatColor.GREEN+" warp records succesfully imported from xWarp(SQLite) to Warptastic(SQLite)");
								return true;
								
							} catch (Exception e){
								// Rows inserted before the failure stay in W_Warps, and no count
								// is sent.
								sender.sendMessage(ChatColor.GRAY+"[Warptastic] "+ChatColor.RED+"Error: "+ChatColor.WHITE+e);
								return true;
							}
							

						}
		}
		// Reached for any argument shape no branch matched; nothing is imported.
		return true;
	}
}
