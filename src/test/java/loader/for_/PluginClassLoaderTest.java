/*
 * Checks that a PluginClassLoader whose dex file the test never creates still resolves classes
 * through its parent. The SDK class comes back identical to the test's own, a second load returns
 * the same Class object, and a name that no loader knows throws ClassNotFoundException.
 */
package loader.for_;

import android.content.Context;

import com.sntech.ads.InnerAPISNADS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class PluginClassLoaderTest {
    @Test
    public void classTheDexLacksComesFromTheParentOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PluginClassLoader loader = new PluginClassLoader(new File(context.getFilesDir(), "plugin.dex").getPath(),
                context.getCodeCacheDir().getPath(), null, getClass().getClassLoader());

        Class<?> loaded = loader.loadClass(InnerAPISNADS.class.getName());
        assertSame(InnerAPISNADS.class, loaded);
        assertSame(loaded, loader.loadClass(InnerAPISNADS.class.getName()));
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("com.sntech.ads.Missing"));
    }
}
