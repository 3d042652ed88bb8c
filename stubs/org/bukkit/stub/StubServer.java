// Stand-in for a Bukkit server, not part of the plug-in: loads a plug-in jar as a server does, then
// runs the lines typed on its console, with a scheduler of 20 ticks a second on the same thread.
package org.bukkit.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StubServer implements Server, BukkitScheduler {

    private record Task(long dueTick, Runnable runnable) {
    }

    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<String, StubPlayer> players = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));
    private long currentTick;

    /** A server whose plug-ins keep their data in plugins/ below the given folder. */
    public StubServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Usage: java -jar ProPoll-server.jar PLUGIN.jar, then one command a line on standard input. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("."));
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println(e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            } else if (!server.run(line)) {
                break;
            }
        }
    }

    /** Reads plugin.yml from the plug-in's jar (or folder), creates its main class and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        description.getPermissions().forEach((name, permission) ->
                permissionDefaults.put(name, permission == null ? null : permission.get("default")));
        plugins.add(plugin);
        plugin.onEnable();
    }

    /**
     * Runs one console line: a command, "as NAME command" for player NAME, "op NAME", or "stop".
     * Returns false for stop.
     */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        if (words[0].equals("stop")) {
            return false;
        } else if (words[0].equals("op") && words.length == 2) {
            player(words[1]).op = true;
            System.out.println(words[1] + " is an operator now");
        } else if (words[0].equals("as") && words.length == 3) {
            dispatch(player(words[1]), words[2]);
        } else {
            dispatch(console, line);
        }
        return true;
    }

    /** Hands the command to the plug-in that declares it, with the label typed and the words after it. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0];
        // Aliases and the command's permission in plugin.yml are not checked, unlike Bukkit.
        for (JavaPlugin plugin : plugins) {
            for (String name : plugin.getDescription().getCommands().keySet()) {
                if (name.equalsIgnoreCase(label)) {
                    try {
                        // The return value is ignored; Bukkit sends the plugin.yml usage when
                        // onCommand returns false.
                        plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length));
                    } catch (RuntimeException e) {
                        sender.sendMessage("An internal error occurred while performing this command");
                        System.out.println(e);
                    }
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command");
    }

    private StubPlayer player(String name) {
        return players.computeIfAbsent(name, StubPlayer::new);
    }

    @Override
    public void broadcastMessage(String message) {
        System.out.println(ChatColor.stripColor(message));
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + delay, task));
    }

    /** One tick, a twentieth of a second: runs the delayed tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.dueTick() <= currentTick) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }

    private class StubPlayer implements Player {

        private final String name;
        private boolean op;

        StubPlayer(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + ChatColor.stripColor(message));
        }

        /** Follows the permission's default in plugin.yml; one that is not declared is for operators. */
        @Override
        public boolean hasPermission(String permission) {
            switch (String.valueOf(permissionDefaults.getOrDefault(permission, "op"))) {
                case "true":
                    return true;
                case "false":
                    return false;
                case "not op":
                    return !op;
                default:
                    return op;
            }
        }
    }
}
