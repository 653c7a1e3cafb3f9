/*
 * Drives the mod's screen end to end by reading the text and icons it records while rendering.
 * setUp loads the game's and the mod's language files and fills a map of per-pack file lists, and
 * reload() turns those lists into packs, installs them as the resource manager and waits for the
 * scan. The helpers render one frame, count the lines that draw a given text, or click the last
 * such line. Tests extend the pack lists and call reload() again to see the screen refresh from a
 * newer scan.
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.TextureMixerClient;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.scan.ScanManager;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.Util;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureMixerScreenTest {
    /**
     * Each test gets its own game folder, so config and generated files never carry over between
     * tests.
     */
    @TempDir
    Path dir;
    /**
     * Maps a pack id to alternating path and content entries; add appends rather than replaces, so
     * a test can give a pack more files before calling reload() again.
     */
    private final Map<String, List<Object>> packFiles = new HashMap<>();

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setUp() throws Exception {
        // Game paths point at the temp folder before the config reloads, so the config starts
        // empty for every test.
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        // The game's and the mod's language, as the host sets it after a reload.
        Map<String, String> language = new HashMap<>();
        // These paths are relative, so the test expects to run from the project root.
        for (String file : List.of("stubs/vanilla/assets/minecraft/lang/en_us.json", "src/main/resources/assets/texturemixer/lang/en_us.json")) {
            language.putAll(new Gson().fromJson(Files.readString(Path.of(file)), Map.class));
        }
        I18n.setLanguage(language);
        byte[] png = TestPacks.png(16, 16);
        byte[] ogg = {1, 2, 3};
        // Stone and apple are overridden by both PackA and PackB, paper only by PackA, and glass
        // by PackA and the world pack; only the apple has an item model file.
        add("vanilla", "textures/block/stone.png", png, "textures/item/apple.png", png, "textures/item/paper.png", png,
                "items/apple.json", "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"minecraft:item/apple\"}}");
        add("PackA", "textures/block/stone.png", png, "textures/block/glass.png", png, "textures/item/apple.png", png,
                "textures/item/paper.png", png, "sounds/mob/creeper/say1.ogg", ogg);
        add("PackB", "textures/block/stone.png", png, "textures/item/apple.png", png, "sounds/mob/creeper/say1.ogg", ogg);
        add("World Pack", "textures/block/glass.png", png);
        // Twelve tones, a through l, each in both packs, give the Sounds tab more rows than fit,
        // which the scroll step below needs.
        for (char tone = 'a'; tone < 'm'; tone++) {
            add("PackA", "sounds/note/tone_" + tone + ".ogg", ogg);
            add("PackB", "sounds/note/tone_" + tone + ".ogg", ogg);
        }
        TestPacks.load();
        reload();
    }

    private void add(String pack, Object... files) {
        packFiles.computeIfAbsent(pack, id -> new ArrayList<>()).addAll(List.of(files));
    }

    /** Loads the packs (the world pack on top, locked) and the mod's own resources, and scans as a reload does. */
    private void reload() throws Exception {
        List<PackResources> packs = new ArrayList<>();
        // Order is bottom to top, so PackB sits above PackA and is the pack a "Default" pick
        // resolves to.
        for (String id : List.of("vanilla", "PackA", "PackB", "World Pack")) {
            packs.add(TestPacks.pack(dir, id, id.startsWith("World") ? PackSource.WORLD : PackSource.DEFAULT, packFiles.get(id).toArray()));
        }
        // The mod's own resources are read straight from the source tree as a built-in pack on
        // top.
        packs.add(new PathPackResources(new PackLocationInfo("mod/texturemixer", Component.literal("Texture Mixer"),
                PackSource.BUILT_IN, Optional.empty()), Path.of("src/main/resources")));
        Minecraft.getInstance().setResourceManager(new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs));
        // The scan finishes on another thread; awaitIdle waits for it so every assertion sees the
        // finished result.
        ScanManager.onResourcesReloaded(Minecraft.getInstance().getResourceManager());
        Util.awaitIdle();
    }

    private static Screen open() {
        // Opens with a null parent and returns whatever screen the gui then holds.
        Minecraft.getInstance().gui.setScreen(new TextureMixerScreen(null));
        return Minecraft.getInstance().gui.screen();
    }

    private static List<String> frame(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Renders at mouse 0,0 with partial tick 0; each recorded line names what was drawn, e.g.
        // text "Stone" followed by its x,y position.
        screen.render(graphics, 0, 0, 0);
        return graphics.recorded();
    }

    private static long drawn(Screen screen, String text) {
        // The closing quote and space in the prefix make the match exact, so "Default" does not
        // count "Default (PackB)".
        return frame(screen).stream().filter(line -> line.startsWith("text \"" + text + "\" ")).count();
    }

    /** Clicks the last place the text is drawn (buttons are drawn last). */
    private static void click(Screen screen, String text) {
        String prefix = "text \"" + text + "\" ";
        List<String> frame = frame(screen);
        // Keeps the last matching line, since a button's label is drawn after any other text with
        // the same words.
        String line = frame.stream().filter(drawn -> drawn.startsWith(prefix)).reduce((first, last) -> last)
                .orElseThrow(() -> new AssertionError(text + " is not drawn in " + frame));
        String[] at = line.substring(prefix.length()).split(",");
        // Clicks one pixel right of and below the text's drawn position, so the point lands inside
        // the widget.
        screen.mouseClicked(Integer.parseInt(at[0]) + 1, Integer.parseInt(at[1]) + 1, 0);
    }

    private static void type(Screen screen, String text) {
        // Each character is sent as a typed key, as the focused search box would receive it.
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    @Test
    void opensWithTabsRefreshedFromTheScan() throws Exception {
        List<String> closed = new ArrayList<>();
        // An API tab that is a plain conflict tab, recording that the screen closes it.
        TextureMixerApi.replaceTab(Category.OTHER, pending -> {
            ConflictTab tab = new ConflictTab(Category.OTHER, pending);
            // The proxy forwards every call to a real conflict tab and only records close calls.
            return (PickerTab) Proxy.newProxyInstance(PickerTab.class.getClassLoader(), new Class<?>[] {PickerTab.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("close")) closed.add("close");
                        try {
                            return method.invoke(tab, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the tab's own exception rather than the reflection wrapper,
                            // so failures inside the tab show unchanged.
                            throw e.getCause();
                        }
                    });
        });
        // Pressing the open key and running one end tick opens the screen as the client does in
        // play.
        TextureMixerClient.openKey.click();
        TextureMixerClient.onEndTick(Minecraft.getInstance());
        Screen screen = Minecraft.getInstance().gui.screen();
        assertInstanceOf(TextureMixerScreen.class, screen);

        // Each tab label must be drawn exactly once.
        for (String tab : List.of("Blocks", "Items", "Mobs", "Sounds", "GUI", "Particles", "Other")) assertEquals(1, drawn(screen, tab), tab);
        List<String> blocks = frame(screen);
        // The author head picture sits at 4,2 and is 22 by 22.
        assertTrue(blocks.contains("pip AuthorHeadRenderState 4,2 22x22"), blocks::toString);
        assertTrue(blocks.stream().anyMatch(line -> line.startsWith("item minecraft:stone ")));
        assertEquals(1, drawn(screen, "Building Blocks"));
        // The glass row is locked because the world pack supplies its top copy.
        assertEquals(1, drawn(screen, "Locked"));

        click(screen, "Items");
        assertEquals(1, drawn(screen, "Apple"));
        assertEquals(1, drawn(screen, "Paper"));
        // After this toggle the apple, overridden by both packs, stays, while paper, overridden
        // only by PackA, is hidden.
        click(screen, "Conflicts: off");
        assertEquals(1, drawn(screen, "Apple"));
        assertEquals(0, drawn(screen, "Paper"));
        type(screen, "pap");
        // "pap" only matches paper, which the toggle hides, so the empty-result message shows.
        assertEquals(1, drawn(screen, "Nothing matches the search or"));
        // Three backspaces erase "pap" before the toggle is turned back on.
        for (int i = 0; i < 3; i++) screen.keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        click(screen, "Conflicts: on");

        click(screen, "Sounds");
        type(screen, "creeper");
        // The sound's folder path mob/creeper becomes the group label, and the file say1.ogg is
        // listed as "Say".
        assertEquals(1, drawn(screen, "Mob / Creeper"));
        assertEquals(1, drawn(screen, "Say"));
        // Seven backspaces clear "creeper", bringing back the full sound list.
        for (int i = 0; i < 7; i++) screen.keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        assertEquals(1, drawn(screen, "Tone A"));
        // One scroll step down moves the creeper group out of the visible rows.
        screen.mouseScrolled(100, 100, 0, -1);
        assertEquals(0, drawn(screen, "Mob / Creeper"));

        click(screen, "GUI");
        // No pack overrides a GUI texture yet, so the tab is empty.
        assertEquals(1, drawn(screen, "No objects here."));
        // A newer scan refreshes the tabs; an object an API filter hides stays out.
        TextureMixerApi.hideObjects((scan, object) -> object.key().equals("gui|minecraft:container/furnace"));
        byte[] png = TestPacks.png(16, 16);
        for (String pack : List.of("PackA", "PackB")) {
            add(pack, "textures/gui/container/generic_54.png", png, "textures/gui/container/furnace.png", png);
        }
        reload();
        // A tick lets the open screen notice the newer scan and rebuild its tabs.
        screen.tick();
        // generic_54 is shown title-cased with the underscore as a space.
        assertEquals(1, drawn(screen, "Generic 54"));
        assertEquals(0, drawn(screen, "Furnace"));

        // Escape closes the screen, which closes the API tab exactly once.
        screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(List.of("close"), closed);
    }

    @Test
    void picksAPackAndResets() {
        Screen screen = open();
        click(screen, "Stone");
        // The browsed pack's file path is drawn cut short to fit beside the preview.
        assertEquals(1, drawn(screen, "textures/block/stone."), "the browsed pack's files beside the preview, cut to fit");
        // The stone selector starts on Default, which resolves to PackB; one click moves it to
        // PackA and marks the row changed with "*".
        click(screen, "Default (PackB)");
        assertEquals(1, drawn(screen, "*"));
        assertEquals(1, drawn(screen, "> PackA"));
        // Clicking the selector again returns it to Default and removes the change mark.
        click(screen, "Default");
        assertEquals(1, drawn(screen, "Default (PackB)"));
        assertEquals(0, drawn(screen, "*"));

        // A locked row has no selector: clicking its label changes nothing.
        click(screen, "Glass");
        click(screen, "Locked to World Pack");
        assertEquals(1, drawn(screen, "Locked to World Pack"));
        assertEquals(1, drawn(screen, "Locked"));

        click(screen, "Stone");
        click(screen, "Default (PackB)");
        // Apply closes the screen and saves the pick under the object key with the bare pack id.
        click(screen, "Apply");
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(Map.of("blocks|minecraft:stone", "PackA"), TextureMixerConfig.get().conflicts);
    }

    @Test
    void splitsAnItemsInventoryLook() {
        Screen screen = open();
        click(screen, "Items");
        click(screen, "Paper");
        // Paper shows no split toggle, while the apple, overridden by both packs, does.
        assertEquals(0, drawn(screen, "Split: off"));
        click(screen, "Apple");
        click(screen, "Split: off");
        // With the split on, both the default and the inventory look start on PackB.
        assertEquals(1, drawn(screen, "Default / PackB"));
        assertEquals(1, drawn(screen, "Inventory: PackB"));
        // Clicking the inventory's pack advances it to PackA, and both labels then read PackA.
        click(screen, "PackB");
        assertEquals(1, drawn(screen, "Default / PackA"));
        assertEquals(1, drawn(screen, "Inventory: PackA"));
        // Turning the split off removes the split row labels.
        click(screen, "Split: on");
        assertEquals(0, drawn(screen, "Default / PackA"));
    }
}
