// Stand-in for the Bukkit API, not the real one: only the members that are called here.
package org.bukkit.plugin;

public interface Plugin {
    void onEnable();
}
