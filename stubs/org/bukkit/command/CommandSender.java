// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
