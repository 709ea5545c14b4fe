// Stand-in server (not a Minecraft server and not Bukkit's): loads the plug-in that plugin.yml names,
// enables it, and takes console lines: "join NAME", "op NAME", "NAME: dmoney ..." or a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private record Handler(Listener listener, Method method) {
    }

    private final PrintStream out;
    private final Map<?, ?> permissions;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        // Grants every permission, whereas in Bukkit the console is only an operator, so a
        // permission declared with default false is refused to it there.
        public boolean hasPermission(String name) {
            return true;
        }
    };

    // Loads and enables the plug-in with its data folder plugins/<name> under dir.
    public StandInServer(File dir, PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> yml;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        permissions = (Map<?, ?>) yml.getOrDefault("permissions", Map.of());
        for (Object name : ((Map<?, ?>) yml.getOrDefault("commands", Map.of())).keySet()) {
            commands.put((String) name, new PluginCommand((String) name));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(dir, "plugins/" + yml.get("name")), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.line(line);
        }
    }

    public void line(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        if (words.length == 2 && words[0].equals("join")) {
            Player player = new OnlinePlayer(words[1]);
            players.put(words[1], player);
            for (Handler handler : handlers) {
                if (handler.method().getParameterTypes()[0] == PlayerJoinEvent.class) {
                    handler.method().invoke(handler.listener(), new PlayerJoinEvent(player));
                }
            }
        } else if (words.length == 2 && words[0].equals("op")) {
            ops.add(words[1]);
        } else if (words[0].endsWith(":") && words.length > 1) {
            String name = words[0].substring(0, words[0].length() - 1);
            if (players.containsKey(name)) {
                dispatch(players.get(name), Arrays.copyOfRange(words, 1, words.length));
            } else {
                out.println(name + " is not online.");
            }
        } else {
            dispatch(console, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The result of onCommand is ignored and no command permission is checked, while Bukkit
        // checks the permission first and sends the usage text when onCommand returns false.
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    private class OnlinePlayer implements Player {
        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        // true for "default: true"; for an op also for "default: op" or an undeclared permission.
        @Override
        public boolean hasPermission(String permission) {
            Object declared = permissions.get(permission);
            Object value = declared instanceof Map ? ((Map<?, ?>) declared).get("default") : null;
            // A declared "not op" default counts as false here for everyone, whereas Bukkit grants
            // it to players who are not operators.
            return Boolean.TRUE.equals(value) || ops.contains(name) && (value == null || "op".equals(value));
        }
    }
}
