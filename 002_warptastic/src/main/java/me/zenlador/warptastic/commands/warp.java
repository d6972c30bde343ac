/*
 * Handles the warp command: with no arguments it shows help, with one it either reloads the config
 * or warps the calling player, and with two it warps a named online player. Each warp is looked up
 * by name in the W_Warps table through the DBConnection service, checked against its privacy flag,
 * and turned into a Location. The warp's popularity count is then incremented and stored through
 * the plugin. The player is given nausea and made to fly, and two scheduler tasks teleport them
 * after 20 and 30 ticks; the second task also undoes the effect and the flight change.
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

/**
 * Command executor for warping; it keeps the plugin for help, config reload, logging, popularity
 * updates and task scheduling.
 */
public class warp implements CommandExecutor {
	public warptastic plugin;

	public warp(warptastic plugin) {
		this.plugin = plugin;
	}

	/**
	 * Set when the executor is created, from DBConnection.getInstance(); every lookup below takes
	 * its connection from it.
	 */
	DBConnection service = DBConnection.getInstance();

	/**
	 * Always returns true, so Bukkit never prints the command's usage text, even after an error or
	 * an unhandled argument count.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// Stays null when the command comes from the console or another non-player sender.
		Player player  = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}

		if (args.length == 0) {
	  plugin.displayeHelp(sender);
		} else if (args.length == 1) { // warptastic warp WARP
			// Reload is checked before the player test, so the console can use it; a warp named
			// "reload" can't be reached this way.
			if (args[0].equalsIgnoreCase("reload")) {
				plugin.reloadConfig();
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
						+ ChatColor.GREEN + "Config and Storage Reloaded");
				return true;
			}
			if (player == null) {
				sender.sendMessage("This Command can only be run by a player.");
			} else {
				try {
					Connection con = service.getConnection();
					PreparedStatement stmt = con
							.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
					stmt.setString(1, args[0]);
					final ResultSet rs = stmt.executeQuery();
					// No row means no warp with that name; the statement is closed before the
					// early return.
					if (!rs.next()) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
								+ ChatColor.RED + "Warp does not exist");
						stmt.close();
						return true;
					}
					// A private warp is open only to holders of warptastic.admin and to its owner,
					// matched by name ignoring case; privacy must be the text "true" in any case.
					// A null privacy or owner value throws here and ends in the catch below.
					if (rs.getString("privacy").equalsIgnoreCase("true")
							&& !player.hasPermission("warptastic.admin")
							&& !rs.getString("owner").equalsIgnoreCase(
									player.getName())) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
								+ ChatColor.WHITE + args[0] + ChatColor.RED
								+ " is a private warpTIT");
						plugin.log.info(rs.getString("owner") + " "
								+ player.getName().toLowerCase());
						stmt.close();
						return true;
					}
					// Create the Warp Location
					final String warpName = rs.getString("warpname");
					final World world = Bukkit.getWorld(rs.getString("world"));
					final double x = rs.getDouble("x");
					final double y = rs.getDouble("y");
					final double z = rs.getDouble("z");
					final float p = (float) rs.getDouble("p");
					final float f = (float) rs.getDouble("f");
					// Bukkit's Location takes yaw then pitch, so the f column is used as yaw and p
					// as pitch.
					final Location locc = new Location(world, x, y, z, f, p);

					// Check each warp for times used, add 1 for each warp.
					// Popularity.
					Long pop = rs.getLong("popularity");
					// All values are copied out of the result set before the statement is closed,
					// because the scheduled tasks run later and use only these finals.
					stmt.close();
					// Three flight cases are handled so the player ends in the flight state they
					// started with: allowed but grounded is made to fly and then grounded again;
					// already flying keeps flying; not allowed is given flight and then has it
					// revoked.
					if (player.getAllowFlight() && !player.isFlying()) { // may fly but is not flying
						final Player playertimer = player;
						player.setFlying(true);
						// Nausea lasts 600 ticks with amplifier 10, but the 30-tick task removes
						// it, so it shows for about 1.5 seconds.
						player.addPotionEffect(new PotionEffect(
								PotionEffectType.CONFUSION, 600, 10));
						// Popularity goes up only on paths that schedule a teleport, before the
						// teleport itself runs.
						pop++;
						plugin.updatePop(warpName, pop);

						// 20 ticks is one second at the normal server rate; the player is moved to
						// the warp here.
						Bukkit.getServer().getScheduler()
								.scheduleSyncDelayedTask(plugin, new Runnable() {
									@Override
									public void run() {
										playertimer.teleport(locc);
									}
								}, 20L);
						// At 30 ticks the teleport is repeated, then flight and nausea are reset
						// and the player is told the warp name.
						Bukkit.getServer().getScheduler()
								.scheduleSyncDelayedTask(plugin, new Runnable() {
									@Override
									public void run() {
										playertimer.setFlying(false);
										playertimer
												.removePotionEffect(PotionEffectType.CONFUSION);
										playertimer.teleport(locc);
										playertimer
												.sendMessage(ChatColor.YELLOW
														+ "You have been warped to: "
														+ ChatColor.WHITE
														+ warpName);
									}
								}, 30L);
						return true;
					} else if (player.getAllowFlight() && player.isFlying()) {
						final Player playertimer = player;
						player.addPotionEffect(new PotionEffect(
								PotionEffectType.CONFUSION, 600, 10));
						pop++;
						plugin.updatePop(warpName, pop);
						Bukkit.getServer().getScheduler()
								.scheduleSyncDelayedTask(plugin, new Runnable() {
									@Override
									public void run() {
										playertimer.teleport(locc);
									}
								}, 20L);

						Bukkit.getServer().getScheduler()
								.scheduleSyncDelayedTask(plugin, new Runnable() {
									@Override
									public void run() {
										playertimer
												.removePotionEffect(PotionEffectType.CONFUSION);
										playertimer.teleport(locc);
										playertimer
												.sendMessage(ChatColor.YELLOW
														+ "You have been warped to: "
														+ ChatColor.WHITE
														+ warpName);
									}
								}, 30L);
						return true;
					}

					else if (player.getAllowFlight()) {
						rs.close();
						return true;
					}

					// Reached only when the player may not fly: flight is allowed and turned on
					// for the warp and both are switched off in the last task.
					final Player playertimer = player;
					player.setAllowFlight(true);
					player.setFlying(true);
					player.addPotionEffect(new PotionEffect(
							PotionEffectType.CONFUSION, 600, 10));
					pop++;
					plugin.updatePop(warpName, pop);
					Bukkit.getServer().getScheduler()
							.scheduleSyncDelayedTask(plugin, new Runnable() {
								@Override
								public void run() {
									playertimer.teleport(locc);
								}
							}, 20L); // Wait 1 second before tping
					Bukkit.getServer().getScheduler()
							.scheduleSyncDelayedTask(plugin, new Runnable() {
								@Override
								public void run() {
									playertimer.setFlying(false);
									playertimer.setAllowFlight(false);
									playertimer
											.removePotionEffect(PotionEffectType.CONFUSION);
									playertimer.teleport(locc);
									playertimer
											.sendMessage(ChatColor.YELLOW
													+ "You have been warped to: "
													+ ChatColor.WHITE
													+ warpName);
								}
							}, 30L);

				} catch (Exception e) {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
							+ ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				}
			}
		} else if (args.length == 2) {
			// Warping someone else needs warptastic.warp.other; the console skips this check
			// because player is null.
			if (player != null && !player.hasPermission("warptastic.warp.other")) {
				sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
						+ ChatColor.RED + "No Permission");
				return true;
			} else {
				// The first argument names the target, which must be online; the second names the
				// warp.
				if (Bukkit.getPlayer(args[0]) == null) {
					sender.sendMessage(args[0] + ChatColor.RED
							+ " is not online");
				} else if (Bukkit.getPlayer(args[0]) != null) {
					Player target = Bukkit.getPlayer(args[0]);
					try {
						Connection con = service.getConnection();
						PreparedStatement stmt = con
								.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						stmt.setString(1, args[1]);
						ResultSet rs = stmt.executeQuery();
						if (!rs.next()) {
							sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp does not exist");
							stmt.close();
							return true;
						}
						// The privacy check applies only to a player sender, so the console may
						// send anyone to a private warp; admins and the warp owner pass as in the
						// one-argument form.
						if (player != null
								&& rs.getString("privacy").equalsIgnoreCase("true")
								&& !player.hasPermission("warptastic.admin")
								&& !rs.getString("owner").equalsIgnoreCase(
										player.getName())) {
							sender.sendMessage(ChatColor.GRAY
									+ "[Warptastic] " + ChatColor.WHITE
									+ args[1] + ChatColor.RED
									+ " is a private warp");
							stmt.close();
							return true;
						}
						// Create the Warp Location
						final String warpName = rs.getString("warpname");
						final World world = Bukkit.getWorld(rs
								.getString("world"));
						final double x = rs.getDouble("x");
						final double y = rs.getDouble("y");
						final double z = rs.getDouble("z");
						final float p = (float) rs.getDouble("p");
						final float f = (float) rs.getDouble("f");
						final Location locc = new Location(world, x, y, z, f, p);
						// Check each warp for times used, add 1 for each warp.
						// Popularity.
						Long pop = rs.getLong("popularity");
						stmt.close();
						// Same three flight cases as for self-warps, applied to the target, so the
						// target's own flight state is restored.
						if (target.getAllowFlight() && !target.isFlying()) { // may fly but is not flying
							final Player targettimer = target;
							target.setFlying(true);
							target.addPotionEffect(new PotionEffect(
									PotionEffectType.CONFUSION, 600, 10));
							pop++;
							plugin.updatePop(warpName, pop);
							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													targettimer.teleport(locc);
												}
											}, 20L);

							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													// Both the sender and the target are told of the
													// finished warp once the target's flight and nausea
													// are reset.
													targettimer.setFlying(false);
													targettimer
															.removePotionEffect(PotionEffectType.CONFUSION);
													targettimer.teleport(locc);
													sender.sendMessage(ChatColor.WHITE
															+ targettimer
																	.getDisplayName()
															+ ChatColor.YELLOW
															+ " has been warped to: "
															+ ChatColor.WHITE
															+ warpName);
													targettimer
															.sendMessage(ChatColor.WHITE
																	+ sender.getName()
																	+ ChatColor.YELLOW
																	+ " has warped you to: "
																	+ ChatColor.WHITE
																	+ warpName);
												}
											}, 30L);
							return true;
						} else if (target.getAllowFlight() && target.isFlying()) {
							final Player targettimer = target;
							target.addPotionEffect(new PotionEffect(
									PotionEffectType.CONFUSION, 600, 10));
							pop++;
							plugin.updatePop(warpName, pop);
							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													targettimer.teleport(locc);
												}
											}, 20L);

							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													targettimer
															.removePotionEffect(PotionEffectType.CONFUSION);
													targettimer.teleport(locc);
													sender.sendMessage(ChatColor.WHITE
															+ targettimer
																	.getDisplayName()
															+ ChatColor.YELLOW
															+ " has been warped to: "
															+ ChatColor.WHITE
															+ warpName);
													targettimer
															.sendMessage(ChatColor.WHITE
																	+ sender.getName()
																	+ ChatColor.YELLOW
																	+ " has warped you to "
																	+ ChatColor.WHITE
																	+ warpName);
												}
											}, 30L);
							return true;
						} else if (!target.getAllowFlight()) {
							final Player targettimer = target;
							target.setAllowFlight(true);
							target.setFlying(true);
							target.addPotionEffect(new PotionEffect(
									PotionEffectType.CONFUSION, 600, 10));
							pop++;
							plugin.updatePop(warpName, pop);
							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													targettimer.teleport(locc);
												}
											}, 20L);

							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(plugin,
											new Runnable() {
												@Override
												public void run() {
													targettimer.setFlying(false);
													targettimer.setAllowFlight(false);
													targettimer
															.removePotionEffect(PotionEffectType.CONFUSION);
													targettimer.teleport(locc);
													sender.sendMessage(ChatColor.WHITE
															+ targettimer
																	.getDisplayName()
															+ ChatColor.YELLOW
															+ " has been warped to: "
															+ ChatColor.WHITE
															+ warpName);
													targettimer
															.sendMessage(ChatColor.WHITE
																	+ sender.getName()
																	+ ChatColor.YELLOW
																	+ " has warped you to "
																	+ ChatColor.WHITE
																	+ warpName);
												}
											}, 30L);
							return true;
						} else {
							rs.close();
						}
					} catch (Exception e) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
								+ ChatColor.RED + "Error: " + ChatColor.WHITE
								+ e);
					}
				}
			}
		}
		// Any other argument count, such as three or more, ends here without a message.
		return true;
	}
}
