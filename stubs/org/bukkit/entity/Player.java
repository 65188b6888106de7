// Stand-in for Bukkit's Player: an online player, a sender that is not the console.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
