// Stand-in for a Bukkit server, not the game: it loads the plug-in that plugin.yml names, runs its tasks on
// real threads and reads typed commands, one a line: "/<command> <args>" as the console and
// "<player> /<command> <args>" as that online player. Every message is printed after its receiver's name.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server implements BukkitScheduler, PluginManager {
    private static final Pattern TYPED = Pattern.compile("(?:(\\S+)\\s+)?/(\\S.*)");
    private final File folder;
    private final PrintStream out;
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor();
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool();
    private final CommandSender console = new Sender("CONSOLE");
    private String name;
    private JavaPlugin plugin;
    private ConfigurationSection commands;
    private int running;
    private volatile boolean disabled;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }
    public static void main(String[] args) throws Exception {
        new Server(new File("."), System.out).run(new InputStreamReader(System.in));
    }
    /** Loads and enables the plug-in, then runs each line of input once the last one's tasks have all finished. */
    public void run(Reader input) throws Exception {
        ConfigurationSection description = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml")));
        name = description.getString("name");
        commands = description.getConfigurationSection("commands");
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name));
        runAndWait(plugin::onEnable);
        BufferedReader lines = new BufferedReader(input);
        for (String line; (line = lines.readLine()) != null; ) {
            Matcher typed = TYPED.matcher(line.trim());
            if (!typed.matches())
                continue;
            CommandSender sender = typed.group(1) == null ? console : new OnlinePlayer(typed.group(1));
            runAndWait(() -> dispatchCommand(sender, typed.group(2)));
        }
        serverThread.shutdown();
        asyncThreads.shutdown();
    }
    private void runAndWait(Runnable task) throws InterruptedException {
        runTask(plugin, task);
        synchronized (this) {
            while (running > 0)
                wait();
        }
    }
    private synchronized void submit(ExecutorService threads, Runnable task) {
        running++;
        threads.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    running--;
                    notifyAll();
                }
            }
        });
    }
    @Override
    public void runTask(Plugin owner, Runnable task) {
        submit(serverThread, task);
    }
    @Override
    public void runTaskAsynchronously(Plugin owner, Runnable task) {
        submit(asyncThreads, task);
    }
    @Override
    public Plugin getPlugin(String pluginName) {
        return pluginName.equals(name) ? plugin : null;
    }
    @Override
    public void disablePlugin(Plugin disabledPlugin) {
        // Only sets a flag, whereas Bukkit also calls the plug-in's onDisable.
        if (disabledPlugin == plugin)
            disabled = true;
    }
    public CommandSender getConsoleSender() {
        return console;
    }
    /** Runs a command line without its slash: the plug-in's commands go to it, any other is printed as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        // An unknown command is printed as run and gets no reply, whereas Bukkit sends the sender
        // an unknown-command message.
        if (commands.getConfigurationSection(label) == null) {
            out.println(sender.getName() + " ran /" + commandLine);
            return false;
        }
        if (disabled)
            sender.sendMessage(ChatColor.RED + "/" + label + " is refused: " + name + " is disabled.");
        else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(commands.getString(label + ".usage").replace("<command>", label));
        return true;
    }

    /** The console, which holds every permission; a player, plain and not an operator, holds none. */
    private class Sender implements CommandSender {
        private final String senderName;

        Sender(String senderName) {
            this.senderName = senderName;
        }
        @Override
        public void sendMessage(String message) {
            out.println(senderName + ": " + message);
        }
        @Override
        public boolean hasPermission(String permission) {
            return !(this instanceof Player);
        }
        @Override
        public String getName() {
            return senderName;
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String playerName) {
            super(playerName);
        }
    }
}
