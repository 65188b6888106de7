/*
 * Holds the static state the plugin shares: the config and lang files and one database Connection.
 * registerConfig must run before anything else, since every getter reads through the handler it
 * creates. establishConnection must then succeed before the query methods run, because they all
 * use the Connection c it opens. Lookup, listing and updates each create their own statement on
 * that connection, then print and swallow SQL errors, returning null or 0 where they return a
 * value.
 */
package net.priroria.cr.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.priroria.cr.CodeRedeem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Transmitter { // Swissknife class, doing everything in one. from database connection to config manager...
    private static MySQL MySQL = null;
    private static SQLite SQLite = null;
    private static Connection c = null;
    private static Statement statement = null;
    private static CustomConfig handler;
    private static Config config, lang;
    public static void registerConfig() {
        handler = new CustomConfig((CodeRedeem) Bukkit.getPluginManager().getPlugin("CodeRedeem"));
        config = new Config("config");
        lang = new Config("lang");
        // When either the file or its loaded configuration is missing, the defaults are saved
        // through the handler.
        if(config.file == null || config.fileConfig == null) {
            handler.saveDefaultConfig(config);
            handler.saveCustomConfig(config);
        }
        if(lang.file == null || lang.fileConfig == null) {
            handler.saveDefaultConfig(lang);
            handler.saveCustomConfig(lang);
        }
    }
    public static void establishConnection() {
        // The engine name is matched case-insensitively. Anything other than MySQL or SQLite
        // disables the plugin before any connection is tried, and c stays null.
        if(!getConfigString("Database.engine").equalsIgnoreCase("MySQL") && !getConfigString("Database.engine").equalsIgnoreCase("SQLite")) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Couldn't connect to database! Please specify a valid database engine.");
            Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("CodeRedeem"));
            return;
        }
        if(getConfigString("Database.engine").equalsIgnoreCase("MySQL")) {
            MySQL = new MySQL(Bukkit.getPluginManager().getPlugin("CodeRedeem"), getConfigString("Database.host"), getConfigString("Database.port"), getConfigString("Database.db"), getConfigString("Database.user"), getConfigString("Database.pass"));
            try {
                c = MySQL.openConnection();
                statement = c.createStatement();
                // Code is 19 wide to hold the generated xxxx-xxxx-xxxx-xxxx form. The table is
                // created only if it is absent, so stored codes survive restarts.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS Codes(Code VARCHAR(19), Type VARCHAR(16));");
                statement.close();
            }catch (ClassNotFoundException | SQLException e) {
                e.printStackTrace();
                Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "Couldn't connect to the database: Couldn't establish connection! Make sure the details provided are correct!");
                Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("CodeRedeem"));
                return;
            }
        }
        else {
            // Only SQLite can reach this branch, because the check above rejects every other
            // engine. Only Database.file is read for it.
            SQLite = new SQLite(Bukkit.getPluginManager().getPlugin("CodeRedeem"), getConfigString("Database.file"));
            try {
                c = SQLite.openConnection();
                statement = c.createStatement();
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS Codes(Code VARCHAR(19), Type VARCHAR(16));");
                statement.close();
            }catch (ClassNotFoundException | SQLException e) {
                e.printStackTrace();
                Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "Couldn't connect to the database: Couldn't create SQLite database file or database is unreacheble! Try restarting the server and make sure you have the proper permissions!");
                Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("CodeRedeem"));
                return;
            }
        }
        Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "Successfully connected to the database!");
    }
    public static String getType(String code) {
        // Try-with-resources closes the statement, and with it its result set, on every path.
        try (PreparedStatement statement = c.prepareStatement("SELECT Type FROM Codes WHERE Code = ?;")) {
            // Codes are stored upper-case, so the lookup ignores the case the player typed:
            // abcd-1234-efgh-5678 finds ABCD-1234-EFGH-5678.
            statement.setString(1, code.toUpperCase());
            ResultSet res = statement.executeQuery();
            // Null covers both no match and an SQL error, so the caller treats both as an invalid
            // code. If a code appears more than once, only the first row's type is returned.
            if(!res.next())
                return null;
            else {
                return res.getString("Type");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static List<String> runListing() {
        List<String> l = new ArrayList<>();
        ResultSet res;
        try (Statement statement = c.createStatement()) {
            res = statement.executeQuery("SELECT * FROM Codes;");
            while(res.next()) {
                // Columns 1 and 2 are Code and Type in table order. The caller translates the &
                // color codes.
                l.add("&b" + res.getString(1) + " &e--- &eType: &b" + res.getString(2));
            }
            return l;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static void runUpdate(String SQL) {
        try (Statement statement = c.createStatement()) {
            statement.executeUpdate(SQL);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // Runs an update with its values bound as parameters instead of pasted into the SQL, and returns
    // the number of rows it changed, 0 on an SQL error
    public static int runPreparedUpdate(String SQL, String... params) {
        try (PreparedStatement prepared = c.prepareStatement(SQL)) {
            // JDBC parameters are 1-based, so params[0] binds the first ?.
            for(int i = 0; i < params.length; i++)
                prepared.setString(i + 1, params[i]);
            return prepared.executeUpdate();
        }catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
    public static String getConfigString(String path) {
        return handler.getCustomConfig(config).getString(path);
    }
    public static Set<String> getKeys() {
        // Only the direct children of Commands are returned, which are the type names.
        // getStringList then reads the list under Commands.<type>.
        return handler.getCustomConfig(config).getConfigurationSection("Commands").getKeys(false);
    }
    public static List<String> getStringList(String key) {
        return handler.getCustomConfig(config).getStringList("Commands." + key);
    }
    public static String getLang(String path) {
        return handler.getCustomConfig(lang).getString(path);
    }
}
