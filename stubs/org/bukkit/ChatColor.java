// Stand-in for a Bukkit server, not part of the plug-in: only what ProPoll calls.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_AQUA('3'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'),
    STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final String code;

    ChatColor(char code) {
        this.code = "\u00A7" + code;
    }

    @Override
    public String toString() {
        return code;
    }

    /** The text without its colour and format codes, as the console prints it. */
    public static String stripColor(String text) {
        // Strips any §-pair; Bukkit strips only valid codes.
        return text.replaceAll("\u00A7.", "");
    }
}
