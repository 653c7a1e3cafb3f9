// Stand-in for Minecraft's I18n: looks keys up in the en_us.json files of the loaded packs and fills %s.
package net.minecraft.client.resources.language;

import java.util.Map;

public final class I18n {
    private static volatile Map<String, String> language = Map.of();

    private I18n() {
    }

    /** Set by the host after each resource reload. */
    public static void setLanguage(Map<String, String> translations) {
        language = Map.copyOf(translations);
    }

    public static String get(String key, Object... args) {
        String format = language.getOrDefault(key, key);
        try {
            return args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            return "Format error: " + format;
        }
    }

    public static boolean exists(String key) {
        return language.containsKey(key);
    }
}
