/*
 * Keeps integer balances keyed by player name in a map and mirrors them to variables.txt in a
 * DMoney folder under the plugin's data folder. onEnable creates the folder and file, loads each
 * line into the map, and registers this class as both the dmoney command executor and the join
 * listener. A join adds a zero balance for a name not yet in the map, and the dmoney command shows
 * or changes balances. Every change rewrites the whole file through saveBalances, using the same
 * "name_Balance == number" line format that loadBalances parses.
 */
package plug.translistenereng;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class TransListenerEng extends JavaPlugin implements CommandExecutor, Listener {

    private File dMoneyFolder;
    private File variablesFile;
    /**
     * The map is what all commands read and change; the file is read only once, in onEnable, and
     * after that it only receives writes. Keys match exactly, so names are case-sensitive as
     * typed.
     */
    private Map<String, Integer> balances = new HashMap<>();

    @Override
    public void onEnable() {
        // Создание папки DMoney, если её нет
        dMoneyFolder = new File(getDataFolder(), "DMoney");
        if (!dMoneyFolder.exists()) {
            dMoneyFolder.mkdirs();
        }

        // Создание файла variables.txt
        variablesFile = new File(dMoneyFolder, "variables.txt");
        try {
            if (!variablesFile.exists()) {
                variablesFile.createNewFile();
            }
            // If createNewFile throws, loading is skipped and the map starts empty, and the next
            // saveBalances writes only what the map then holds.
            loadBalances();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Регистрация команды dmoney
        this.getCommand("dmoney").setExecutor(this);

        // Регистрация события входа игрока
        this.getServer().getPluginManager().registerEvents(this, this);
    }

    // Событие входа игрока, которое добавляет запись игрока в file variables.txt (если его там ранее не было)
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        String name = event.getPlayer().getName();
        // Only a name not already in the map gets an entry, so an existing balance is kept and the
        // file is written only when the map changed.
        if (!balances.containsKey(name)) {
            balances.put(name, 0);
            saveBalances();
        }
    }

    // Обработчик команды dmoney
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        boolean isPlayer = sender instanceof Player;

        if (cmd.getName().equalsIgnoreCase("dmoney")) {
            // With no arguments, a player with dmoney.balance.self sees their own balance, while
            // the console is asked for a nickname.
            if (args.length == 0) {
                if (isPlayer) {
                    // Проверка прав
                    if (!sender.hasPermission("dmoney.balance.self")) {
                        sender.sendMessage("You don't have permission to see your balance.");
                        return true;
                    }
                    String name = ((Player) sender).getName();
                    int balance = getBalance(name);
                    sender.sendMessage(name + " balance: " + balance);
                } else {
                    sender.sendMessage("Please enter player's nickname to see their balance.");
                }
                return true;
            }

            // Only the subcommand is lowercased; target names come from the raw arguments and keep
            // their case.
            String firstArg = args[0].toLowerCase();

            // Обработка команд set, give, take только для игроков с правами dmoney.economy
            if (firstArg.equals("set") || firstArg.equals("give") || firstArg.equals("take")) {
                if (!sender.hasPermission("dmoney.economy")) {
                    sender.sendMessage("You don't have permission to change the economy.");
                    return true;
                }

                // Arguments beyond the third are ignored.
                if (args.length < 3) {
                    sender.sendMessage("Use: /dmoney " + firstArg + " Nickname Amount");
                    return true;
                }

                String targetName = args[1];
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                    // Only give and set reject negatives, so take gets negative amounts through
                    // subtraction: a balance of 10 minus -5 becomes 15.
                    if (amount < 0 && (firstArg.equals("give") || firstArg.equals("set"))) {
                        sender.sendMessage("Amount can't less than 0.");
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage("Please enter a valid amount.");
                    return true;
                }

                // Проверка права на баланс других игроков
                if (!sender.hasPermission("dmoney.balance.others")) {
                    sender.sendMessage("You don't have permission to see others' balance.");
                    return true;
                }

                switch (firstArg) {
                    case "set":
                        // Команда set с параметрами Nickname (String) и Amount (int)
                        setBalance(targetName, amount);
                        saveBalances();
                        sender.sendMessage(targetName + "'s balance set to " + amount);
                        break;

                    case "give":
                        // Команда give с параметрами Nickname (String) и Amount (int)
                        // Integer addition is not range-checked, so giving 1 to a balance of
                        // 2147483647 wraps to -2147483648.
                        setBalance(targetName, getBalance(targetName) + amount);
                        saveBalances();
                        sender.sendMessage("added " + amount + " to" + targetName + "'s balance. New balance: " + getBalance(targetName));
                        break;

                    case "take":
                        // Команда take с параметрами Nickname (String) и Amount (int)
                        int newBalance = getBalance(targetName) - amount;
                        if (newBalance < 0) newBalance = 0;
                        setBalance(targetName, newBalance);
                        saveBalances();
                        sender.sendMessage("From " + targetName + "'s balance was taken " + amount + "money. New Balance: " + newBalance);
                        break;
                }
                return true;
            } else {
                // Команда показа баланса по введённому Nickname
                String targetName = args[0];

                // Проверка права на просмотр чужого баланса
                if (!sender.hasPermission("dmoney.balance.others")) {
                    sender.sendMessage("You don't have permission to see others' balance.");
                    return true;
                }

                int balance = getBalance(targetName);
                sender.sendMessage(targetName + " balance : " + balance);
                return true;
            }
        }
        return false;
    }

    // Функция взятия баланса у игрока
    private int getBalance(String username) {
        // Absent names read as 0 without being inserted, so viewing a balance never changes the
        // map or the file.
        return balances.getOrDefault(username, 0);
    }

    // Функция установки баланса у игрока
    private void setBalance(String username, int amount) {
        // This also creates entries for names that never joined, so set, give or take on any typed
        // name adds a line at the next save.
        balances.put(username, amount);
    }

    // Функция загрузки балансов из файла variables.txt
    private void loadBalances() {
        try (BufferedReader reader = new BufferedReader(new FileReader(variablesFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A line such as "Steve_Balance == 25" splits into "Steve" and "25". Lines without
                // the separator, or with it more than once so that split gives other than two
                // parts, are skipped. Values that do not parse as an int are dropped silently.
                if (line.contains("_Balance == ")) {
                    String[] parts = line.split("_Balance == ");
                    if (parts.length == 2) {
                        String user = parts[0];
                        try {
                            int bal = Integer.parseInt(parts[1].trim());
                            balances.put(user, bal);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Функция сохранения балансов в файл variables.txt
    private void saveBalances() {
        // FileWriter opened without append truncates the file, so each save writes every entry
        // again, in the map's iteration order.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(variablesFile))) {
            for (Map.Entry<String, Integer> entry : balances.entrySet()) {
                writer.write(entry.getKey() + "_Balance == " + entry.getValue());
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
