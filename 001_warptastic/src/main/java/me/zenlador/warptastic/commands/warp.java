/*
 * Handles the warp command: no arguments shows help, "reload" reloads the config, a single warp
 * name teleports the calling player, and a player name plus a warp name teleports that online
 * player. Each teleport reads the warp row from W_Warps through the shared DBConnection instance
 * and applies the privacy rule. It then raises the warp's popularity through the plugin and
 * schedules two delayed tasks on the main thread. The first task places the traveller at the
 * destination in flight after 15 ticks. The second task, after the configured duration, clears the
 * nausea effect, teleports again and resets flight according to which of three flight branches was
 * taken.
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
	/**
	 * Plugin instance used for config values, help text, reload, location building, popularity
	 * updates and as the owner of scheduled tasks.
	 */
	public warptastic plugin;

	public warp(warptastic plugin) {
		this.plugin = plugin;
	}

	/**
	 * Field initializers run before the constructor body, so the singleton is fetched when the
	 * executor is created. Both warp paths take their connection from it.
	 */
	DBConnection service = DBConnection.getInstance();

	@Override
	public boolean onCommand(final CommandSender sender, Command cmd,
			String label, String[] args) {
		// Stays null for the console. The one-argument warp then refuses to run, and the
		// two-argument warp skips both the permission check and the privacy check.
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		final Boolean WEffect = this.plugin.getConfig().getBoolean(
				"WarpEffect.WarpEffect");
		final int fwarp = this.plugin.getConfig().getInt(
				"WarpEffect.WarpEffectDuration");
		// The duration is multiplied by 20 server ticks, so it is treated as seconds. Zero is
		// raised to 1, so the final task is never scheduled at zero delay: 0 gives 20 ticks and 3
		// gives 60 ticks.
		int foo = fwarp;
		if (fwarp == 0) {
			foo = 1;
		}
		final int finishWarp = foo * 20;
			/**
			 * No Args
			 */
			if (args.length == 0) {
				this.plugin.displayeHelp(sender);
				return true;
			}
			/**
			 * One Arg
			 */
			if (args.length == 1) {
				// Reload Command
				if (args[0].equalsIgnoreCase("reload")) {
					// Reload is checked before the player test, so any sender, including the
					// console, reaches it.
					this.plugin.reloadConfig();
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
							+ ChatColor.GREEN + "Config and Storage Reloaded");
					return true;
				}
				// Player?
				if (player == null) {
					sender.sendMessage("This Command can only be run by a player.");
					return true;
				}
				try {
					final Connection con = this.service.getConnection();
					final PreparedStatement stmt = con
							.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
					// The name is bound as a parameter. Only the first row returned is used,
					// because rs.next() is called once.
					stmt.setString(1, args[0]);
					final ResultSet rs = stmt.executeQuery();
					if (rs.next()) {
						// Check if its a Private Warp
						if (rs.getString("privacy").equalsIgnoreCase("true")) {
							// The warp is refused only when the player lacks admin permission and
							// also is not the owner. The owner name is compared ignoring case.
							if (!player.hasPermission("warptastic.admin")
									&& !rs.getString("owner")
											.equalsIgnoreCase(player.getName())) {
								sender.sendMessage(ChatColor.GRAY
										+ "[Warptastic] " + ChatColor.WHITE
										+ args[0] + ChatColor.RED
										+ " is a private warp");
								// Closing the statement on this early return also closes its
								// result set under JDBC rules.
								stmt.close();
								return true;
							}
						}
						// On to the Warp Code
						final String warpName = rs.getString("warpname");
						// The plugin builds the location from the current row, so rs must still be
						// positioned on it here.
						final Location locc = this.plugin.compileLocation(rs); // all
																			   // my
																			   // location
																			   // data
																			   // in
																			   // 1
																			   // method
																			   // ;)
						Long pop = rs.getLong("popularity");
						// In this branch flight was allowed but the player was on the ground, so
						// flying is switched on now and switched off in the final task.
						if (player.getAllowFlight()
								&& !player.isFlying()) {
							// The player local is not final, so this final copy is what the
							// anonymous Runnables capture.
							final Player playertimer = player;
							player.setFlying(true);
							if (WEffect) {
								player.addPotionEffect(new PotionEffect(
										PotionEffectType.CONFUSION, 600, 10));
							}
							// Popularity is written when the tasks are scheduled, before either
							// task has run.
							pop++;
							this.plugin.updatePop(warpName, pop);
							// After 15 ticks the player is moved to the destination and kept
							// flying until the final task runs.
							Bukkit.getServer().getScheduler()
									.scheduleSyncDelayedTask(this.plugin,
											new Runnable() {
												@SuppressWarnings("deprecation")
												@Override
												public void run() {
													playertimer
															.teleport(locc);
													playertimer
															.setFlying(true);
												}
											}, 15L);
							// For any positive duration finishWarp is at least 20, so this task
							// runs after the 15-tick one. It removes the confusion effect, which
							// lasts 600 ticks unless removed here, and teleports again to the
							// exact location.
							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(this.plugin,
											new Runnable() {
												@SuppressWarnings("deprecation")
												@Override
												public void run() {
													playertimer
															.removePotionEffect(PotionEffectType.CONFUSION);
													playertimer
															.teleport(locc);
													playertimer
															.setFlying(false);
													playertimer
															.sendMessage(ChatColor.YELLOW
																	+ "You have been warped to: "
																	+ ChatColor.WHITE
																	+ warpName);
												}
											}, finishWarp);
						} else if (player.getAllowFlight()
								&& player.isFlying()) {
							// In this branch the player was already flying, so the final task
							// leaves flight on.
							final Player playertimer = player;
							if (WEffect) {
								player.addPotionEffect(new PotionEffect(
										PotionEffectType.CONFUSION, 600, 10));
							}
							pop++;
							this.plugin.updatePop(warpName, pop);
							Bukkit.getServer().getScheduler()
									.scheduleSyncDelayedTask(this.plugin,
											new Runnable() {
												@SuppressWarnings("deprecation")
												@Override
												public void run() {
													playertimer
															.teleport(locc);
													playertimer
															.setFlying(true);
												}
											}, 15L);
							Bukkit.getServer()
									.getScheduler()
									.scheduleSyncDelayedTask(this.plugin,
											new Runnable() {
												@SuppressWarnings("deprecation")
												@Override
												public void run() {
													playertimer
															.removePotionEffect(PotionEffectType.CONFUSION);
													playertimer
															.teleport(locc);
													playertimer
															.sendMessage(ChatColor.YELLOW
																	+ "You have been warped to: "
																	+ ChatColor.WHITE
																	+ warpName);
												}
											}, finishWarp);
						} else {
							// In this branch the player had no flight permission, so it is granted
							// for the hover and taken back in the final task.
							if (!player.getAllowFlight()) {
								final Player playertimer = player;
								player.setAllowFlight(true);
								player.setFlying(true);
								if (WEffect) {
									player.addPotionEffect(new PotionEffect(
											PotionEffectType.CONFUSION, 600,
											10));
								}
								pop++;
								this.plugin.updatePop(warpName, pop);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														playertimer
																.teleport(locc);
														playertimer
																.setAllowFlight(true);
														playertimer
																.setFlying(true);
													}
												}, 15L);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(
												this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														playertimer
																.removePotionEffect(PotionEffectType.CONFUSION);
														playertimer
																.teleport(locc);
														// The deprecated numeric game mode value explains
														// the warning suppression. Flight permission is
														// revoked only when that value is not 1.
														final int gm = playertimer
																.getGameMode()
																.getValue();
														if (gm != 1) {
															playertimer
																	.setAllowFlight(false);
														}
														playertimer
																.setFlying(false);
														playertimer
																.sendMessage(ChatColor.YELLOW
																		+ "You have been warped to: "
																		+ ChatColor.WHITE
																		+ warpName);
													}
												}, finishWarp);
							}
						}
					} else {
						// No row matched, so nothing is scheduled and popularity is untouched.
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
								+ ChatColor.RED + "Warp does not exist");
					}
					stmt.close();
				} catch (final Exception e) {
					// Any exception is shown to the sender through its toString, including
					// database failures and null-column errors.
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
							+ ChatColor.RED + "Error: " + ChatColor.WHITE + e);
				}
			}
			/**
			 * Two Args
			 */
			if (args.length == 2) {
				// Players need the warp-other permission; the console passes this check because
				// player is null.
				if (player != null
						&& !player.hasPermission("warptastic.warp.other")) {
					sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
							+ ChatColor.RED + "No Permission");
					return true;
				}
				// The target must be online. Its name is the first argument and the warp name is
				// the second.
				if (Bukkit.getPlayer(args[0]) != null) {
					final Player target = Bukkit.getPlayer(args[0]);
					try {
						final Connection con = this.service.getConnection();
						final PreparedStatement stmt = con
								.prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
						stmt.setString(1, args[1]);
						final ResultSet rs = stmt.executeQuery();
						if (rs.next()) {
							if (rs.getString("privacy").equalsIgnoreCase(
									"true")) {
								// The console may use any warp
								if (player != null
										&& !player.hasPermission("warptastic.admin")
										&& !rs.getString("owner")
												.equalsIgnoreCase(
														player.getName())) {
									sender.sendMessage(ChatColor.GRAY
											+ "[Warptastic] " + ChatColor.WHITE
											+ args[1] + ChatColor.RED
											+ " is a private warp");
									stmt.close();
									return true;
								}
							}
							final String warpName = rs.getString("warpname");
							// Here the location is built directly from the row's columns. The
							// constructor takes yaw before pitch, so column f becomes the yaw and
							// column p becomes the pitch.
							final World world = Bukkit.getWorld(rs
									.getString("world"));
							final double x = rs.getDouble("x");
							final double y = rs.getDouble("y");
							final double z = rs.getDouble("z");
							final float p = (float) rs.getDouble("p");
							final float f = (float) rs.getDouble("f");
							final Location locc = new Location(world, x, y, z,
									f, p);
							// The same popularity and three-way flight handling as the
							// single-player path follows, applied to the target instead of the
							// sender.
							Long pop = rs.getLong("popularity");
							if (target.getAllowFlight()
									&& !target.isFlying()) {
								final Player targettimer = target;
								target.setFlying(true);
								if (WEffect) {
									target.addPotionEffect(new PotionEffect(
											PotionEffectType.CONFUSION, 600,
											10));
								}
								pop++;
								this.plugin.updatePop(warpName, pop);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														targettimer
																.teleport(locc);
														targettimer
																.setFlying(true);
													}
												}, 15L);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														targettimer
																.removePotionEffect(PotionEffectType.CONFUSION);
														targettimer
																.teleport(locc);

														targettimer
																.setFlying(false);
														// sender is a final parameter, so the delayed task
														// can report back to it. Both the sender and the
														// target get a message.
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
												}, finishWarp);
							} else if (target.getAllowFlight()
									&& target.isFlying()) {
								final Player targettimer = target;
								if (WEffect) {
									target.addPotionEffect(new PotionEffect(
											PotionEffectType.CONFUSION, 600,
											10));
								}
								pop++;
								this.plugin.updatePop(warpName, pop);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														targettimer
																.teleport(locc);
														targettimer
																.setFlying(true);
													}
												}, 15L);
								Bukkit.getServer()
										.getScheduler()
										.scheduleSyncDelayedTask(this.plugin,
												new Runnable() {
													@SuppressWarnings("deprecation")
													@Override
													public void run() {
														targettimer
																.removePotionEffect(PotionEffectType.CONFUSION);
														targettimer
																.teleport(locc);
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
												}, finishWarp);
							} else {
								// The target had no flight permission, so it is granted for the
								// hover and taken back at the end unless the target's game mode
								// value is 1.
								if (target.getAllowFlight() == false) {
									final Player targettimer = target;
									target.setAllowFlight(true);
									target.setFlying(true);
									if (WEffect) {
										target.addPotionEffect(new PotionEffect(
												PotionEffectType.CONFUSION,
												600, 10));
									}
									pop++;
									this.plugin.updatePop(warpName, pop);
									Bukkit.getServer()
											.getScheduler()
											.scheduleSyncDelayedTask(
													this.plugin,
													new Runnable() {
														@SuppressWarnings("deprecation")
														@Override
														public void run() {
															targettimer
																	.teleport(locc);
															targettimer
																	.setFlying(true);
														}
													}, 15L);
									Bukkit.getServer()
											.getScheduler()
											.scheduleSyncDelayedTask(
													this.plugin,
													new Runnable() {
														@SuppressWarnings("deprecation")
														@Override
														public void run() {
															targettimer
																	.removePotionEffect(PotionEffectType.CONFUSION);
															targettimer
																	.teleport(locc);
															final int gm = targettimer
																	.getGameMode()
																	.getValue();
															if (gm != 1) {
																targettimer
																		.setAllowFlight(false);
															}
															targettimer
																	.setFlying(false);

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
													}, finishWarp);
								}
							}
						} else {
							// An unknown warp name is reported only to the sender.
							sender.sendMessage(ChatColor.GRAY + "[Warptastic] " + ChatColor.RED + "Warp does not exist");
						}
						stmt.close();
					} catch (final Exception e) {
						sender.sendMessage(ChatColor.GRAY + "[Warptastic] "
								+ ChatColor.RED + "Error: " + ChatColor.WHITE
								+ e);
					}
				} else {
					// The name is echoed back as typed when no online player matches it.
					sender.sendMessage(args[0] + ChatColor.RED
							+ " is not online");
				}
			}
		// The method always returns true, so Bukkit never prints the command's usage text. Three
		// or more arguments match no branch and do nothing.
		return true;
	}
}
