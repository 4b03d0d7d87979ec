// Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfiguration: a FileConfiguration read and written with snakeyaml.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            // A top level that is not a map is dropped silently here, and other failures go to
            // standard output, where Bukkit logs both at SEVERE through its logger.
            if (data instanceof Map<?, ?> map) config.root.putAll(stringKeys(map));
        } catch (Exception e) {
            System.out.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), normalize(value)));
        return result;
    }

    private static Object normalize(Object value) {
        if (value instanceof Map<?, ?> map) return stringKeys(map);
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object item : list) copy.add(normalize(item));
            return copy;
        }
        return value;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
