// Stand-in for the Bukkit API, not the real one: only the members that are called here.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Map<String, PluginCommand> commands;

    // Called by the server before onEnable, as the real host does when it loads the plug-in.
    public final void init(Server server, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    // Only the commands that plugin.yml declares; null for any other name.
    public PluginCommand getCommand(String name) {
        // Exact-case lookup here; Bukkit's getCommand lowercases the name first.
        return commands.get(name);
    }

    @Override
    public void onEnable() {
    }
}
