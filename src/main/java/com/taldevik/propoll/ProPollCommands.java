/*
 * Runs yes/no chat polls on a Bukkit server and lets staff change how long a poll lasts. onEnable
 * prepares config.yml with a default duration. onCommand then handles four commands: /poll
 * broadcasts a question and schedules a delayed task that announces and resets the tally, /vyes
 * and /vno record a player once per poll, and /propoll reloads, changes or shows settings. All
 * poll state lives in static fields of VariablesAndLists, so one poll can be open at a time and
 * the scheduled task is what closes it. Player senders get colored chat replies; other senders get
 * plain text on standard output.
 */
package com.taldevik.propoll;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProPollCommands extends JavaPlugin {

    @Override
    public void onEnable() {
        super.onEnable();

        // Runs at enable time so PollDuration has a value on disk and in memory before any /poll
        // or /propoll info reads it.
        initConfig();
    }

    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, final String[] args) {
        // Stays null for any sender that is not a Player, such as the console; every command below
        // branches on this to choose chat replies or System.out output.
        Player plyr = null;
        if (sender instanceof Player) {
            plyr = (Player) sender;
        }

        /*      POLL      */
        if (cmd.getName().equalsIgnoreCase("poll")) {
            if (plyr != null) {
                // Only the player path checks propoll.poll; the non-player branch further down
                // starts polls with no permission check.
                if (plyr.hasPermission("propoll.poll")) {
                    // pollRunning is the only guard against overlapping polls, because the tally
                    // lists are shared by whichever poll is open.
                    if (VariablesAndLists.pollRunning == false) {
                        if (args.length > 0) {
                            final StringBuilder question = new StringBuilder();
                            // Joins the arguments with spaces, then drops the final trailing
                            // space: args ["Is","it","ok"] gives "Is it ok " and then "Is it ok".
                            // args.length > 0 guarantees at least one appended space, so the
                            // length is never cut below zero.
                            for (int i = 0; i < args.length; i++)
                                question.append(args[i] + " ");
                            question.setLength(question.length()-1);

                            Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                            Bukkit.getServer().broadcastMessage("");
                            Bukkit.getServer().broadcastMessage(VariablesAndLists.personalPrefix + ChatColor.AQUA + ChatColor.UNDERLINE + question.toString());
                            Bukkit.getServer().broadcastMessage("");
                            Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Vote for yes with /vyes");
                            Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Vote for no with /vno");
                            Bukkit.getServer().broadcastMessage("");
                            Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                            // Set before the closing task is scheduled, so a /poll arriving in the
                            // meantime is rejected and /vyes and /vno start accepting votes right
                            // away.
                            VariablesAndLists.pollRunning = true;


                            // The task runs on the main server thread after a delay in ticks:
                            // PollDuration seconds times 20 ticks per second, so the default 60
                            // gives 1200 ticks. The duration is read once, here, so changing it
                            // with /propoll duration does not affect a poll that is already open.
                            getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared first so that votes arriving after this point are
                                    // rejected as "no poll active" rather than landing in lists
                                    // about to be cleared.
                                    VariablesAndLists.pollRunning = false;
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                                    Bukkit.getServer().broadcastMessage("");
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.personalPrefix + "The poll is over!");
                                    Bukkit.getServer().broadcastMessage("");
                                    // The final StringBuilder captured from the enclosing call
                                    // keeps the question text available when the task fires later.
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The question was: " + ChatColor.AQUA + question.toString());
                                    Bukkit.getServer().broadcastMessage("");
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Votes for Yes: " + ChatColor.GREEN + VariablesAndLists.yesVotes.size());
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Votes for No: " + ChatColor.RED + VariablesAndLists.noVotes.size());
                                    Bukkit.getServer().broadcastMessage("");
                                    // Strict comparison of the two list sizes; equal counts,
                                    // including 0 to 0 when nobody voted, fall through to the
                                    // "equal" message.
                                    if (VariablesAndLists.yesVotes.size() > VariablesAndLists.noVotes.size()) {
                                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is " + ChatColor.GREEN + ChatColor.ITALIC + "yes" + ChatColor.RESET + ChatColor.GRAY + ChatColor.ITALIC + ".");
                                    } else if (VariablesAndLists.yesVotes.size() < VariablesAndLists.noVotes.size()) {
                                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is " + ChatColor.RED + ChatColor.ITALIC + "no" + ChatColor.RESET + ChatColor.GRAY + ChatColor.ITALIC + ".");
                                    } else {
                                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is equal ... ");
                                    }
                                    Bukkit.getServer().broadcastMessage("");
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                                    // Clearing has to come after the sizes are read for the
                                    // announcement; it leaves both lists empty for the next poll.
                                    VariablesAndLists.noVotes.clear();
                                    VariablesAndLists.yesVotes.clear();
                                }
                            }, getConfig().getInt("ProPoll.CreatePoll.PollDuration") * 20);
                        } else {
                            // Reached when /poll has no arguments, so there is no question to
                            // broadcast.
                            plyr.sendMessage(VariablesAndLists.personalPrefixUsage + "/poll " + VariablesAndLists.questionHint);
                        }
                    } else {
                        plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "A poll is already running!");
                    }
                } else {
                    plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "You don't have enough permissions to use this command!");
                }
            }

            else {
                // Non-player path: the same broadcast and scheduling steps as the player branch,
                // with no permission check and replies printed to standard output.
                if (VariablesAndLists.pollRunning == false) {
                    if (args.length > 0) {
                        final StringBuilder question = new StringBuilder();
                        for (int i = 0; i < args.length; i++)
                            question.append(args[i] + " ");
                        question.setLength(question.length()-1);

                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                        Bukkit.getServer().broadcastMessage("");
                        Bukkit.getServer().broadcastMessage(VariablesAndLists.personalPrefix + ChatColor.AQUA + ChatColor.UNDERLINE + question.toString());
                        Bukkit.getServer().broadcastMessage("");
                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Vote for yes with /vyes");
                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Vote for no with /vno");
                        Bukkit.getServer().broadcastMessage("");
                        Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                        VariablesAndLists.pollRunning = true;


                        // Same delay rule as the player path: PollDuration times 20 ticks.
                        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                            @Override
                            public void run() {
                                VariablesAndLists.pollRunning = false;
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                                Bukkit.getServer().broadcastMessage("");
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.personalPrefix + "The poll is over!");
                                Bukkit.getServer().broadcastMessage("");
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The question was: " + ChatColor.AQUA + question.toString());
                                Bukkit.getServer().broadcastMessage("");
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Votes for Yes: " + ChatColor.GREEN + VariablesAndLists.yesVotes.size());
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "Votes for No: " + ChatColor.RED + VariablesAndLists.noVotes.size());
                                Bukkit.getServer().broadcastMessage("");
                                // Same tie rule as the player path: equal counts, including none
                                // at all, report "equal".
                                if (VariablesAndLists.yesVotes.size() > VariablesAndLists.noVotes.size()) {
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is " + ChatColor.GREEN + ChatColor.ITALIC + "yes" + ChatColor.RESET + ChatColor.GRAY + ChatColor.ITALIC + ".");
                                } else if (VariablesAndLists.yesVotes.size() < VariablesAndLists.noVotes.size()) {
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is " + ChatColor.RED + ChatColor.ITALIC + "no" + ChatColor.RESET + ChatColor.GRAY + ChatColor.ITALIC + ".");
                                } else {
                                    Bukkit.getServer().broadcastMessage(VariablesAndLists.publicPrefix + "The result is equal ... ");
                                }
                                Bukkit.getServer().broadcastMessage("");
                                Bukkit.getServer().broadcastMessage(VariablesAndLists.publicSeperator);
                                // Reset after the results are broadcast so the next poll starts
                                // with empty lists.
                                VariablesAndLists.noVotes.clear();
                                VariablesAndLists.yesVotes.clear();
                            }
                        }, getConfig().getInt("ProPoll.CreatePoll.PollDuration") * 20);
                    } else {
                        System.out.println("/poll " + VariablesAndLists.questionHint);
                    }
                } else {
                    System.out.println("A poll is already running!");
                }
            }
            // Returning true for every /poll outcome stops Bukkit from also printing the usage
            // text for this command.
            return true;


            /*      VYES      */
        } else if (cmd.getName().equalsIgnoreCase("vyes")) {
            if (plyr != null) {
                if (VariablesAndLists.pollRunning == true) {
                    // Checks both lists, so a player who voted no cannot switch to yes, and a
                    // repeat of the same vote is refused too. Membership uses the Player object
                    // held in the list.
                    if (VariablesAndLists.yesVotes.contains(plyr) || VariablesAndLists.noVotes.contains(plyr)) {
                        plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "You can't vote twice!");
                    } else {
                        // Votes are stored as Player objects, and the closing task counts them
                        // with size(), so each entry counts as one vote.
                        VariablesAndLists.yesVotes.add(plyr);
                        plyr.sendMessage(VariablesAndLists.personalPrefixSuccess + "You voted for yes!");
                    }
                } else {
                    plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "There is no poll active you can vote for!");
                }
            } else {
                // Only players can vote, because the duplicate check and the tally are both keyed
                // on Player objects.
                System.out.println("You can't vote via console!");
            }
            return true;


            /*      VNO      */
        } else if (cmd.getName().equalsIgnoreCase("vno")) {
            if (plyr != null) {
                if (VariablesAndLists.pollRunning == true) {
                    // Same rule as /vyes: a player already in either list is refused.
                    if (VariablesAndLists.yesVotes.contains(plyr) || VariablesAndLists.noVotes.contains(plyr)) {
                        plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "You can't vote twice!");
                    } else {
                        VariablesAndLists.noVotes.add(plyr);
                        plyr.sendMessage(VariablesAndLists.personalPrefixSuccess + "You voted for no!");
                    }
                } else {
                    plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "There is no poll active you can vote for!");
                }
            } else {
                System.out.println("You can't vote via console!");
            }
            return true;


            /*      PROPOLL      */
        } else if (cmd.getName().equalsIgnoreCase("propoll")) {
            if (plyr != null) {
                // The player path needs propoll.modify for every subcommand, including help and
                // info.
                if (plyr.hasPermission("propoll.modify")) {
                    if (args.length >= 1) {

                        // The switch on args[0] is case-sensitive, so "Reload" falls through to
                        // the default usage hint. Extra arguments beyond those a case reads are
                        // ignored.
                        switch (args[0]) {
                            case "reload":
                                // reloadConfig re-reads config.yml from disk, so a file edited by
                                // hand takes effect without a restart.
                                reloadConfig();
                                plyr.sendMessage(VariablesAndLists.personalPrefixSuccess + "Reloaded config.yml!");
                                break;
                            case "duration":
                                if (args.length >= 2) {
                                    // A non-numeric value makes Integer.parseInt throw
                                    // NumberFormatException before anything is set or saved. Any
                                    // integer, including zero or a negative, is stored as given.
                                    getConfig().set("ProPoll.CreatePoll.PollDuration", Integer.parseInt(args[1]));
                                    // Saving writes the new value to config.yml so it survives the
                                    // next reloadConfig or restart. The reply repeats the raw
                                    // argument text.
                                    saveConfig();
                                    plyr.sendMessage(VariablesAndLists.personalPrefixSuccess + "Changed pollduration to " + args[1] + ".");
                                } else {
                                    plyr.sendMessage(VariablesAndLists.personalPrefixUsage + "/propoll " + args[0] + " " + VariablesAndLists.valueHint);
                                }
                                break;
                            case "info":
                                plyr.sendMessage(VariablesAndLists.personalSeparator);
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.GRAY + "Version: " + ChatColor.YELLOW + getDescription().getVersion());
                                plyr.sendMessage("");
                                // Shows the value currently in memory, in seconds; /poll later
                                // converts it to ticks.
                                plyr.sendMessage(ChatColor.GRAY + "Poll duration: " + ChatColor.GREEN + getConfig().getInt("ProPoll.CreatePoll.PollDuration") + " seconds" + ChatColor.GRAY + ".");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.GRAY + "If you encounter any bugs or problems please report them on the plugins page" +
                                        " or send me a email to support@mail.example or write a DM on Instagram to ExampleUser.");
                                plyr.sendMessage("");
                                plyr.sendMessage(VariablesAndLists.personalSeparator);
                                break;
                            case "help":
                                plyr.sendMessage(VariablesAndLists.personalSeparator);
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/poll <Question>" + ChatColor.GRAY + ChatColor.ITALIC + " Starts a poll.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/propoll" + ChatColor.GRAY + ChatColor.ITALIC + " General command to modify settings.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/propoll help" + ChatColor.GRAY + ChatColor.ITALIC + " Shows this page.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/propoll info" + ChatColor.GRAY + ChatColor.ITALIC + " Shows some information about the settings and the plugin itself.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/propoll duration <Value>" + ChatColor.GRAY + ChatColor.ITALIC + " Sets the duration of a poll.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/propoll reload" + ChatColor.GRAY + ChatColor.ITALIC + " Reloads the config.yml.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/vyes" + ChatColor.GRAY + ChatColor.ITALIC + " Vote for yes.");
                                plyr.sendMessage("");
                                plyr.sendMessage(ChatColor.AQUA + "/vno" + ChatColor.GRAY + ChatColor.ITALIC + " Vote for no.");
                                plyr.sendMessage("");
                                plyr.sendMessage(VariablesAndLists.personalSeparator);
                                break;
                            default:
                                plyr.sendMessage(VariablesAndLists.personalPrefixUsage + "/propoll " + VariablesAndLists.subcommandHint);
                                break;
                        }

                    } else {
                        // Bare /propoll with no subcommand only gets the usage hint.
                        plyr.sendMessage(VariablesAndLists.personalPrefixUsage + "/propoll " + VariablesAndLists.subcommandHint);
                    }
                } else {
                    plyr.sendMessage(VariablesAndLists.personalPrefixFailure + "You don't have enough permissions to use this command!");
                }
            } else {
                // Non-player path: the same subcommands without any permission check, printed as
                // plain text without color codes.
                if (args.length >= 1) {

                    switch (args[0]) {
                        case "reload":
                            reloadConfig();
                            System.out.println("Reloaded config.yml!");
                            break;
                        case "duration":
                            if (args.length >= 2) {
                                // Same parsing rule as the player path: a non-numeric argument
                                // throws NumberFormatException, and nothing is saved.
                                getConfig().set("ProPoll.CreatePoll.PollDuration", Integer.parseInt(args[1]));
                                saveConfig();
                                System.out.println("Changed pollduration to " + args[1] + ".");
                            } else {
                                System.out.println("/propoll " + args[0] + " " + VariablesAndLists.valueHint);
                            }
                            break;
                        case "info":
                            System.out.println("--------- ProPoll ---------");
                            System.out.println("");
                            System.out.println("Version: " + getDescription().getVersion());
                            System.out.println("");
                            System.out.println("Poll duration: " + getConfig().getInt("ProPoll.CreatePoll.PollDuration") + " seconds.");
                            System.out.println("");
                            System.out.println("If you encounter any bugs or problems please report them on the plugins page" +
                                    " or send me a email to support@mail.example or write a DM on Instagram to ExampleUser.");
                            System.out.println("");
                            System.out.println("--------- ProPoll ---------");
                            break;
                        case "help":
                            System.out.println("--------- ProPoll ---------");
                            System.out.println("");
                            System.out.println("/poll <Question> - Starts a poll.");
                            System.out.println("");
                            System.out.println("/propoll - General command to modify settings.");
                            System.out.println("");
                            System.out.println("/propoll help - Shows this page.");
                            System.out.println("");
                            System.out.println("/propoll info - Shows some information about the settings and the plugin itself.");
                            System.out.println("");
                            System.out.println("/propoll duration <Value> - Sets the duration of a poll.");
                            System.out.println("");
                            System.out.println("/propoll reload - Reloads the config.yml.");
                            System.out.println("");
                            System.out.println("/vyes - Vote for yes.");
                            System.out.println("");
                            System.out.println("/vno - Vote for no.");
                            System.out.println("");
                            System.out.println("--------- ProPoll ---------");
                            break;
                        default:
                            System.out.println("/propoll " + VariablesAndLists.subcommandHint);
                            break;
                    }

                } else {
                    System.out.println("/propoll " + VariablesAndLists.subcommandHint);
                }
            }
            // Every /propoll outcome counts as handled, so Bukkit never adds its own usage message
            // for it.
            return true;
        }
        // Reached only for command names not handled above; returning false lets Bukkit treat the
        // command as not handled.
        return false;
    }

    /**
     * Loads config.yml, registers defaults, then writes the file back. The steps have to run in
     * this order: reload first so existing values on disk are kept, then the header and default,
     * then save.
     */
    private void initConfig() {

        reloadConfig();

        // The header is written at the top of the saved file and records the plugin version along
        // with the unit of PollDuration.
        getConfig().options().header("Version " + this.getDescription().getVersion() + " " + "Important: Unit of 'PollDuration' is seconds.");
        // Registers 60 seconds as the fallback for PollDuration.
        getConfig().addDefault("ProPoll.CreatePoll.PollDuration", 60);


        // With copyDefaults on, a missing PollDuration is filled with 60 when the file is saved,
        // and a value already in the file is left alone.
        getConfig().options().copyDefaults(true);

        // Writes the merged configuration, so config.yml exists with at least the default entry
        // after the first start.
        saveConfig();

    }
}
