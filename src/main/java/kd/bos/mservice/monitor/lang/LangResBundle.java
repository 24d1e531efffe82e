/*
 * Looks up localized strings from UTF-8 .properties bundles on the classpath and fills in message
 * arguments. Only a fixed set of locales is looked up; any other locale, a missing bundle or a
 * missing key yields the caller's default. Loaded bundles are cached per base name and locale in a
 * map shared by the single instance.
 */
package kd.bos.mservice.monitor.lang;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public final class LangResBundle {
    private static final LangResBundle instance = new LangResBundle();

    public static LangResBundle getInstance() {
        return instance;
    }

    private final ConcurrentHashMap<String, ResourceBundle> cache;

    /**
     * English, US English, Simplified Chinese, Chinese and the root locale; other locales skip the
     * lookup entirely.
     */
    private final List<Locale> allowLocale;

    private LangResBundle() {
        cache = new ConcurrentHashMap<>();
        allowLocale = Collections.unmodifiableList(Lists.newArrayList(Locale.ROOT, Locale.ENGLISH, Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.CHINESE));
    }

    /**
     * Example: get("msg", Locale.FRENCH, "k", "Hi {0}", "Bob") skips lookup and returns "Hi Bob";
     * a null def with args and a failed lookup reaches MessageFormat with null.
     */
    public String get(String baseName, Locale locale, String key, String def, Object... args) {
        Objects.requireNonNull(baseName, "Parameter baseName can not be null");
        Objects.requireNonNull(locale, "Parameter locale can not be null");
        Objects.requireNonNull(key, "Parameter key can not be null");
        String result = def;
        if(allowLocale.contains(locale)) {
            String localeString = locale.toString();
            // Locale.ROOT prints as an empty string, so it gets its own label, giving cache keys
            // such as "msg@root" and "msg@zh_CN".
            if(locale.equals(Locale.ROOT)) {
                localeString = "root";
            }

            String cacheKey = baseName + '@' + localeString;
            ResourceBundle bundle = null;
            try {
                // If loading throws, computeIfAbsent records no entry, so a missing bundle is
                // tried again on the next call.
                bundle = cache.computeIfAbsent(cacheKey, k -> getResourceBundle(baseName, locale));
                result = bundle.getString(key);
            } catch(Exception e) {
            }
        }

        // Without arguments the text is returned as is, so quotes and braces are not processed.
        if(args == null || args.length == 0) {
            return result;
        }

        try{
            return MessageFormat.format(result, args);
        } catch(IllegalArgumentException ex) {
            return result;
        }
    }



    /**
     * ResourceBundle.getBundle walks candidates such as zh_CN, zh, then root, calling newBundle
     * for each until one loads.
     */
    private ResourceBundle getResourceBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale, new ResourceBundle.Control() {
            @Override
            public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
                final String bundleName = toBundleName(baseName, locale);
                final String resourceName = toResourceName(bundleName, "properties");

                // Returning null tells getBundle to move on to the next candidate locale.
                try(InputStream stream = loader.getResourceAsStream(resourceName)) {
                    if(stream == null) {
                        return null;
                    }
                    // Reading through a UTF-8 reader lets the files hold Chinese text directly
                    // instead of escape sequences.
                    return new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
                }
            }

            @Override
            public Locale getFallbackLocale(String baseName, Locale locale) {
                if(baseName == null) {
                    throw new NullPointerException();
                }
                // The root locale is the last fallback.
                return Locale.ROOT.equals(locale) ? null : Locale.ROOT;
            }
        });
    }

}
