package com.mg37.texturemixer.neoforge;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.TextureMixerClient;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.pack.PreviewPack;
import com.mg37.texturemixer.preview.AuthorHeadRenderState;
import com.mg37.texturemixer.preview.AuthorHeadRenderer;
import com.mg37.texturemixer.preview.MobPreviewRenderState;
import com.mg37.texturemixer.preview.MobPreviewRenderer;
import com.mg37.texturemixer.preview.ModelPreviewRenderState;
import com.mg37.texturemixer.preview.ModelPreviewRenderer;
import com.mg37.texturemixer.scan.ScanManager;

import java.io.IOException;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.BuiltInPackSource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Loaded only on the client distribution.
 */
@Mod(value = TextureMixer.MOD_ID, dist = Dist.CLIENT)
public class TextureMixerNeoForge {
    public TextureMixerNeoForge(IEventBus modBus, ModContainer container) {
        // Hands the client the ids of every loaded mod.
        TextureMixerClient.init(ModList.get().getMods().stream().map(IModInfo::getModId).toList());

        modBus.addListener((RegisterKeyMappingsEvent event) ->
                event.register(TextureMixerClient.openKey));

        // Rescan whenever client resources are reloaded.
        modBus.addListener((AddClientReloadListenersEvent event) ->
                event.addListener(TextureMixer.id("scanner"),
                        (ResourceManagerReloadListener) ScanManager::onResourcesReloaded));

        // Picture-in-picture renderers for the previews.
        modBus.addListener((RegisterPictureInPictureRenderersEvent event) -> {
            // The dispatcher is looked up inside the factory, so it is read when the renderer is
            // built, not when this listener runs.
            event.register(MobPreviewRenderState.class,
                    () -> new MobPreviewRenderer(Minecraft.getInstance().getEntityRenderDispatcher()));
            event.register(AuthorHeadRenderState.class, AuthorHeadRenderer::new);
            event.register(ModelPreviewRenderState.class, ModelPreviewRenderer::new);
        });

        // The generated pack and the preview pack, always on, on top.
        modBus.addListener((AddPackFindersEvent event) -> {
            // Only client resource packs are added; data packs get nothing.
            if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
            // Required and placed on top by default, but not pinned there.
            PackSelectionConfig onTop = new PackSelectionConfig(true, Pack.Position.TOP, false);
            // Runs on every pack repository scan. ensureBase rewrites the manifest first, so the
            // pack is always read with current metadata.
            event.addRepositorySource(onLoad -> {
                try {
                    GeneratedPack.ensureBase();
                } catch (IOException e) {
                    // The failure is only logged. The pack is still offered, and if its metadata
                    // can't be read the null result below drops it.
                    TextureMixer.LOGGER.warn("Could not create the generated pack", e);
                }
                // A null result is skipped rather than passed to onLoad.
                Optional.ofNullable(Pack.readMetaAndCreate(new PackLocationInfo(GeneratedPack.PACK_ID, Component.literal("Texture Mixer"),
                        PackSource.BUILT_IN, Optional.empty()), new PathPackResources.PathResourcesSupplier(GeneratedPack.root()),
                        PackType.CLIENT_RESOURCES, onTop)).ifPresent(onLoad);
                // The preview pack uses its own location info and serves fixed resources.
                Optional.ofNullable(Pack.readMetaAndCreate(PreviewPack.resources().location(),
                        BuiltInPackSource.fixedResources(PreviewPack.resources()), PackType.CLIENT_RESOURCES, onTop)).ifPresent(onLoad);
            });
        });

        // Registered on the game bus, not the mod bus, and runs after every client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                TextureMixerClient.onEndTick(Minecraft.getInstance()));

        // Gives the mod list a config button that opens the main screen.
        container.registerExtensionPoint(
                IConfigScreenFactory.class, (mod, parent) -> new TextureMixerScreen(parent));
    }
}
