// Stand-in for Bukkit's static entry point: hands out the one stand-in Server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server, whereas Bukkit throws when a second server is set.
     */
    static void setServer(Server running) {
        server = running;
    }
    public static Server getServer() {
        return server;
    }
    public static BukkitScheduler getScheduler() {
        return server;
    }
    public static PluginManager getPluginManager() {
        return server;
    }
    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
