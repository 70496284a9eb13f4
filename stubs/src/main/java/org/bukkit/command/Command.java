package org.bukkit.command;

/** Stand-in for the server API's Command: what the server runs when a line names it. */
public abstract class Command {

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
