package com.mg37.texturemixer.api;

import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.gui.PendingChanges;
import com.mg37.texturemixer.gui.PickerTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Extension points for other mods. Replace a tab, register a scanner, add pack writers,
 * or hide an object from the GUI.
 *
 * Register from your client entrypoint:
 * <pre>
 *   TextureMixerApi.replaceTab(Category.ENTITIES, pending -> new MyTab(...));
 *   TextureMixerApi.hideObjects((scan, obj) -> ...);
 * </pre>
 */
public final class TextureMixerApi {

    /** Builds a tab over the given buffered changes. */
    @FunctionalInterface
    public interface TabFactory {
        PickerTab create(PendingChanges pending);
    }

    /**
     * One factory per category; a missing key means no replacement.
     */
    private static final Map<Category, TabFactory> TABS = new EnumMap<>(Category.class);
    /**
     * These collections are not synchronized; registration is meant to happen from the client
     * entrypoint.
     */
    private static final List<PackWriter> WRITERS = new ArrayList<>();
    private static final List<PackWriter> LATE_WRITERS = new ArrayList<>();
    /**
     * Insertion-ordered. Re-registering an id replaces the scanner but keeps its first position.
     */
    private static final Map<Identifier, Scanner> SCANNERS = new LinkedHashMap<>();
    private static final List<BiPredicate<ConflictScanner.ConflictScanResult, ConflictScanner.ConflictObject>> HIDDEN = new ArrayList<>();

    private TextureMixerApi() {
    }

    /** Replaces (or supplies) the tab for a category; last registration wins. */
    public static void replaceTab(Category category, TabFactory factory) {
        TABS.put(category, factory);
    }

    /**
     * Registers a custom scanner under an id. Keyed by id, so re-registration overwrites.
     */
    public static void addScanner(Identifier id, Scanner scanner) {
        SCANNERS.put(id, scanner);
    }

    /**
     * Scans the given resource manager and returns the scanner's own result object.
     * {@code shouldCancel} reports whether the scan should stop early.
     */
    @FunctionalInterface
    public interface Scanner {
        Object scan(ResourceManager manager, BooleanSupplier shouldCancel);
    }

    /**
     * Null when no mod replaced this category's tab.
     */
    public static @Nullable TabFactory tab(Category category) {
        return TABS.get(category);
    }

    /**
     * The views are read-only but live, so later registrations show through.
     */
    public static Map<Identifier, Scanner> scanners() {
        return Collections.unmodifiableMap(SCANNERS);
    }

    /**
     * Registers a pack writer. Writers are kept in registration order.
     */
    public static void addPackWriter(PackWriter writer) {
        // Duplicates are allowed: adding the same writer twice runs it twice.
        WRITERS.add(writer);
    }

    public static List<PackWriter> packWriters() {
        return Collections.unmodifiableList(WRITERS);
    }

    /**
     * Like {@link #addPackWriter}, but kept in a separate list for writers meant to run
     * after the others.
     */
    public static void addLatePackWriter(PackWriter writer) {
        LATE_WRITERS.add(writer);
    }

    /**
     * Late writers stay separate from packWriters(); neither list contains the other's writers.
     */
    public static List<PackWriter> latePackWriters() {
        return Collections.unmodifiableList(LATE_WRITERS);
    }

    /** Hides matching objects from the GUI; the predicate also sees the scan. */
    public static void hideObjects(BiPredicate<ConflictScanner.ConflictScanResult, ConflictScanner.ConflictObject> filter) {
        // Filters are only ever added. Any single match hides the object.
        HIDDEN.add(filter);
    }

    public static boolean hidden(ConflictScanner.ConflictScanResult scan, ConflictScanner.ConflictObject object) {
        // Stops at the first filter that matches. With no filters, nothing is hidden.
        for (var filter : HIDDEN) {
            if (filter.test(scan, object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes pack output for a scan result.
     */
    @FunctionalInterface
    public interface PackWriter {
        void write(ConflictScanner.ConflictScanResult scan,
                   Map<String, String> origins,
                   Map<String, String> targetHashes,
                   Map<String, PackResources> packs,
                   Map<String, byte[]> writtenTargets) throws IOException;
    }
}
