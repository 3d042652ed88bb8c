// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    boolean hasPermission(String name);
}
