package net.priroria.cr.utils;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file, name + ".yml", in the plugin's data folder. CustomConfig sets file and loads fileConfig.
 */
public class Config {
    String name;
    File file;
    YamlConfiguration fileConfig;
    public Config(String name) {
        this.name = name;
    }
}
