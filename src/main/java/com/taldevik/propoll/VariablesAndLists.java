/*
 * Holds the shared state and fixed chat text for the poll commands as public static fields that
 * ProPollCommands reads and writes directly. pollRunning and the two vote lists make up the state
 * of the one open poll; the strings give colored prefixes, separators and usage hints.
 */
package com.taldevik.propoll;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class VariablesAndLists extends JavaPlugin {

    /**
     * Set true by /poll and false by the scheduled closing task; /vyes and /vno accept votes only
     * while it is true.
     */
    public static boolean pollRunning = false;

    //Listen

    public static ArrayList<Player> yesVotes = new ArrayList<Player>();
    /**
     * The two lists hold the players who voted each way; a player appears in at most one, and both
     * are cleared when a poll closes.
     */
    public static ArrayList<Player> noVotes = new ArrayList<Player>();

    //Prefixes and Seperators
    public static String personalPrefix = ChatColor.DARK_AQUA + "PP" + ChatColor.DARK_GRAY + " » " + ChatColor.GRAY + ChatColor.ITALIC;
    /**
     * The success, failure and usage variants share the "PP »" lead and then switch to gray italic
     * for the message text.
     */
    public static String personalPrefixSuccess = ChatColor.DARK_AQUA + "PP" + ChatColor.DARK_GRAY + " » " + ChatColor.GREEN + "Success! " + ChatColor.GRAY + ChatColor.ITALIC;
    public static String personalPrefixFailure = ChatColor.DARK_AQUA + "PP" + ChatColor.DARK_GRAY + " » " + ChatColor.RED + "Failure! " + ChatColor.GRAY + ChatColor.ITALIC;
    public static String personalPrefixUsage = ChatColor.DARK_AQUA + "PP" + ChatColor.DARK_GRAY + " » " + ChatColor.YELLOW + "Usage: " + ChatColor.GRAY + ChatColor.ITALIC;
    public static String personalSeparator = ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "---------" + ChatColor.DARK_AQUA + " Pro" + ChatColor.AQUA + "Poll " + ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "---------";

    public static String publicSeperator = ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "---------" + ChatColor.DARK_AQUA + " Pro" + ChatColor.AQUA + "Poll " + ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "---------";
    /**
     * Carries only formatting codes, so broadcast lines appear gray and italic.
     */
    public static String publicPrefix = ChatColor.GRAY + "" + ChatColor.ITALIC;

    //Command HINTS
    public static String questionHint = "<Question>";
    public static String subcommandHint = "<duration|info|reload|help>";
    public static String valueHint = "<Value>";

}
