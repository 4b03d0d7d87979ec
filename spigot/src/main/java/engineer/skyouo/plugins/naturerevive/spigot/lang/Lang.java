/*
 * Loads lang.yml from the data folder, copying the jar's copy first when it is missing, and
 * answers message lookups through get. Until load runs, messages is an empty configuration, so
 * every key comes back as itself.
 */
package engineer.skyouo.plugins.naturerevive.spigot.lang;

import java.io.File;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** The messages of lang.yml in the data folder, which is copied from the jar when absent. */
public final class Lang {
    private static YamlConfiguration messages = new YamlConfiguration();

    private Lang() {
    }

    public static void load(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "lang.yml");
        if (!file.exists()) {
            plugin.saveResource("lang.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The message of key, formatted with args; the key itself when the file does not hold it. */
    public static String get(String key, Object... args) {
        String message = messages.getString(key, key);
        // Locale.ROOT keeps number formatting the same whatever the server's locale; with no
        // arguments a '%' in the message stays as written.
        return args.length == 0 ? message : String.format(Locale.ROOT, message, args);
    }
}
