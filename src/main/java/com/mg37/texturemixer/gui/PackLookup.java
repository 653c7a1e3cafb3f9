package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * Reads client resources of one loaded pack, found by its id, or of the loaded resources as a whole.
 */
public final class PackLookup {
    /** null: the loaded resources, top copy first. */
    private final @Nullable String packId;
    /** The named pack, or null when it is not loaded (then nothing is found). */
    private final @Nullable PackResources pack;

    private PackLookup(@Nullable String packId, @Nullable PackResources pack) {
        this.packId = packId;
        this.pack = pack;
    }

    /** The named pack's files; a null id reads the loaded resources. */
    public static PackLookup of(@Nullable String packId) {
        // The first pack whose id matches is used. When none is loaded, pack stays null and every
        // lookup finds nothing.
        PackResources pack = packId == null ? null : Minecraft.getInstance().getResourceManager().listPacks()
                .filter(candidate -> Packs.id(candidate).equals(packId)).findFirst().orElse(null);
        return new PackLookup(packId, pack);
    }

    private @Nullable IoSupplier<InputStream> find(Identifier file) {
        if (packId == null) {
            // For the loaded resources, the top resource's open method serves as the supplier.
            return Resources.get(Minecraft.getInstance().getResourceManager(), file)
                    .<IoSupplier<InputStream>>map(resource -> resource::open).orElse(null);
        }
        return pack == null ? null : Packs.resource(pack, file);
    }

    /** The file's bytes, or null when it is missing or unreadable. */
    public byte @Nullable [] read(Identifier file) {
        IoSupplier<InputStream> supplier = find(file);
        if (supplier == null) return null;
        // The stream is closed even when reading fails.
        try (InputStream in = supplier.get()) {
            return in.readAllBytes();
        } catch (IOException e) {
            // A read failure is reported as a missing file.
            return null;
        }
    }

    /** The pack's id; null for the loaded resources. */
    public @Nullable String packId() {
        return packId;
    }

    /** Whether the pack (or, without one, the loaded resources) has the file. */
    public boolean inPack(Identifier file) {
        // Only a supplier is looked up here; the file is not opened. Without a pack id, a file in
        // any loaded pack counts.
        return find(file) != null;
    }
}
