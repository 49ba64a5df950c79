/*
 * Maps the names gson and json to converter instances built once in the static initializer and
 * held in an unmodifiable map. It returns them by name, with gson as the default.
 */
package com.cylazo.dionote.iap.tstore.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConverterFactory {

    public static final String GSON = "gson";
    public static final String JSON_SIMPLE = "json";

    /**
     * The map is raw-typed, so getConverter must cast; each instance is shared by every caller.
     */
    private static final Map CONVERTER_MAP;
    static
    {
        final HashMap m = new HashMap();
        m.put(GSON, new GsonConverter());
        m.put(JSON_SIMPLE, new JsonConverter());
        CONVERTER_MAP = Collections.unmodifiableMap(m);
    }

    public static Converter getConverter() {
        return getConverter(GSON);
    }
    
    public static Converter getConverter(String lid) {
        // An unknown or null name returns null rather than throwing.
        return (Converter) CONVERTER_MAP.get(lid);
    }
}
