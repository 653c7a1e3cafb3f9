package com.mg37.texturemixer.gui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/** Folder packs written into a test's directory, and a frame that records the UVs of each blit. */
final class TestPacks {
    private TestPacks() {}

    static PackResources pack(Path dir, String id, Map<Identifier, byte[]> files) throws IOException {
        Path root = dir.resolve(id);
        for (Map.Entry<Identifier, byte[]> file : files.entrySet()) {
            Path path = root.resolve("assets").resolve(file.getKey().getNamespace()).resolve(file.getKey().getPath());
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue());
        }
        return new PathPackResources(new PackLocationInfo(id, Component.literal(id), PackSource.DEFAULT), root);
    }

    /** The game, loaded with the packs, lowest first. */
    static MultiPackResourceManager load(PackResources... packs) {
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(packs));
        new Minecraft(resources, () -> {});
        return resources;
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Records each blit as "x,y wxh v0-v1". */
    static final class UvGraphics extends GuiGraphicsExtractor {
        final List<String> blits = new ArrayList<>();

        UvGraphics() {
            super(480, 270);
        }

        @Override
        public void blit(Identifier texture, int x, int y, int width, int height, float u0, float v0, float u1, float v1) {
            blits.add(x + "," + y + " " + width + "x" + height + " " + v0 + "-" + v1);
        }
    }
}
