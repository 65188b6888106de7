package net.priroria.cr.utils;

import java.io.File;
import java.io.IOException;

import net.priroria.cr.CodeRedeem;

import org.bukkit.configuration.file.YamlConfiguration;

public class CustomConfig {
    private final CodeRedeem plugin;
    public CustomConfig(CodeRedeem plugin) {
        this.plugin = plugin;
    }
    // Writes the jar's resource of the same name when the file isn't on disk yet.
    public void saveDefaultConfig(Config config) {
        if(config.file == null)
            config.file = new File(plugin.getDataFolder(), config.name + ".yml");
        if(!config.file.exists())
            plugin.saveResource(config.name + ".yml", false);
    }
    // Only a configuration that has been loaded is saved.
    public void saveCustomConfig(Config config) {
        if(config.file == null || config.fileConfig == null)
            return;
        try {
            config.fileConfig.save(config.file);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Loads the file on first use.
    public YamlConfiguration getCustomConfig(Config config) {
        if(config.fileConfig == null)
            config.fileConfig = YamlConfiguration.loadConfiguration(config.file);
        return config.fileConfig;
    }
}
