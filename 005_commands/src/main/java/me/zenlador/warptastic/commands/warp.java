/*
 * Handles the warp command in four forms: no arguments shows help, "reload" reloads the config,
 * one warp name teleports the calling player, and a player name plus a warp name teleports that
 * online player. Each teleport looks up the warp row by name in W_Warps through the shared
 * DBConnection. It refuses private warps unless the caller owns the warp or has admin permission,
 * then raises the warp's popularity through the plugin. It then applies nausea and flight, and
 * schedules two synchronous teleports: one after 20 ticks, and a final one that removes the
 * effect, restores the flight state and reports the warp.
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
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class warp implements CommandExecutor {
	public warptastic plugin;

	public warp(warptastic plugin) {
		this.plugin = plugin;
	}

	/**
	 * The field initializer runs before the constructor body, so the connection service is fetched
	 * once per executor instance.
	 */
	DBConnection service = DBConnection.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}

		// The config value is in seconds and the scheduler counts ticks at 20 per second, so a
		// value of 3 gives a final step 60 ticks after the command.
		int fwarp = plugin.getConfig().getInt("WarpEffectDuration");
		final int finishWarp = fwarp * 20;
		if (args.length == 0) {
			plugin.displayeHelp(sender);
			return true;
		} else if (args.length == 1) {
			// reload the config
			if (args[0].equalsIgnoreCase("reload")) {
				plugin.reloadConfig();
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.GREEN + "Config and Storage Reloaded");
				return true;
			}
			// Warping yourself needs a player, because the location change and effects are applied
			// to the sender.
			if (player == null) {
				sender.sendMessage("This Command can only be run by a player.");
				return true;
			}
			try {
				Connection con = service.getConnection();
				// The warp name is bound as a parameter, so any text typed by the player is
				// matched as a value.
				PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
				stmt.setString(1, args[0]);
				ResultSet rs = stmt.executeQuery();

				if (!rs.next()) {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp does not exist");
					stmt.close();
					return true;
				}
				// A warp is private only when its privacy column reads "true" in any case. The
				// warp is refused only if all three conditions hold, so either the admin
				// permission or a case-insensitive match between owner and player name lets the
				// player through.
				if ((rs.getString("privacy").equalsIgnoreCase("true")) && (!player.hasPermission("warptastic.admin"))
						&& (!(rs.getString("owner").equalsIgnoreCase(player.getName())))) {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.WHITE + args[0] + ChatColor.RED + " is a private warp");
					stmt.close();
					return true;
				}
				final String warpName = rs.getString("warpname");
				// Location and popularity are read before stmt.close(), because closing a JDBC
				// statement also closes its result set.
				final Location locc = plugin.compileLocation(rs);
				Long pop = rs.getLong("popularity");
				stmt.close();

				// The branches split on whether flight is allowed and whether the player is
				// flying, so that each player's original flight state can be restored at the end.
				if (player.getAllowFlight() && !player.isFlying()) {
					// set up player for warp
					final Player playertimer = player;
					// Flight is switched on so the player hovers while nauseated instead of
					// falling during the wait.
					player.setFlying(true);
					// Nausea lasts 600 ticks (30 seconds) at amplifier 10 and is removed by the
					// final task. A duration longer than 30 seconds lets the effect run out first.
					player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
					// Popularity is incremented from the value just read and written back whole
					// through updatePop.
					pop += 1;
					plugin.updatePop(warpName, pop);
					// The first teleport fires 20 ticks (one second) after the command. It
					// re-enables flying because arrival at a new location can leave the player not
					// flying.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.teleport(locc);
							playertimer.setFlying(true);
						}
					}, 20L);
					// final teleport and removal of potion effects/flight
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.removePotionEffect(PotionEffectType.CONFUSION);
							playertimer.teleport(locc);
							playertimer.setFlying(false);
							playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
						}
					}, finishWarp);
					return true;
				} else if (player.getAllowFlight() && player.isFlying()) {
					// set up player for warp
					final Player playertimer = player;
					player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
					pop += 1;
					plugin.updatePop(warpName, pop);
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.teleport(locc);
						}
					}, 20L);
					// final teleport and removal of potion effects
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.removePotionEffect(PotionEffectType.CONFUSION);
							playertimer.teleport(locc);
							playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
						}
					}, finishWarp);
					return true;
				} else if (!(player.getAllowFlight())) {
					// set up player for warp
					final Player playertimer = player;
					player.setAllowFlight(true);
					player.setFlying(true);
					player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
					pop += 1;
					plugin.updatePop(warpName, pop);
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.teleport(locc);
							playertimer.setFlying(true);
						}
					}, 20L);
					// final teleport and removal of potion effects
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						public void run() {
							playertimer.removePotionEffect(PotionEffectType.CONFUSION);
							playertimer.teleport(locc);
							playertimer.setFlying(false);
							playertimer.setAllowFlight(false);
							playertimer.sendMessage(ChatColor.YELLOW + "You have been warped to: " + ChatColor.WHITE + warpName);
						}
					}, finishWarp);
					return true;
				}
				rs.close();
				return true;
			} catch (Exception e) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				return true;
			}
		} else if (args.length == 2) {
			// The console has no player object, so it skips this permission check and may warp
			// anyone.
			if ((player != null) && (!player.hasPermission("warptastic.warp.other"))) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "No Permission");
				return true;
			}
			// Bukkit.getPlayer returns null when no online player matches, so the target is only
			// fetched after this check succeeds.
			if (Bukkit.getPlayer(args[0]) == null) {
				sender.sendMessage(args[0] + ChatColor.RED + " is not online");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			try {
				Connection con = service.getConnection();
				PreparedStatement stmt = con.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
				stmt.setString(1, args[1]);
				ResultSet rs = stmt.executeQuery();

				if (rs.next()) {
					// Check the privacy settings
					if ((rs.getString("privacy").equalsIgnoreCase("true")) && (player != null) && (!player.hasPermission("warptastic.admin")) && (!rs.getString("owner").equalsIgnoreCase(player.getName()))) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.WHITE + args[1] + ChatColor.RED + " is a private warp");
						stmt.close();
						return true;
					}
					final String warpName = rs.getString("warpname");

					// This branch builds the location itself from the world name and coordinates
					// in the row. Column f goes into the yaw slot and p into the pitch slot of the
					// Location constructor.
					World world = Bukkit.getWorld(rs.getString("world"));
					double x = rs.getDouble("x");
					double y = rs.getDouble("y");
					double z = rs.getDouble("z");
					float p = (float) rs.getDouble("p");
					float f = (float) rs.getDouble("f");
					final Location locc = new Location(world, x, y, z, f, p);
					Long pop = rs.getLong("popularity");
					stmt.close();

					// The same three flight cases as the self-warp apply here, judged on the
					// target's state, not the sender's.
					if (target.getAllowFlight() && !target.isFlying()) {
						// set up player for warp
						final Player targettimer = target;
						target.setFlying(true);
						target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
						pop += 1;
						plugin.updatePop(warpName, pop);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.teleport(locc);
								targettimer.setFlying(true);
							}
						}, 20L);
						// final teleport and removal of potion effects/flight
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.removePotionEffect(PotionEffectType.CONFUSION);
								targettimer.teleport(locc);
								targettimer.setFlying(false);
								// The sender is captured by the delayed task, so both sender and
								// target are told only once the final teleport has run.
								sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE
										+ warpName);
								targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW + " has warped you to: " + ChatColor.WHITE + warpName);
							}
						}, finishWarp);
						return true;
					} else if (target.getAllowFlight() && target.isFlying()) {
						// set up player for warp
						final Player targettimer = target;
						target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
						pop += 1;
						plugin.updatePop(warpName, pop);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.teleport(locc);
							}
						}, 20L);
						// final teleport and removal of potion effects
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.removePotionEffect(PotionEffectType.CONFUSION);
								targettimer.teleport(locc);
								sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE
										+ warpName);
								targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW + " has warped you to " + ChatColor.WHITE + warpName);
							}
						}, finishWarp);
						return true;
					} else if (!(target.getAllowFlight())) {
						// set up player for warp
						final Player targettimer = target;
						// The target is granted flight only for the duration of the warp, and the
						// final task takes it away again.
						target.setAllowFlight(true);
						target.setFlying(true);
						target.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 600, 10));
						pop += 1;
						plugin.updatePop(warpName, pop);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.teleport(locc);
								targettimer.setFlying(true);
							}
						}, 20L);
						// final teleport and removal of potion effects
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								targettimer.removePotionEffect(PotionEffectType.CONFUSION);
								targettimer.teleport(locc);
								targettimer.setFlying(false);
								targettimer.setAllowFlight(false);
								sender.sendMessage(ChatColor.WHITE + targettimer.getDisplayName() + ChatColor.YELLOW + " has been warped to: " + ChatColor.WHITE
										+ warpName);
								targettimer.sendMessage(ChatColor.WHITE + sender.getName() + ChatColor.YELLOW + " has warped you to " + ChatColor.WHITE + warpName);
							}
						}, finishWarp);
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp does not exist");
					stmt.close();
					return true;
				}
				rs.close();
				return true;

			} catch (Exception e) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				return true;
			}
		} else
			return true;
	}

}
