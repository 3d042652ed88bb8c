// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Its scheduleSyncDelayedTask returns no task id; Bukkit's returns an int.
 */
public interface BukkitScheduler {

    /** Runs the task once on the server's thread, after the delay in ticks (20 a second). */
    void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
