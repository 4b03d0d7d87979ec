// Stand-in for Paper's plug-in manager: loads the jars in plugins/ by their plugin.yml, in dependency order, and enables them.
package standin.server;

import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

final class Plugins implements PluginManager {
    /** What a plugin.yml declares. */
    record Description(File jar, String name, String main, String version, List<String> depend,
                       List<String> softdepend, Map<?, ?> commands) {
    }

    private final StandinServer server;
    private final File folder;
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final List<JavaPlugin> order = new CopyOnWriteArrayList<>();
    private final Map<String, JavaPlugin> byName = new ConcurrentHashMap<>();
    private final Map<JavaPlugin, String> versions = new ConcurrentHashMap<>();
    /** Plug-in commands by lower-case name and alias. */
    final Map<String, PluginCommand> commands = new HashMap<>();

    Plugins(StandinServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    @Override
    public Plugin getPlugin(String name) {
        return byName.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = byName.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Reads every jar's plugin.yml and loads the plug-ins, each after its depend and softdepend entries. */
    void loadAll() {
        List<Description> pending = new ArrayList<>();
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars, Comparator.comparing(File::getName));
            for (File jar : jars) {
                try {
                    pending.add(describe(jar));
                } catch (Exception e) {
                    StandinServer.printError("Could not read plugin.yml of " + jar.getName(), e);
                }
            }
        }
        while (!pending.isEmpty()) {
            Description next = pick(pending, true);
            if (next == null) next = pick(pending, false);
            if (next == null) {
                for (Description d : pending) {
                    StandinServer.print("Could not load " + d.name() + ": unknown or circular dependency in " + d.depend());
                }
                return;
            }
            pending.remove(next);
            load(next);
        }
    }

    /** The first plug-in whose hard dependencies are loaded and, when soft is set, whose soft ones are not waiting. */
    private Description pick(List<Description> pending, boolean soft) {
        Set<String> waiting = pending.stream().map(Description::name).collect(Collectors.toSet());
        for (Description d : pending) {
            if (byName.keySet().containsAll(d.depend()) && (!soft || d.softdepend().stream().noneMatch(waiting::contains))) {
                return d;
            }
        }
        return null;
    }

    private static Description describe(File jar) throws Exception {
        Map<?, ?> yml;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) throw new IllegalArgumentException("no plugin.yml");
            try (InputStream in = file.getInputStream(entry)) {
                yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            }
        }
        if (yml.get("name") == null || yml.get("main") == null) throw new IllegalArgumentException("name or main missing");
        Object commands = yml.get("commands");
        return new Description(jar, String.valueOf(yml.get("name")), String.valueOf(yml.get("main")),
                String.valueOf(yml.get("version")), strings(yml.get("depend")), strings(yml.get("softdepend")),
                commands instanceof Map<?, ?> map ? map : Map.of());
    }

    private static List<String> strings(Object value) {
        if (value instanceof List<?> list) return list.stream().map(String::valueOf).toList();
        return value == null ? List.of() : List.of(String.valueOf(value));
    }

    private void load(Description d) {
        PluginClassLoader loader = null;
        try {
            loader = new PluginClassLoader(d.jar(), StandinServer.class.getClassLoader(), loaders);
            loaders.add(loader);
            JavaPlugin plugin = Class.forName(d.main(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            Map<String, PluginCommand> declared = new HashMap<>();
            List<PluginCommand> list = new ArrayList<>();
            d.commands().forEach((key, value) -> {
                Map<?, ?> spec = value instanceof Map<?, ?> map ? map : Map.of();
                String name = String.valueOf(key);
                Object usage = spec.get("usage");
                Object permission = spec.get("permission");
                PluginCommand command = new PluginCommand(name, permission == null ? null : permission.toString(),
                        usage == null ? "/" + name : usage.toString());
                list.add(command);
                declared.put(name.toLowerCase(), command);
                for (String alias : strings(spec.get("aliases"))) declared.putIfAbsent(alias.toLowerCase(), command);
            });
            plugin.init(d.name(), new File(folder, d.name()), list);
            // A second jar that declares a name already loaded replaces the first one in this
            // lookup, while both stay in the load order. Paper instead refuses the duplicate as an
            // ambiguous plug-in name.
            byName.put(d.name(), plugin);
            order.add(plugin);
            versions.put(plugin, d.version());
            plugin.onLoad();
            declared.forEach(commands::putIfAbsent);
        } catch (Throwable t) {
            StandinServer.printError("Could not load " + d.name(), t);
            if (loader != null) loaders.remove(loader);
            JavaPlugin failed = byName.remove(d.name());
            if (failed != null) order.remove(failed);
        }
    }

    void enableAll() {
        for (JavaPlugin plugin : order) {
            try {
                plugin.setEnabled(true);
                StandinServer.print("Enabled " + plugin.getName() + " v" + versions.get(plugin));
            } catch (Throwable t) {
                StandinServer.printError("Error enabling " + plugin.getName(), t);
                disable(plugin);
            }
        }
    }

    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(order);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) if (plugin.isEnabled()) disable(plugin);
    }

    private void disable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            StandinServer.printError("Error disabling " + plugin.getName(), t);
        }
        server.scheduler.cancelTasks(plugin);
        for (CraftWorld world : server.worlds) world.removePluginChunkTickets(plugin);
        StandinServer.print("Disabled " + plugin.getName());
    }
}
