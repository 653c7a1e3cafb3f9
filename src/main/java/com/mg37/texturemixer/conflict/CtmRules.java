package com.mg37.texturemixer.conflict;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves optifine/ctm property files to their block. The block is read
 * from connectBlocks/connectTiles on an overlay rule that has them, and
 * from matchBlocks/matchTiles otherwise.
 */
public final class CtmRules {
    /** Where the ctm properties files live. */
    public static final String ROOT = "optifine/ctm/";

    /** Keys copied from a rule into its disabled copy. */
    private static final String[] MATCH_KEYS = {
        "matchBlocks", "matchTiles", "faces", "biomes", "heights", "minHeight", "maxHeight", "name"
    };

    /** Rule path or folder (namespace:path) to block name. */
    private final Map<String, String> blocks = new HashMap<>();

    /** Block per file, for files with no rule of their own inherit their folder's rule. */
    public static CtmRules read(Map<Identifier, Resource> properties, Function<String, Set<String>> knownBlocks) {
        // A rule is keyed as namespace:path without .properties, and its folder as
        // namespace:parent.
        CtmRules rules = new CtmRules();
        for (Map.Entry<Identifier, Resource> entry : properties.entrySet()) {
            Identifier id = entry.getKey();
            String block = blockOf(id.getNamespace(), read(entry.getValue()),
                    knownBlocks.apply(id.getNamespace()));
            // An unreadable rule, or one naming no known block, claims neither its own path nor
            // its folder.
            if (block == null)
                continue;
            String path = id.getPath();
            rules.blocks.put(id.getNamespace() + ":"
                    + path.substring(0, path.length() - ".properties".length()), block);
            // a folder keeps the block of the first rule found in it
            String folder = id.getNamespace() + ":" + FileClassifier.parent(path);
            // A later rule in the same folder does not replace the folder's block. Which rule
            // comes first follows the map's iteration order.
            if (!rules.blocks.containsKey(folder))
                rules.blocks.put(folder, block);
        }
        return rules;
    }

    /**
     * Copy of a rule that turns it off: method fixed with the default tile,
     * or overlay_fixed skipping its tiles for overlay rules, keeping the
     * rule's match keys. Empty bytes when the input cannot be read as
     * properties.
     */
    public static byte[] disabling(byte[] original) {
        Properties source = new Properties();
        try {
            // The bytes are read as UTF-8 text. A malformed unicode escape raises
            // IllegalArgumentException and yields empty bytes.
            source.load(new StringReader(new String(original, StandardCharsets.UTF_8)));
        } catch (IOException | IllegalArgumentException ignored) {
            return new byte[0];
        }
        boolean overlay = isOverlay(source);
        StringBuilder rule = new StringBuilder("# Texture Mixer: another pack was picked for this block, this rule is turned off\n");
        // An overlay rule becomes overlay_fixed with skipped tiles, and any other rule becomes
        // fixed with the default tile.
        rule.append("method=").append(overlay ? "overlay_fixed" : "fixed").append('\n');
        rule.append("tiles=").append(overlay ? "<skip>" : "<default>").append('\n');
        // Only match keys present in the source are copied, trimmed and in MATCH_KEYS order, so
        // the copy targets the same blocks.
        for (String key : MATCH_KEYS) {
            String value = source.getProperty(key);
            if (value != null)
                rule.append(key).append('=').append(value.trim()).append('\n');
        }
        return rule.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** True when the rule's method is an overlay method; false when it cannot be read. */
    public static boolean isOverlay(byte[] rule) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(new String(rule, StandardCharsets.UTF_8)));
        } catch (IOException | IllegalArgumentException ignored) {
            return false;
        }
        return isOverlay(properties);
    }

    private static boolean isOverlay(Properties properties) {
        // A missing method means ctm, which is not an overlay, and any method starting with
        // overlay counts.
        return properties.getProperty("method", "ctm").trim().startsWith("overlay");
    }

    /** Block of a file: its own rule's if it has one, else the one claiming its folder or an ancestor. */
    @Nullable
    String blockOf(String namespace, String path) {
        // Only a properties file can have a rule of its own, so other files go straight to the
        // folder walk.
        if (path.endsWith(".properties")) {
            String own = blocks.get(namespace + ":"
                    + path.substring(0, path.length() - ".properties".length()));
            if (own != null)
                return own;
        }
        String folder = FileClassifier.parent(path);
        // Climbs while the folder is longer than optifine/ctm, so the ctm root itself never claims
        // a file.
        while (folder.length() > ROOT.length() - 1) {
            String block = blocks.get(namespace + ":" + folder);
            if (block != null)
                return block;
            folder = FileClassifier.parent(folder);
        }
        return null;
    }

    @Nullable
    private static Properties read(Resource resource) {
        try (InputStream stream = resource.open()) {
            Properties properties = new Properties();
            properties.load(new StringReader(new String(stream.readAllBytes(), StandardCharsets.UTF_8)));
            return properties;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Block name a rule matches, or a known anchor for it; null when none is known. */
    @Nullable
    private static String blockOf(String namespace, @Nullable Properties properties, Set<String> known) {
        if (properties == null)
            return null;
        // an overlay rule with connect keys is owned by what it connects to
        boolean connects = properties.getProperty("connectBlocks") != null || properties.getProperty("connectTiles") != null;
        // For an overlay rule with connect keys, the match keys are not consulted at all.
        String[] keys = isOverlay(properties) && connects
                ? new String[] {"connectBlocks", "connectTiles"}
                : new String[] {"matchBlocks", "matchTiles"};
        for (String key : keys) {
            String value = properties.getProperty(key);
            if (value == null)
                continue;
            // Tokens are separated by whitespace and tried in order, and the first known name
            // wins.
            for (String token : value.trim().split("\\s+")) {
                String name = token;
                // drop a bracketed block state selector
                int bracket = name.indexOf('[');
                if (bracket >= 0)
                    name = name.substring(0, bracket);
                String[] parts = name.split(":");
                // namespace:name gives name; name:property=value keeps name
                name = parts.length >= 2 && !parts[1].contains("=") ? parts[1] : parts[0];
                // A tile written as block/stone names the block stone.
                if (name.startsWith("block/"))
                    name = name.substring("block/".length());
                if (known.contains(name))
                    return name;
                // Falls back to an anchor derived from the name, which is kept only if it is
                // itself a known block.
                String anchor = FileClassifier.matchAnchor(name, known);
                if (known.contains(anchor))
                    return anchor;
            }
        }
        return null;
    }
}
