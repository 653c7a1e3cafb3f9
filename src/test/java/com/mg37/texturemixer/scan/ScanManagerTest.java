/*
 * Tests that the reload listener registered under TextureMixer.id("scanner") scans the loaded
 * packs and publishes the outcome through ScanManager.result(). The game is started once for the
 * class, and every test shares its listener. Each test builds its own config directory and three
 * packs through load, hands the resource manager to the listener and then calls Util.awaitIdle.
 * The scan runs off the calling thread, so without that wait the asserts could read an unfinished
 * or earlier result.
 */
package com.mg37.texturemixer.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Util;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class ScanManagerTest {
    /** The reload listener TextureMixerNeoForge registers, from a start of the stand-in game. */
    private static ResourceManagerReloadListener listener;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        // Runs once per class in a temporary directory and looks the listener up by its id among
        // the registered reload listeners.
        listener = Launcher.start(gameDir, List.of()).reloadListeners.listeners().get(TextureMixer.id("scanner"));
    }

    /** Vanilla and two packs that both change the chest, stone, a sword and the creeper; one has a CTM rule for glass. */
    private static ResourceManager load(Path dir) throws IOException {
        // The paths must point at this test's directory before the config is reloaded, so that the
        // config read is this directory's config/texturemixer.json (the second test writes one
        // first) and not an earlier test's.
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        // Each pack is a name, an optional source and then path and content pairs, which resolve
        // under the minecraft namespace. The pack order here is the order that sources() reports.
        return TestPacks.load(
                TestPacks.pack(dir, "vanilla", PackSource.BUILT_IN, "blockstates/stone.json", "x", "items/stone.json", "x",
                        "textures/block/stone.png", "x", "blockstates/chest.json", "x", "items/chest.json", "x",
                        "textures/entity/chest/normal.png", "x", "items/diamond_sword.json", "x",
                        "textures/item/diamond_sword.png", "x", "textures/entity/creeper/creeper.png", "x",
                        "blockstates/glass.json", "x", "textures/block/glass.png", "x"),
                TestPacks.pack(dir, "file/a", "textures/block/stone.png", "x", "textures/entity/chest/normal.png", "x",
                        "textures/item/diamond_sword.png", "x", "textures/entity/creeper/creeper.png", "x",
                        "optifine/ctm/glass/glass.properties", "method=ctm\nmatchBlocks=glass\ntiles=0-1\n",
                        "optifine/ctm/glass/0.png", "x"),
                TestPacks.pack(dir, "file/b", "textures/block/stone.png", "x", "textures/block/stone.png.mcmeta", "x",
                        "textures/entity/chest/normal.png", "x", "models/item/diamond_sword.json", "x",
                        "optifine/random/entity/creeper/creeper2.png", "x", "emf/cem/creeper.jem", "x"));
    }

    /**
     * Turns identifiers into strings so the asserts can compare them against plain lists.
     */
    private static List<String> files(ConflictScanner.ConflictObject object, String pack) {
        return object.files(pack).stream().map(Identifier::toString).toList();
    }

    @Test
    void reloadScansTheLoadedPacks(@TempDir Path dir) throws Exception {
        // Without awaitIdle the asserts could run before the scan publishes its result.
        listener.onResourceManagerReload(load(dir));
        Util.awaitIdle();
        // Objects are keyed as category, a bar, then id.
        ConflictScanner.ConflictScanResult scan = ScanManager.result().conflicts();

        ConflictScanner.ConflictObject stone = scan.get("blocks|minecraft:stone");
        assertEquals(List.of("vanilla", "file/a", "file/b"), stone.sources());
        // Stone is changed by both non-vanilla packs, so it counts as a conflict.
        assertTrue(stone.isConflict(scan));
        // The .mcmeta is grouped with the texture it sits beside.
        assertEquals(List.of("minecraft:textures/block/stone.png", "minecraft:textures/block/stone.png.mcmeta"),
                files(stone, "file/b"));
        // The chest's entity texture is filed under the chest block.
        assertEquals(List.of("minecraft:textures/entity/chest/normal.png"),
                files(scan.get("blocks|minecraft:chest"), "file/b"));
        assertEquals(List.of("minecraft:models/item/diamond_sword.json"),
                files(scan.get("items|minecraft:diamond_sword"), "file/b"));
        // The mob key is the texture path creeper/creeper. Both the EMF model and the OptiFine
        // random texture fall under it.
        ConflictScanner.ConflictObject creeper = scan.get("mobs|minecraft:creeper/creeper");
        assertEquals(List.of("minecraft:emf/cem/creeper.jem", "minecraft:optifine/random/entity/creeper/creeper2.png"),
                files(creeper, "file/b"));
        assertTrue(creeper.isConflict(scan));
        ConflictScanner.ConflictObject glass = scan.get("blocks|minecraft:glass");
        // Only file/a changes glass, and only through the CTM rule.
        assertEquals(List.of("vanilla", "file/a"), glass.sources());
        // The properties file and its tile are grouped together.
        assertEquals(List.of("minecraft:optifine/ctm/glass/0.png", "minecraft:optifine/ctm/glass/glass.properties"),
                files(glass, "file/a"));
        // The set holds exactly these five keys. There is no items key for stone or chest,
        // although vanilla ships those item files.
        assertEquals(Set.of("blocks|minecraft:stone", "blocks|minecraft:chest", "blocks|minecraft:glass",
                "items|minecraft:diamond_sword", "mobs|minecraft:creeper/creeper"), scan.objects().keySet());
    }

    @Test
    void picksUnderAMovedKeyAreMovedAndSaved(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/texturemixer.json");
        Files.createDirectories(file.getParent());
        // The picks are stored under items|minecraft:stone in both the conflicts and the gui maps,
        // and load reads this file.
        Files.writeString(file, "{\"conflicts\":{\"items|minecraft:stone\":\"file/a\"},\"gui\":{\"items|minecraft:stone\":\"file/b\"}}");
        listener.onResourceManagerReload(load(dir));
        Util.awaitIdle();

        // After the scan, the in-memory config holds the pick under the block key.
        assertEquals(Map.of("blocks|minecraft:stone", "file/a"), TextureMixerConfig.get().conflicts);
        // Reading the file again shows that the move was written to disk, not just kept in memory.
        TextureMixerConfig.reload();
        assertEquals(Map.of("blocks|minecraft:stone", "file/a"), TextureMixerConfig.get().conflicts);
        assertEquals(Map.of("blocks|minecraft:stone", "file/b"), TextureMixerConfig.get().gui);
    }

    @Test
    void aNewerReloadCancelsTheRunningScan(@TempDir Path dir) throws Exception {
        ResourceManager manager = load(dir);
        // started shows that the first scan has reached the scanner; overtaken holds it there
        // until the second reload has been issued.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch overtaken = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // This list is written on the scan thread and read on the test thread.
        List<Boolean> firstCancelled = new CopyOnWriteArrayList<>();
        Identifier id = Identifier.fromNamespaceAndPath("test", "slow");
        TextureMixerApi.addScanner(id, (resources, cancelled) -> {
            // Every call after the first returns straight away, so only the first scan blocks.
            if (calls.incrementAndGet() > 1)
                return "newest";
            started.countDown();
            try {
                // The timeout stops a hung scan from stalling the build.
                overtaken.await(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // This runs after the second reload, so it records whether the first scan was told to
            // stop.
            firstCancelled.add(cancelled.getAsBoolean());
            return "overtaken";
        });
        listener.onResourceManagerReload(manager);
        // Waiting here makes the second reload land while the first scan is inside the scanner.
        assertTrue(started.await(1, TimeUnit.MINUTES));
        listener.onResourceManagerReload(manager);
        overtaken.countDown();
        Util.awaitIdle();

        // Exactly one entry shows that the first scan ran once and saw cancellation.
        assertEquals(List.of(true), firstCancelled);
        ScanManager.ScanSnapshot snapshot = ScanManager.result();
        assertNotNull(snapshot.conflicts().get("blocks|minecraft:stone"));
        // The published snapshot comes from the newer scan.
        assertEquals("newest", snapshot.results().get(id));
    }
}
