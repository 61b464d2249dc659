/*
 * Loads classes child-first: a class found in this dex is defined from it before the parent is
 * asked, so plugin copies shadow host classes of the same name.
 */
package loader.for_;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {
    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> loadedClass = findLoadedClass(name);
        if (loadedClass == null) {
            // 先尝试从本 dex 定义该类，之后统一交给父类加载流程返回
            try {
                findClass(name);
            } catch (ClassNotFoundException ignored) {
            }
            // Finds the class just defined, or otherwise delegates to the parent.
            loadedClass = super.loadClass(name, resolve);
        }
        return loadedClass;
    }
}
