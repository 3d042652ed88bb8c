// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit.command;

/**
 * Concrete here; Bukkit's Command is abstract, with an execute method.
 */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
