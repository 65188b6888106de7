package net.priroria.cr.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

public class SQLite {
    private final Plugin plugin;
    private final String file;
    public SQLite(Plugin plugin, String file) {
        this.plugin = plugin;
        this.file = file;
    }
    // The file lies in the plugin's data folder, which is created when it is missing.
    public Connection openConnection() throws SQLException, ClassNotFoundException {
        plugin.getDataFolder().mkdirs();
        Class.forName("org.sqlite.JDBC");
        return DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), file));
    }
}
