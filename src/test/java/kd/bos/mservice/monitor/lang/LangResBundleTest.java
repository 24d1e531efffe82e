/*
 * Checks LangResBundle.get, which returns the key's text from the locale's bundle or the root
 * bundle with args filled into {0}-style placeholders, or otherwise returns def formatted the same
 * way.
 */
package kd.bos.mservice.monitor.lang;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LangResBundleTest {

    private static final String MONITOR = "kd.bos.mservice.monitor.lang.monitor";

    private static String get(Locale locale, String key, String def) {
        return LangResBundle.getInstance().get(MONITOR, locale, key, def, "i", "a", "c", "x");
    }

    @Test
    public void readsTheLocaleFallsBackToRootAndFormats() {
        assertEquals("服务信息：实例 i，应用 a，集群 c，appids x", get(Locale.SIMPLIFIED_CHINESE, "serviceInfo", "def"));
        assertEquals("Service info: instance i, app a, cluster c, appids x", get(Locale.ENGLISH, "serviceInfo", "def"));
    }

    @Test
    public void givesDefForALocaleNotAllowedOrAMissingKey() {
        // French is not given the root text, so only some locales fall back to root.
        assertEquals("def i", get(Locale.FRENCH, "serviceInfo", "def {0}"));
        assertEquals("def i", get(Locale.ENGLISH, "missing", "def {0}"));
        // An unparseable pattern comes back unchanged instead of throwing.
        assertEquals("bad {x", get(Locale.ENGLISH, "missing", "bad {x"));
    }

    /**
     * Fails the test if the lookup of a bundle that does not exist blocks for more than five
     * seconds.
     */
    @Test(timeout = 5000)
    public void givesDefWhenNoBundleExists() {
        assertEquals("def x", LangResBundle.getInstance().get("nope.bundle", Locale.US, "k", "def {0}", "x"));
    }
}
