// Stand-in for Paper's plug-in class loader: one per plug-in jar; classes not found there come from the other plug-ins.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

final class PluginClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final List<PluginClassLoader> all;

    PluginClassLoader(File jar, ClassLoader parent, List<PluginClassLoader> all) throws IOException {
        super(new URL[] {jar.toURI().toURL()}, parent);
        this.all = all;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader other : all) {
                Class<?> found = other == this ? null : other.findOwn(name);
                if (found != null) return found;
            }
            throw e;
        }
    }

    /** A class from this plug-in's own jar, without asking the other plug-ins; null when absent. */
    private Class<?> findOwn(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
