// Stand-in for Bukkit's ConfigurationSection: a map of YAML values read by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }
    private Object get(String path) {
        String[] keys = path.split("\\.", 2);
        if (keys.length == 1)
            return values.get(path);
        ConfigurationSection section = getConfigurationSection(keys[0]);
        return section == null ? null : section.get(keys[1]);
    }
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
    /** The list's items as strings; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items)
            for (Object item : items)
                list.add(String.valueOf(item));
        return list;
    }
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }
    /** The direct keys; the plug-in asks for no deeper ones, so deep is not followed here. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }
}
