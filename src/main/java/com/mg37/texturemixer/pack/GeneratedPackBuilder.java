package com.mg37.texturemixer.pack;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.conflict.GuiSplitBuilder;
import com.mg37.texturemixer.conflict.NameRules;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Notifier;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The Apply step: saves the staged picks and writes the generated pack from them, the name rules
 * and the entity looks, asking the game to reload when the pack changed.
 */
public final class GeneratedPackBuilder {
    private GeneratedPackBuilder() {}

    /**
     * Saves the world picks ({@code conflicts}) and inventory picks ({@code gui}), object key to pack
     * id, then writes the generated pack. Pack writers run after the built-in files, the late ones
     * last, each given: {@code origins} the world picks, {@code targetHashes} the SHA-1 (hex) of every
     * file written so far by pack path, {@code packs} the loaded packs by id, and
     * {@code writtenTargets} the files so far by pack path, which they may add to or replace.
     */
    public static void apply(Map<String, String> conflicts, Map<String, String> gui) {
        // Copied so that the renames below leave the caller's staging maps untouched.
        Map<String, String> world = new LinkedHashMap<>(conflicts);
        Map<String, String> inventory = new LinkedHashMap<>(gui);
        try {
            ResourceManager resources = Minecraft.getInstance().getResourceManager();
            ScanManager.ScanSnapshot snapshot = ScanManager.result();
            // Reuses the last finished scan. Without one, a full scan runs here on the calling
            // thread, and its cancel check always answers false.
            ConflictScanner.ConflictScanResult scan = snapshot != null
                    ? snapshot.conflicts() : ConflictScanner.scan(resources, () -> false);
            // Run on both maps before saving, so the saved config and the written pack use the
            // same keys.
            scan.renameMovedPicks(world);
            scan.renameMovedPicks(inventory);

            // The config is saved before any pack file is built, so a failure further down still
            // keeps the picks.
            TextureMixerConfig config = TextureMixerConfig.get();
            config.conflicts.clear();
            config.conflicts.putAll(world);
            config.gui.clear();
            config.gui.putAll(inventory);
            config.save();

            Map<String, PackResources> packs = new LinkedHashMap<>();
            // A later pack with the same id replaces an earlier one in this map.
            resources.listPacks().forEach(pack -> packs.put(Packs.id(pack), pack));
            // Order matters here. Split files overwrite world files at the same path, then the
            // name rules and the writers add to or replace entries in this same map.
            Map<String, byte[]> files = new LinkedHashMap<>(DependencyResolver.build(scan, world, packs));
            files.putAll(GuiSplitBuilder.build(scan, inventory, world, packs, resources));
            NameRules.write(scan, config.names, packs, resources, files);
            NameRules.writeEntityModels(scan, config.entityModels, packs, resources, files);
            // Writers run in registration order, the late list after the first. The hashes are
            // computed again for each writer from the files left by the ones before.
            for (List<TextureMixerApi.PackWriter> writers
                    : List.of(TextureMixerApi.packWriters(), TextureMixerApi.latePackWriters())) {
                for (TextureMixerApi.PackWriter writer : writers) {
                    // The world picks are passed read-only, while files is the live map that the
                    // writer may change.
                    writer.write(scan, Collections.unmodifiableMap(world), hashes(files), packs, files);
                }
            }
            // A reload is requested only when sync reports that the pack changed.
            if (GeneratedPack.sync(files, true)) {
                Minecraft.getInstance().reloadResourcePacks();
            }
        } catch (IOException | RuntimeException e) {
            // Picks saved above stay saved even when writing the pack fails here.
            TextureMixer.LOGGER.error("Could not write the generated pack", e);
            Notifier.warn(Component.translatable("texturemixer.apply.failed"));
        }
    }

    private static Map<String, String> hashes(Map<String, byte[]> files) {
        Map<String, String> hashes = new LinkedHashMap<>();
        try {
            // One digest serves every file, because digest() resets it after each call.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            files.forEach((path, bytes) -> hashes.put(path, HexFormat.of().formatHex(sha1.digest(bytes))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return Collections.unmodifiableMap(hashes);
    }
}
