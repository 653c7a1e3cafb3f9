// Stand-in for Minecraft's client: the one game instance, holding what the mod reaches through it.
// The host launcher creates it and gives it the resource manager after each reload.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public @Nullable ClientLevel level;
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SkinManager skinManager = new SkinManager();
    private final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
    private final Runnable reloader;
    private ResourceManager resourceManager;

    /** @param reloader what the host runs when the game is asked to reload its resources */
    public Minecraft(ResourceManager resourceManager, Runnable reloader) {
        this.resourceManager = resourceManager;
        this.reloader = reloader;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Here it returns nothing and runs the host's reloader on the calling thread. The game's
     * version returns a future for the reload.
     */
    public void reloadResourcePacks() {
        reloader.run();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /**
     * Here it is always null, as if in multiplayer. The game returns its integrated server while a
     * singleplayer world runs.
     */
    public @Nullable IntegratedServer getSingleplayerServer() {
        return null;
    }
}
