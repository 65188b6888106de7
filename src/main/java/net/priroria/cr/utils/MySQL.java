/*
 * Opens a new JDBC connection to a MySQL server on each openConnection call, using the host, port,
 * database and login fixed at construction.
 */
package net.priroria.cr.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

public class MySQL {
    private final String host, port, database, user, password;
    public MySQL(Plugin plugin, String host, String port, String database, String user, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }
    public Connection openConnection() throws SQLException, ClassNotFoundException {
        Class.forName("com.mysql.cj.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
    }
}
