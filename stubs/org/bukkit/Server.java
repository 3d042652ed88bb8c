// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    /**
     * Returns nothing here; Bukkit's returns the number of recipients.
     */
    void broadcastMessage(String message);

    BukkitScheduler getScheduler();
}
