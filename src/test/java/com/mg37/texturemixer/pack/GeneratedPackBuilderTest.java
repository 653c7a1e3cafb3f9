/*
 * Tests how picks become files in the generated pack: the screen's Apply, direct builder calls,
 * the API's pack writers, pruning, failures and the named-chest texture lookup. Before each test
 * three packs are built whose files hold text naming their pack, e.g. "a stone.png", so a
 * generated file's content shows which pack supplied it. The scan of these packs is kept to turn
 * file paths into object keys. A Minecraft callback counts reload requests, and writers registered
 * once record into LOG only while active is set.
 */
package com.mg37.texturemixer.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mg37.texturemixer.NamedChests;
import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.TextureMixerClient;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.GuiSplitBuilder;
import com.mg37.texturemixer.conflict.NameRules;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Ids;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratedPackBuilderTest {
    private static final String STONE = "assets/minecraft/textures/block/stone.png";
    private static final String CHEST = "assets/minecraft/textures/entity/chest/normal.png";
    private static final String WRITER_FILE = "assets/texturemixer/writer.txt";
    private static final List<String> LOG = new ArrayList<>();
    /**
     * Set only after setup's scan and cleared after each test, so the writers log and write just
     * during a test body.
     */
    private static boolean active;
    /**
     * Makes the early writer throw, to test how a failed write is reported.
     */
    private static boolean failWriter;

    @TempDir
    Path dir;
    /**
     * Counts reload requests through the callback passed to new Minecraft.
     */
    private int reloads;
    /**
     * The conflict scan of the setup packs, used by key() to turn file paths into object keys.
     */
    private ConflictScanner.ConflictScanResult scan;

    @BeforeAll
    static void writers() {
        // the late writer is added first: it must still run after the other one; both stay out of other classes' tests
        TextureMixerApi.addLatePackWriter((scan, origins, hashes, packs, written) -> {
            if (active) {
                LOG.add("late " + written.containsKey(WRITER_FILE));
            }
        });
        TextureMixerApi.addPackWriter((scan, origins, hashes, packs, written) -> {
            if (!active) {
                return;
            }
            if (failWriter) {
                throw new IOException("writer failed");
            }
            // Records the origin packs, whether the stone file was already written, whether the
            // hashes cover exactly the written files, and whether file/a is among the packs.
            LOG.add("early " + origins.values() + " " + written.containsKey(STONE) + " "
                    + hashes.keySet().equals(written.keySet()) + " " + packs.containsKey("file/a"));
            // Adds a file so the late writer can check that it runs after this one.
            written.put(WRITER_FILE, new byte[] {1});
        });
    }

    @BeforeEach
    void packs() throws Exception {
        // Vanilla is built in and the two user packs default; file/b is on top.
        MultiPackResourceManager manager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(
                pack("vanilla", PackSource.BUILT_IN, "vanilla",
                        "blockstates/stone.json", "{\"variants\":{\"\":{\"model\":\"minecraft:block/stone\"}}}",
                        "models/block/stone.json", "{\"textures\":{\"all\":\"minecraft:block/stone\"}}",
                        "items/diamond_sword.json", "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"minecraft:item/diamond_sword\"}}",
                        "models/item/diamond_sword.json", "{\"parent\":\"minecraft:item/handheld\",\"textures\":{\"layer0\":\"minecraft:item/diamond_sword\"}}",
                        "textures/item/diamond_sword.png", "vanilla", "textures/entity/creeper/creeper.png", "vanilla"),
                pack("file/a", PackSource.DEFAULT, "a"),
                pack("file/b", PackSource.DEFAULT, "b")));
        FMLPaths.setup(dir.resolve("game"));
        TextureMixerConfig.reload();
        // The second argument runs when a reload is requested; here it only counts.
        new Minecraft(manager, () -> reloads++);
        ScanManager.onResourcesReloaded(manager);
        Util.awaitIdle();
        scan = ScanManager.result().conflicts();
        // The log is cleared after setup so only the test's own Apply calls appear in it.
        LOG.clear();
        active = true;
    }

    @AfterEach
    void done() {
        active = false;
    }

    /** The screen's Apply button, with picks the screen starts from (the config's) and the config's rules. */
    @Test
    void applyWritesThePicksNameRulesAndEntityLooksOnce() throws Exception {
        String stone = key("textures/block/stone.png");
        String chest = key("textures/entity/chest/normal.png");
        String sword = key("textures/item/diamond_sword.png");
        String creeper = key("emf/cem/creeper.jem");
        TextureMixerConfig config = TextureMixerConfig.get();
        TextureMixerConfig.NameRule rule = new TextureMixerConfig.NameRule();
        rule.object = chest;
        rule.name = "Loot";
        rule.pack = "file/a";
        // Without this look value the chest rule would not need its own texture copy; the later
        // checks expect the copy under its copy name.
        rule.look = 1;
        config.names.add(rule);
        // The UUID's four 32-bit parts are 1, 2, 3 and 4, which reappear below in the properties
        // file as raw:[I;1,2,3,4].
        UUID mob = UUID.fromString("00000001-0000-0002-0000-000300000004");
        config.entityModels.add(new NameRules.EntityModelRule(creeper, mob, "file/a", 1));
        config.conflicts.put(stone, "file/a");
        config.conflicts.put(chest, "file/b");
        // The GUI pick gives the sword a separate inventory texture from file/a.
        config.gui.put(sword, "file/a");

        clickApply();

        Path root = GeneratedPack.root();
        // The content "a stone.png" shows the stone came from file/a, and "b normal.png" shows the
        // chest came from file/b.
        assertEquals("a stone.png", Files.readString(root.resolve(STONE)));
        assertEquals("b normal.png", Files.readString(root.resolve(CHEST)));
        String item = Files.readString(root.resolve("assets/minecraft/items/diamond_sword.json"));
        // The item model now switches on the display context and points at a tm_gui texture copy.
        assertTrue(item.contains("minecraft:display_context") && item.contains("tm_gui/"), item);
        assertEquals("a diamond_sword.png", Files.readString(root.resolve("assets/texturemixer/textures/item/tm_gui/"
                + GuiSplitBuilder.packTag("file/a") + "/minecraft/diamond_sword.png")));
        // The name rule writes file/a's chest under a separate copy name, so the pick for the
        // plain chest is left unchanged.
        assertEquals("a normal.png", Files.readString(root.resolve("assets/minecraft/textures/entity/chest/"
                + NamedChests.copyName("file/a", "normal") + ".png")));
        // The creeper look is written as creeper900.jem with file/a's content, and the properties
        // file picks model 900 for that one UUID.
        assertEquals("{\"a\":1}", Files.readString(root.resolve("assets/minecraft/emf/cem/creeper900.jem")));
        assertFalse(Files.exists(root.resolve("assets/minecraft/emf/cem/creeper.jem")), "only the one mob gets the look");
        String properties = Files.readString(root.resolve("assets/minecraft/emf/cem/creeper.properties"));
        assertTrue(properties.contains("models.1=900\nnbt.1.UUID=raw:[I;1,2,3,4]"), properties);
        // The generated pack.mcmeta declares a minimum format of 75.
        assertEquals(75, JsonParser.parseString(Files.readString(root.resolve("pack.mcmeta")))
                .getAsJsonObject().getAsJsonObject("pack").get("min_format").getAsInt());
        assertEquals(1, reloads);

        // Reading the config back from disk shows Apply saved the picks.
        TextureMixerConfig.reload();
        assertEquals(Map.of(stone, "file/a", chest, "file/b"), TextureMixerConfig.get().conflicts);
        assertEquals(Map.of(sword, "file/a"), TextureMixerConfig.get().gui);

        // A second Apply with the same picks writes the same files, so no reload is requested.
        clickApply();
        assertEquals(1, reloads, "nothing changed, so no reload");
    }

    /** The rescan after an Apply sees the generated pack on top; its turned-off CTM copy must not move the rule. */
    @Test
    void anOverlayRuleTurnedOffStaysOffOnTheNextApply() throws Exception {
        String rule = "assets/minecraft/optifine/ctm/glass/glass.properties";
        // file/b gains an overlay CTM rule for glass, written into its existing folder.
        TestPacks.pack(dir, "file/b", "optifine/ctm/glass/glass.properties",
                "method=overlay\ntiles=0\nmatchBlocks=glass\nconnectBlocks=stone\n", "optifine/ctm/glass/0.png", "b 0.png");
        // The generated pack is added on top, so each rescan sees what Apply wrote.
        List<PackResources> packs = new ArrayList<>(Minecraft.getInstance().getResourceManager().listPacks().toList());
        packs.add(new PathPackResources(new PackLocationInfo(GeneratedPack.PACK_ID, Component.literal("generated"),
                PackSource.BUILT_IN, Optional.empty()), GeneratedPack.root()));
        MultiPackResourceManager manager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs);
        // Here a reload request rescans the packs, as the game would after an Apply.
        new Minecraft(manager, () -> ScanManager.onResourcesReloaded(manager));
        ScanManager.onResourcesReloaded(manager);
        Util.awaitIdle();
        int objects = ScanManager.result().conflicts().objects().size();
        TextureMixerConfig.get().conflicts.put(key("textures/block/stone.png"), "file/a");

        for (int apply = 1; apply <= 2; apply++) {
            clickApply();
            Util.awaitIdle();
            // The generated copy is rewritten with method=overlay_fixed after each Apply, and the
            // object count stays the same, so the copy adds no object to the scan.
            assertTrue(Files.readString(GeneratedPack.root().resolve(rule)).contains("method=overlay_fixed"), "Apply " + apply);
            assertEquals(objects, ScanManager.result().conflicts().objects().size());
        }
    }

    /** The chest renderer's mixin asks for a chest's texture by its sprite, position and block state. */
    @Test
    void aChestNamedAsARuleSaysIsDrawnWithThatPacksCopy() {
        TextureMixerConfig.NameRule rule = new TextureMixerConfig.NameRule();
        rule.object = key("textures/entity/chest/normal.png");
        rule.name = "Loot";
        rule.pack = "file/a";
        TextureMixerConfig.get().names.add(rule);
        ClientLevel level = new ClientLevel();
        Minecraft.getInstance().level = level;
        BlockState state = Blocks.CHEST.defaultBlockState();
        List<Identifier> drawn = new ArrayList<>();
        // A name with different case and a leading space still matches the rule "Loot"; an unnamed
        // chest and a differently named one get null.
        for (String name : Arrays.asList(" loot", null, "Junk")) {
            // Each chest gets its own position, x being 0, 1 and 2, so the lookups never read an
            // earlier chest.
            BlockPos pos = new BlockPos(drawn.size(), 64, 0);
            // The subclass only supplies the custom name the lookup reads.
            level.setBlockEntity(new ChestBlockEntity(pos, state) {
                @Override
                public Component getCustomName() {
                    return name == null ? null : Component.literal(name);
                }
            });
            drawn.add(NamedChests.texture(Ids.of("minecraft", "entity/chest/normal"), pos, state));
        }
        assertEquals(Arrays.asList(Ids.of("minecraft", "entity/chest/" + NamedChests.copyName("file/a", "normal")), null, null), drawn);
    }

    private static void clickApply() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new TextureMixerScreen(null));
        // Clicks where the Apply button is expected to sit; the screen must close.
        minecraft.gui.screen().mouseClicked(10, 255, 0);
        assertNull(minecraft.gui.screen(), "Apply closes the screen");
    }

    @Test
    void writersRunAfterTheBuiltInFilesLateOnesLastAndDroppedFilesArePruned() throws Exception {
        String stone = key("textures/block/stone.png");
        // Picks stone from file/a with no GUI picks, bypassing the screen.
        GeneratedPackBuilder.apply(Map.of(stone, "file/a"), Map.of());
        // The early writer saw file/a as the only origin, the stone already written and hashes
        // matching the written files; the late one, though registered first, ran after it and saw
        // its file.
        assertEquals(List.of("early [file/a] true true true", "late true"), LOG);
        Path root = GeneratedPack.root();
        assertTrue(Files.exists(root.resolve(STONE)) && Files.exists(root.resolve(WRITER_FILE)));
        assertEquals(1, reloads);

        // Empty picks drop the stone, so its folder is pruned while the writer's file, still
        // produced, is kept; the change asks for a second reload.
        GeneratedPackBuilder.apply(Map.of(), Map.of());
        assertFalse(Files.exists(root.resolve("assets/minecraft/textures/block")), "the pick's files are pruned");
        assertTrue(Files.exists(root.resolve(WRITER_FILE)), "what is still produced stays");
        assertEquals(2, reloads);
    }

    @Test
    void aFailureToWriteIsShownAndAsksForNoReload() throws Exception {
        String stone = key("textures/block/stone.png");
        // The toast text is the translated failure message, so the comparison does not depend on
        // the language.
        String failed = Component.translatable("texturemixer.apply.failed").getString();
        failWriter = true;
        // The flag is reset in finally, so the writer stops failing even if apply throws.
        try {
            GeneratedPackBuilder.apply(Map.of(stone, "file/a"), Map.of());
        } finally {
            failWriter = false;
        }
        // The failure shows as one toast on the next tick, and the pack folder is not left behind.
        assertEquals(List.of(failed), toastsOfATick());
        assertFalse(Files.exists(GeneratedPack.root()));

        // the pack folder cannot be made: sync throws
        Files.createDirectories(GeneratedPack.root().getParent());
        Files.writeString(GeneratedPack.root(), "not a folder");
        GeneratedPackBuilder.apply(Map.of(stone, "file/a"), Map.of());
        assertEquals(List.of(failed), toastsOfATick());
        // Neither failure asked for a reload.
        assertEquals(0, reloads);
        assertEquals(Map.of(stone, "file/a"), TextureMixerConfig.get().conflicts, "the picks are saved still");
    }

    /** The messages of the toasts the next client tick shows. */
    private static List<String> toastsOfATick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The end tick posts the queued messages as toasts, which drain then returns.
        TextureMixerClient.onEndTick(minecraft);
        return minecraft.gui.toastManager().drain().stream().map(toast -> toast.message().getString()).toList();
    }

    private String key(String file) {
        // Maps a file's id to the key of the scanned object that holds it; a missing key fails
        // with the file's path.
        String key = scan.objectOfFile().get(Ids.of("minecraft", file));
        assertNotNull(key, file);
        return key;
    }

    /** A folder pack; a user pack holds its own copy of the stone, chest, sword and creeper files. */
    private PackResources pack(String id, PackSource source, String tag, String... files) throws IOException {
        // Files alternate path and content, so odd indexes are contents.
        List<String> all = new ArrayList<>(List.of(files));
        if (!"vanilla".equals(id)) {
            // Only user packs get a sword texture and a creeper model, the model holding JSON
            // keyed by the pack's tag, e.g. {"a":1}.
            all.addAll(List.of("textures/item/diamond_sword.png", "", "emf/cem/creeper.jem", "{\"" + tag + "\":1}"));
        }
        all.addAll(List.of("textures/block/stone.png", "", "textures/entity/chest/normal.png", ""));
        for (int i = 1; i < all.size(); i += 2) {
            // An empty content becomes the tag and the file name, so file/a's stone holds "a
            // stone.png"; vanilla's sword keeps its explicit "vanilla".
            if (all.get(i).isEmpty()) all.set(i, tag + " " + all.get(i - 1).substring(all.get(i - 1).lastIndexOf('/') + 1));
        }
        return TestPacks.pack(dir, id, source, all.toArray());
    }
}
