/*
 * Each resource reload raises a generation counter, clears PngInfo, and starts a scan on the
 * background executor. The scan first runs the conflict scanner and then every registered API
 * scanner, and each is told to stop once a newer reload has raised the counter. Only a scan that
 * is still current publishes its snapshot. It then logs the counts and moves saved picks in both
 * config maps to their objects' new keys, saving the config when any pick moved.
 */
package com.mg37.texturemixer.scan;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.util.PngInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Rescans the loaded packs in the background after every resource reload and keeps the
 * newest finished scan; a scan that a newer reload overtakes is cancelled.
 */
public final class ScanManager {
    /** Counts reloads; a scan runs on while it is the newest. */
    private static final AtomicInteger GENERATION = new AtomicInteger();
    /**
     * Volatile, so that result() called on another thread sees the snapshot the background thread
     * wrote.
     */
    private static volatile @Nullable ScanSnapshot result;

    private ScanManager() {}

    /** One finished scan: the conflicts and each API scanner's result by its id. */
    public record ScanSnapshot(ConflictScanner.ConflictScanResult conflicts, Map<Identifier, Object> results) {}

    /** The newest finished scan, null before the first. */
    public static @Nullable ScanSnapshot result() {
        return result;
    }

    /**
     * Returns at once; the scan runs later on the background executor.
     */
    public static void onResourcesReloaded(ResourceManager manager) {
        int generation = GENERATION.incrementAndGet();
        PngInfo.clear();
        // Captures this reload's number: the scan of generation 3 counts as cancelled once a later
        // reload raises the counter to 4.
        BooleanSupplier cancelled = () -> GENERATION.get() != generation;
        Util.backgroundExecutor().execute(() -> {
            try {
                scan(manager, cancelled);
            } catch (RuntimeException e) {
                TextureMixer.LOGGER.error("Could not scan the resource packs", e);
            }
        });
    }

    private static void scan(ResourceManager manager, BooleanSupplier cancelled) {
        ConflictScanner.ConflictScanResult conflicts = ConflictScanner.scan(manager, cancelled);
        Map<Identifier, Object> results = new LinkedHashMap<>();
        for (Map.Entry<Identifier, TextureMixerApi.Scanner> scanner : TextureMixerApi.scanners().entrySet()) {
            // Checked between scanners, so an overtaken scan skips the rest. A scanner that throws
            // is logged and left out of the results, and the others still run.
            if (cancelled.getAsBoolean())
                return;
            try {
                results.put(scanner.getKey(), scanner.getValue().scan(manager, cancelled));
            } catch (RuntimeException e) {
                TextureMixer.LOGGER.warn("Scanner {} failed", scanner.getKey(), e);
            }
        }
        // The check and the publish sit under one lock, so no other scan can publish between them.
        // An overtaken scan throws away its whole result.
        synchronized (ScanManager.class) {
            if (cancelled.getAsBoolean())
                return;
            result = new ScanSnapshot(conflicts, Collections.unmodifiableMap(results));
        }
        // This count is used only for the log line below.
        long conflicting = conflicts.objects().values().stream().filter(object -> object.isConflict(conflicts)).count();
        TextureMixer.LOGGER.info("Scanned {} packs: {} objects, {} conflicts",
                conflicts.packs().size(), conflicts.objects().size(), conflicting);
        TextureMixerConfig config = TextureMixerConfig.get();
        // Locks the config while both pick maps are renamed and saved.
        synchronized (config) {
            boolean moved = conflicts.renameMovedPicks(config.conflicts);
            // The non-short-circuit | makes the second rename run even when the first moved picks,
            // and the config is saved once if either did.
            if (conflicts.renameMovedPicks(config.gui) | moved) {
                TextureMixer.LOGGER.info("Moved picks to their objects' new keys");
                config.save();
            }
        }
    }
}
