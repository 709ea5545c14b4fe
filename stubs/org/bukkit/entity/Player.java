// Stand-in for the Bukkit API, not the real one: only the members that are called here.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();
}
