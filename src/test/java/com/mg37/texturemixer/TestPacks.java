package com.mg37.texturemixer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

/** Folder packs written into a test's directory, the game loaded with them, and a frame that records the UVs of each blit. */
public final class TestPacks {
    private TestPacks() {}

    /** A user pack; its files are paths under assets/minecraft, each followed by its text or bytes. */
    public static PackResources pack(Path dir, String id, Object... files) throws IOException {
        return pack(dir, id, PackSource.DEFAULT, files);
    }

    public static PackResources pack(Path dir, String id, PackSource source, Object... files) throws IOException {
        Path root = dir.resolve(id);
        // Arguments alternate path and content, so an odd count fails with an index out of bounds.
        for (int i = 0; i < files.length; i += 2) {
            Path path = root.resolve("assets/minecraft/" + files[i]);
            Files.createDirectories(path.getParent());
            // Byte arrays are written as they are; anything else is written as its toString in
            // UTF-8.
            Files.write(path, files[i + 1] instanceof byte[] bytes ? bytes : files[i + 1].toString().getBytes(StandardCharsets.UTF_8));
        }
        // A folder pack over the written directory, with the id as both its name and its title.
        return new PathPackResources(new PackLocationInfo(id, Component.literal(id), source, Optional.empty()), root);
    }

    /** The game, loaded with the packs, lowest first. */
    public static MultiPackResourceManager load(PackResources... packs) {
        // List order is priority: later packs override earlier ones.
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(packs));
        // The game object is built over these resources; only the manager is returned.
        new Minecraft(resources, () -> {});
        return resources;
    }

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank, fully transparent PNG of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Records each blit as "x,y wxh v0-v1". */
    public static final class UvGraphics extends GuiGraphicsExtractor {
        public final List<String> blits = new ArrayList<>();

        @Override
        public void blit(Identifier texture, int x, int y, int width, int height, float u0, float v0, float u1, float v1) {
            // Only v is recorded, not u. Example: "0,0 16x16 0.0-1.0".
            blits.add(x + "," + y + " " + width + "x" + height + " " + v0 + "-" + v1);
        }
    }
}
