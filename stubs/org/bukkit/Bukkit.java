// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        // Replaces any server; Bukkit's setServer throws once one is set.
        Bukkit.server = server;
    }
}
