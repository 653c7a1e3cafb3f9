package com.mg37.texturemixer.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    void startRegistersKeyReloadListenerRenderersAndPacks(@TempDir Path gameDir) throws Exception {
        Launcher host = Launcher.start(gameDir, List.of());

        assertEquals(List.of(TextureMixerClient.openKey), host.keys.mappings());
        assertEquals(InputConstants.KEY_V, TextureMixerClient.openKey.keyCode());
        assertEquals(Set.of(TextureMixer.id("scanner")), host.reloadListeners.listeners().keySet());
        assertNotNull(ScanManager.result(), "the first reload ran the scan");
        assertEquals(Set.of(MobPreviewRenderState.class, AuthorHeadRenderState.class, ModelPreviewRenderState.class),
                host.pictureRenderers.factories().keySet());
        assertEquals(List.of("vanilla", "mod/texturemixer", GeneratedPack.PACK_ID, "texturemixer:preview"),
                host.packs().stream().map(pack -> pack.location().id()).toList());
        assertTrue(Files.isDirectory(GeneratedPack.root()));
        assertTrue(host.container.getCustomExtension(IConfigScreenFactory.class).isPresent());

        host.input("key v");
        assertInstanceOf(TextureMixerScreen.class, host.minecraft.gui.screen());
    }
}
