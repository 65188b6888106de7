/*
 * Handles the code and redeem commands of a Bukkit plugin that keeps one-time codes in a database.
 * On enable it loads the config and lang files and then opens the database through Transmitter, in
 * that order, since the connection settings are read from config. Each command that touches the
 * database runs its query on an async task and then returns to the main thread with runTask to
 * send messages or dispatch commands. code add stores a random code with a type, and redeem
 * deletes a found code and runs the console commands listed under its type in config.
 */
package net.priroria.cr;

import java.security.SecureRandom;
import java.util.List;

import net.priroria.cr.utils.Transmitter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CodeRedeem extends JavaPlugin {
    @Override
    public void onEnable() {
        Transmitter.registerConfig();
        Transmitter.establishConnection();
    }
    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args) {
        if(cmd.getName().equalsIgnoreCase("code")) {
            // Only one or two arguments are accepted: one for list, two for add followed by the
            // type.
            if(args.length != 1 && args.length != 2) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("invalid-command")));
                return false;
            }
            if(args.length == 1) {
                // Without cr.code.list permission, even a correct list falls to the else branch
                // and gets no message.
                if (args[0].equalsIgnoreCase("list") && sender.hasPermission("cr.code.list")) {
                    // The query runs off the main thread, and its result is handed to a
                    // main-thread task that sends the sender's messages.
                    Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
                        @Override
                        public void run() {
                            final List<String> l = Transmitter.runListing();
                            Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("CodeRedeem"), new Runnable() {
                                @Override
                                public void run() {
                                    // runListing returns null only when its query threw an
                                    // SQLException. An empty table gives an empty list and prints
                                    // just the two rule lines.
                                    if(l == null) {
                                        sender.sendMessage(ChatColor.RED + "Couldn't list the codes: the database gave an error!");
                                        return;
                                    }
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e---------&b&oList of available codes&e---------"));
                                    for(String s : l)
                                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e-------------------------------------"));
                                }
                            });
                        }
                    });
                    return true;
                }
                else {
                    if(sender.hasPermission("cr.code.list"))
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("invalid-command")));
                    // Returning false lets Bukkit show the command's usage text.
                    return false;
                }
            }
            else {
                if(args[0].equalsIgnoreCase("add") && sender.hasPermission("cr.code.add")) {
                    // args[1] is the type, and Inserter upper-cases both it and the code before
                    // storing them.
                    Bukkit.getScheduler().runTaskAsynchronously(this, new Inserter(generateRandomString(), args[1]));
                    // This is sent at once, not after the async insert finishes, and its & color
                    // codes are not translated.
                    sender.sendMessage(Transmitter.getLang("successful-add"));
                    return true;
                }
                else {
                    if(sender.hasPermission("cr.code.add"))
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("invalid-command")));
                    return false;
                }
            }
        }
        else if(cmd.getName().equalsIgnoreCase("redeem")) {
            // Only players may redeem. Console and other senders get the only-players message.
            if(sender instanceof Player) {
                if(args.length != 1) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("invalid-command")));
                    return false;
                }
                Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
                    @Override
                    public void run() {
                        final String type = Transmitter.getType(args[0]);
                        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("CodeRedeem"), new Runnable() {
                            @Override
                            public void run() {
                                // A non-null type means the code was found. Its commands are dispatched
                                // only when this delete removed it, so a code redeemed twice at once
                                // rewards once. Codes are stored upper-case, so delete the same form
                                // that was looked up.
                                if(type != null && Transmitter.runPreparedUpdate("DELETE FROM Codes WHERE Code = ?;", args[0].toUpperCase()) > 0) {
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("valid-code")));
                                    // Keys under Commands are compared case-insensitively, so a
                                    // stored type VIP matches a key vip. Every matching key has
                                    // its commands run.
                                    for(String k : Transmitter.getKeys()) {
                                        if(k.equalsIgnoreCase(type)) {
                                            for(String command : Transmitter.getStringList(k))
                                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", sender.getName()));
                                        }
                                    }
                                }
                                else {
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("invalid-code")));
                                }
                            }
                        });
                    }
                });
                return true;
            }
            else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Transmitter.getLang("only-players")));
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a 19-character code in four groups of four. Of the loop positions 1 to 19, positions
     * 5, 10 and 15 get a dash and the other 16 get a random lower-case letter or digit, for
     * example a1b2-c3d4-e5f6-g7h8, which fits the VARCHAR(19) Code column.
     */
    private String generateRandomString() {
        char[] c = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for(int i=1;i<=19;i++) {
            if(i % 5 == 0) sb.append('-');
            else sb.append(c[random.nextInt(c.length)]);
        }
        return sb.toString();
    }
}
