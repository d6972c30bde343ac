/*
 * Handles the warp command: with no arguments it shows help, with one it either reloads the config
 * or sends the calling player to a named warp, and with two it sends the online player named first
 * to the warp named second. Each warp is read by name from the W_Warps table and must pass checks
 * for existence, privacy, sign-only status and a loaded world before anyone moves. A warp lifts
 * the player into flight, can add nausea, and raises the warp's popularity. Two delayed tasks then
 * run on the server thread: one teleports at 15 ticks, and the other teleports again after the
 * configured duration and restores flight state.
 */
package me.zenlador.warptastic.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import me.zenlador.warptastic.DBConnection;
import me.zenlador.warptastic.warptastic;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Bukkit executor for the warp command; each call reads config and database afresh and keeps no
 * state between calls.
 */
public class warp implements CommandExecutor {
    /**
     * Plugin instance that supplies config, help text, location building, popularity updates and
     * the shared SignWarpMap.
     */
    public warptastic plugin;
    public warp(warptastic plugin) {
        this.plugin = plugin;
    }
    /**
     * Shared database access object obtained once per executor instance; each warp lookup asks it
     * for a connection.
     */
    DBConnection service = DBConnection.getInstance();

    
	/**
	 * Returns true on every path, so Bukkit never prints the command's usage line; errors are
	 * reported to the sender as chat messages instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	// Stays null when the command comes from the console or a command block, and later checks
    	// use that null to tell those senders apart.
    	Player player = null;
        if (sender instanceof Player ) {
            player = (Player) sender;
        }
        
        // Boxed Boolean from the config, unboxed by the later comparisons with true; a missing key
        // reads as false.
        Boolean WEffect = plugin.getConfig().getBoolean("WarpEffect.WarpEffect");
        
        // Effect length in seconds; a zero, including a missing key, is raised to 1 so the final
        // task still lands after the 15-tick first teleport.
        int fwarp =  plugin.getConfig().getInt("WarpEffect.WarpEffectDuration");
        if(fwarp == 0)
        {
        	fwarp = 1;
        }
        // Converts seconds to server ticks at 20 per second, e.g. a duration of 3 gives 60 ticks
        // and a duration of 0 becomes 1 and gives 20 ticks.
        int finishWarp = fwarp * 20;
        
        //
        // No Args
        //
        if (args.length == 0) {
            // Bare command prints the plugin's help to whoever sent it.
            plugin.displayeHelp(sender);
            return true;
            }
        
        //
        // One Arg
        //
	    else if (args.length == 1) {
        	//
        	// Reload
        	
            if (args[0].equalsIgnoreCase("reload")) {
                // Re-reads the plugin config, so effect settings change from the next command on,
                // since they are read on every call.
                plugin.reloadConfig();
                sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.GREEN + "Config and Storage Reloaded");
                return true;
                }
            
            //
        	// Warp Player
            else {
                // From console ?
                if (player == null) {
                    // A warp in the one-argument form moves the sender, which only a player can
                    // be.
                    sender.sendMessage("This Command can only be run by a player.");
                    return true;
                }
                try {
                    Connection con = service.getConnection();          
                    // Name goes in as a bound parameter; only the first matching row is read,
                    // through the single rs.next call below.
                    PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
                    stmt.setString(1, args[0]);
                    ResultSet rs = stmt.executeQuery();

                    //
                    // Warp Doesn't Exist
                    //
                    if(!rs.next()) {
                        // Closing the statement also closes its result set under JDBC rules.
                        sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED  + "Warp does not exist");
                        stmt.close();
                        return true;
                     	}
                    //
                    // Privacy
                    // 
                    else if(rs.getString("privacy").equalsIgnoreCase("true") && !player.hasPermission("warptastic.admin") && !rs.getString("owner").equalsIgnoreCase(player.getName())) {
                        // Reached when the row's privacy is "true" and the player is neither a
                        // warptastic.admin holder nor the owner, with the owner name compared
                        // case-insensitively.
                        sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.WHITE + args[0] + ChatColor.RED + " is a private warp");
                        stmt.close();
                        return true;
                        }
                    //
                    // Sign
                    //
                    else if(rs.getString("sign").equalsIgnoreCase("true") && !plugin.SignWarpMap.containsKey(player) && !player.hasPermission("warptastic.signonly.bypass")) {
                        // Reached for a sign-only warp unless the player has an entry in
                        // SignWarpMap or holds warptastic.signonly.bypass; the map entry is how a
                        // sign use lets the command through.
                        sender.sendMessage(ChatColor.GRAY +"[Warptastic] "+ ChatColor.WHITE  + args[0] + ChatColor.RED + " is a Sign Only warp");
                        stmt.close();
                        return true;
                        }
                    //
                    // World Doesn't Exist
                    //
                    else {
                        String world = rs.getString("world");
                        // The stored world name must match a world currently loaded on the server,
                        // or the location could not be built.
                        if(Bukkit.getWorld(world) == null) {
                            sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "World '" + world + "' is currently unavailable");
                            stmt.close();
                            return true;
                        	}
                        //
                        // Warp
                        //
                        else {
                        	// Name, location and popularity are read out before the statement is
                        	// closed, because closing it closes the result set they come from.
                        	final String warpName = rs.getString("warpname");
                            // The location is built from the current row, so this call must come
                            // before stmt.close.
                            final Location locc =  plugin.compileLocation(rs);
                            Long pop = rs.getLong("popularity");
                            stmt.close();
                            
                     //
                     // Allow Flight - Can Fly
                     // 
                     if(player.getAllowFlight() && !player.isFlying()) {                      
                         // Branch for a player allowed to fly but standing: flying is switched on
                         // now so the player is airborne during the effect, and the final task
                         // switches it off again.
                         final Player playertimer = player;
                         player.setFlying(true);
                         // Nausea for 600 ticks at amplifier 10; the final task removes it, so it
                         // lasts only finishWarp ticks unless the duration passes 30 seconds, e.g.
                         // 40 seconds gives 800 ticks and the effect ends on its own at 600.
                         if(WEffect == true) player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                         
                         // Popularity goes up by one when the warp is scheduled, before either
                         // teleport has run.
                         pop = pop + 1;
                         plugin.updatePop(warpName, pop);
                         // First teleport after 15 ticks keeps flying on so the player does not
                         // fall at the destination while the effect plays.
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.teleport(locc);
                            	 playertimer.setFlying(true);
                                } 
                            },15L);
                         // Second teleport at finishWarp ticks puts the player back at the same
                         // location in case they drifted while flying, then clears nausea and
                         // flight.
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.removePotionEffect(PotionEffectType.CONFUSION);                            	 
                                 playertimer.teleport(locc);
                            	 playertimer.setFlying(false);
                                 playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
                                 // Removing the entry means a sign grants passage through the
                                 // sign-only check for one completed warp only.
                                 if(plugin.SignWarpMap.containsKey(playertimer)) { plugin.SignWarpMap.remove(playertimer); }
                                } 
                            }, finishWarp);
                       return true;
                     	}
                     //
                     // Allow Flight - Is Flying
                     // 
                     else if(player.getAllowFlight() && player.isFlying()) {                    
                         // Branch for a player already flying: flying is left on throughout and
                         // the final task does not switch it off, keeping the player's prior
                         // state.
                         final Player playertimer = player;
                         if(WEffect == true) player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                         
                         pop = pop + 1;
                         plugin.updatePop(warpName, pop);
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.teleport(locc);
                            	 playertimer.setFlying(true);
                                } 
                            },15L);
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.removePotionEffect(PotionEffectType.CONFUSION);                           	 
                                 playertimer.teleport(locc);
                                 playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
                                 if(plugin.SignWarpMap.containsKey(playertimer)) { plugin.SignWarpMap.remove(playertimer); }
                                } 
                            }, finishWarp);
                       return true;
                     	}

                     else if(player.getAllowFlight()) {
                    	 
                    	 rs.close();
                    	 return true;
                    	 
                     	}
                     //
                     // Allow Flight - No Flight
                     // 
                     else {
                     	
                         // Branch for a player without flight: flight is granted for the warp so
                         // they can hover during the effect.
                         final Player playertimer = player;
                         player.setAllowFlight(true);
                         player.setFlying(true);
                         if(WEffect == true ) player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                         
                         pop = pop + 1;
                         plugin.updatePop(warpName, pop);
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.teleport(locc);
                            	 playertimer.setAllowFlight(true);
                            	 playertimer.setFlying(true);
                                } 
                            },15L);
                         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                             public void run() {
                            	 playertimer.removePotionEffect(PotionEffectType.CONFUSION); 
                            	 playertimer.teleport(locc);
                            	 // Game mode value 1 is creative in Bukkit's numbering; creative
                            	 // players keep allowFlight, everyone else loses the flight
                            	 // granted above.
                            	 int gm = playertimer.getGameMode().getValue();
                            	 if(gm != 1) {
                                	 playertimer.setAllowFlight(false);
                            		 }
                            	 playertimer.setFlying(false);
                                 playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
                                 if(plugin.SignWarpMap.containsKey(playertimer)) { plugin.SignWarpMap.remove(playertimer); }
                                } 
                            }, finishWarp);
                       return true;
                     } 
                    } 
                   }  
                } catch (Exception e) { sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e); }
                }    
	        // Reached after the catch block reports a database or other error, so the command
	        // still counts as handled.
	        return true;
            }
        //
        // Two args
        //
        else if (args.length == 2) {
        	
            // Warping another player needs permission
            if (!(player == null) && !player.hasPermission("warptastic.warp.other")) {
                // Player senders need warptastic.warp.other to move someone else; the console
                // skips this check because player is null.
                sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "No Permission");
                return true;
                }
            //
            // Warp Other Player
            //
            else {
                if(Bukkit.getPlayer(args[0]) != null) {
                    // The target is looked up by the name in the first argument and must be
                    // online; otherwise the sender is told the name is not online.
                    Player target = Bukkit.getPlayer(args[0]);
                    try {
                        Connection con = service.getConnection();          
                        PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
                        // The warp name is the second argument in this form.
                        stmt.setString(1, args[1]);
                        ResultSet rs = stmt.executeQuery();
                        //
                        // Warp Doesn't Exist
                        //
                        if(!rs.next()) {
                            sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED  + "Warp does not exist");
                            stmt.close();
                            return true;
                         	}
                        //
                        // Privacy
                        // 
                        else if(rs.getString("privacy").equalsIgnoreCase("true") && !(player == null ) && !player.hasPermission("warptastic.admin") && !rs.getString("owner").equalsIgnoreCase(player.getName())) {
                            // Privacy is judged against the sender, not the target, and a console
                            // sender is never stopped by it.
                            sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.WHITE + args[1] + ChatColor.RED + " is a private warp");
                            stmt.close();
                            return true;
                            }
                        //
                        // Sign
                        //
                        else if(rs.getString("sign").equalsIgnoreCase("true") && !(player == null) && !player.hasPermission("warptastic.signonly.bypass") && !player.hasPermission("warptastic.signonly.bypass")) {
                            // For player senders only the bypass permission lets a sign-only warp
                            // through here; SignWarpMap is not consulted or cleared in the
                            // two-argument form.
                            sender.sendMessage(ChatColor.GRAY +"[Warptastic] "+ ChatColor.WHITE  + args[1] + ChatColor.RED + " is a Sign Only warp");
                            stmt.close();
                            return true;
                            }
                        //
                        // World Doesn't Exist
                        //
                        else {
                            String world = rs.getString("world");
                            if(Bukkit.getWorld(world) == null) {
                                sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "World '" + world + "' is currently unavailable");
                                stmt.close();
                                return true;
                            	}
                            //
                            // Warp
                            //
                            else {
                            	final String warpName = rs.getString("warpname");
                                final Location locc =  plugin.compileLocation(rs);
                                Long pop = rs.getLong("popularity");
                                stmt.close();
                                
                        //
                        // Allow Flight - Can Fly
                        // 
                        if(target.getAllowFlight() && !target.isFlying()) {                      
                            // Same flight handling as the one-argument form, applied to the target
                            // player instead of the sender.
                            final Player targettimer = target;
                            target.setFlying(true);
                            if(WEffect == true ) target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                            
                            pop = pop + 1;
                            plugin.updatePop(warpName, pop);
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                public void run() {
                                	targettimer.teleport(locc);
            	                	targettimer.setFlying(true);

                           	 	   } 
                               },15L);
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                public void run() {
                               	    targettimer.removePotionEffect(PotionEffectType.CONFUSION); 
                               	    targettimer.teleport(locc);
            	                	targettimer.setFlying(false);
                                    // Both the sender and the target get a message once the final
                                    // teleport has run, not when the command is typed.
                                    sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE + warpName);
                                    targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW  + " has warped you to: " + ChatColor.WHITE + warpName);
                               	 	} 
                               }, finishWarp);
                          return true;
                        	}
                        //
                        // Allow Flight - Is Flying
                        // 
                        else if(target.getAllowFlight() && target.isFlying()) {                    
                            final Player targettimer = target;
                            if(WEffect == true ) target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                            
                            pop = pop + 1;
                            plugin.updatePop(warpName, pop);
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                public void run() {
                                	targettimer.teleport(locc);
            	                	targettimer.setFlying(true);
                           	 	   } 
                               },15L);
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                public void run() {
                               	    targettimer.removePotionEffect(PotionEffectType.CONFUSION); 
                               	    targettimer.teleport(locc);
                                    sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE + warpName);
                                    targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW  + " has warped you to " + ChatColor.WHITE + warpName);
                               	 	} 
                               }, finishWarp);
                          return true;
                        	}

                        //
                        // Allow Flight - No Flight
                        // 
                        else if(!target.getAllowFlight()) {                      
                            // Target without flight gets it for the duration; the final task takes
                            // it away again unless the target is in creative mode.
                            final Player targettimer = target;
                            target.setAllowFlight(true);
                            target.setFlying(true);
                            if(WEffect == true ) target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
                            
                            pop = pop + 1;
                            plugin.updatePop(warpName, pop);
                            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                public void run() {
                               	 	targettimer.teleport(locc);
          	                		targettimer.setFlying(true);
                          	 	   } 
                              },15L);
                           Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                               public void run() {
                              	    targettimer.removePotionEffect(PotionEffectType.CONFUSION); 
                              	    targettimer.teleport(locc);
                              	 int gm = targettimer.getGameMode().getValue();
                            	 if(gm != 1) {
                                	 targettimer.setAllowFlight(false);
                            		 }
          	                		targettimer.setFlying(false);
                                   sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE + warpName);
                                   targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW  + " has warped you to " + ChatColor.WHITE + warpName);
                              	 	} 
                              }, finishWarp);
                         return true;
                       	}
                        else { rs.close(); }
                            }
                            }	
                    		} catch (Exception e) { sender.sendMessage(ChatColor.GRAY +"[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e); }
                    		} else { sender.sendMessage(args[0] + ChatColor.RED + " is not online"); }
                    		// Reached after an offline target or a caught error; both still count
                    		// as handled.
                    		return true;
            		}
        		} // End Command
            // Any other argument count falls through here without a message.
            return true;
			}	              
    }
