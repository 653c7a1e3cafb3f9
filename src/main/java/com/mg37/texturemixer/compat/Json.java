package com.mg37.texturemixer.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gson parsing and copying.
 */
public final class Json {
    private Json() {
    }

    /** Parses lenient JSON; throws a RuntimeException on malformed input. */
    public static JsonElement parse(String text) {
        // Gson's parser accepts lenient input here, so some text that strict JSON rejects still
        // parses.
        return JsonParser.parseString(text);
    }

    /** A deep copy of the element, of the same type. */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T copy(T element) {
        // deepCopy returns an element of the same runtime type, so the unchecked cast holds.
        return (T) element.deepCopy();
    }
}
