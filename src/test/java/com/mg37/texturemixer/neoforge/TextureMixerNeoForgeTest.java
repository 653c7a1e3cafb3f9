/*
 * Starts the mod through Launcher with two folder packs and checks what the start registers: the
 * open key, the scanner reload listener, the picture renderers, the pack order and the config
 * screen. It also checks that the first reload already scanned the start's packs and that pressing
 * the key opens the mod's screen.
 */
package com.mg37.texturemixer.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.TextureMixerClient;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.preview.AuthorHeadRenderState;
import com.mg37.texturemixer.preview.MobPreviewRenderState;
import com.mg37.texturemixer.preview.ModelPreviewRenderState;
import com.mg37.texturemixer.scan.ScanManager;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class TextureMixerNeoForgeTest {
    @Test
    void startRegistersKeyReloadListenerRenderersAndPacks(@TempDir Path dir) throws Exception {
        // Each folder pack gets its own stone texture, so stone becomes a conflict, and a
        // pack.mcmeta file.
        for (String pack : List.of("Red", "Blue")) {
            TestPacks.pack(dir, pack, "textures/block/stone.png", TestPacks.png(16, 16));
            Files.writeString(dir.resolve(pack + "/pack.mcmeta"), "{\"pack\": {\"description\": \"\"}}");
        }
        Launcher host = Launcher.start(dir.resolve("game"), List.of(dir.resolve("Red"), dir.resolve("Blue")));

        assertEquals(List.of(TextureMixerClient.openKey), host.keys.mappings());
        assertEquals(InputConstants.KEY_V, TextureMixerClient.openKey.keyCode());
        assertEquals(Set.of(TextureMixer.id("scanner")), host.reloadListeners.listeners().keySet());
        // Sources are listed bottom to top: vanilla, then Red, then Blue, as the packs were given.
        assertEquals(List.of("vanilla", "file/Red", "file/Blue"),
                ScanManager.result().conflicts().get("blocks|minecraft:stone").sources(), "the first reload scanned the start's packs");
        assertEquals(Set.of(MobPreviewRenderState.class, AuthorHeadRenderState.class, ModelPreviewRenderState.class),
                host.pictureRenderers.factories().keySet());
        // The mod's resources sit just above vanilla, and the generated pack and the preview pack
        // sit above every user pack.
        assertEquals(List.of("vanilla", "mod/texturemixer", "file/Red", "file/Blue", GeneratedPack.PACK_ID, "texturemixer:preview"),
                host.packs().stream().map(pack -> pack.location().id()).toList());
        assertTrue(Files.isDirectory(GeneratedPack.root()));
        assertTrue(host.container.getCustomExtension(IConfigScreenFactory.class).isPresent());

        // The V key, checked above as the open key's code, opens the mod's screen.
        host.input("key v");
        assertInstanceOf(TextureMixerScreen.class, host.minecraft.gui.screen());
    }
}
