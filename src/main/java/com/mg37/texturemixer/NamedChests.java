/*
 * Picks a per-name chest texture. texture() reads the configured name rules, builds an object key
 * from the block's registry id and takes the first rule for that key whose name matches the
 * chest's custom name. It returns that rule pack's copy only when the latest scan lists that pack
 * as supplying the chest texture. nameAt() reads the name from the client block entity first.
 * Failing that, it uses SERVER_NAMES, which tasks on the integrated server thread fill in, and
 * which is cleared whenever the client level changes.
 */
package com.mg37.texturemixer;

import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.GuiSplitBuilder;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Ids;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Swaps the texture of a chest with a custom name for the per-name copy (copyName) from the pack
 * its name rule points at. With no rules set, or no matching file in that pack, nothing changes.
 */
public final class NamedChests {

    /**
     * The cached custom name, null when the server found none, and the millisecond time it was
     * stored.
     */
    private record Entry(@Nullable String name, long time) {
    }

    /**
     * Concurrent because the server thread writes entries while the client thread reads them; keys
     * are immutable positions.
     */
    private static final Map<BlockPos, Entry> SERVER_NAMES = new ConcurrentHashMap<>();
    private static final long REFRESH_MS = 2000;
    /**
     * The client level the cache belongs to; a different level empties SERVER_NAMES.
     */
    private static @Nullable Level seenLevel;

    private NamedChests() {
    }

    /**
     * The per-name copy to use for the chest at pos, or null for the normal mixed texture.
     */
    public static @Nullable Identifier texture(Identifier texture, BlockPos pos, @Nullable BlockState state) {
        List<TextureMixerConfig.NameRule> rules = TextureMixerConfig.get().names;
        if (rules.isEmpty()) {
            return null;
        }
        // Callers without a state get it from the client level; with no level loaded there is
        // nothing to match.
        if (state == null) {
            Level level = Minecraft.getInstance().level;
            if (level == null) {
                return null;
            }
            state = level.getBlockState(pos);
        }
        // The key has the form "blocks|<block id>", so "blocks|minecraft:chest" for the vanilla
        // chest.
        String object = "blocks|" + BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureMixerConfig.NameRule rule = null;
        String name = null;
        for (TextureMixerConfig.NameRule candidate : rules) {
            if (!object.equals(candidate.object)) {
                continue;
            }
            // The name is looked up at most once, and only after some rule targets this block, so
            // blocks with no rules never reach nameAt.
            if (name == null) {
                name = nameAt(pos);
                if (name == null) {
                    return null; // unnamed chests keep the normal texture
                }
            }
            // Trimmed, case-insensitive match, so a rule " Loot " matches a chest named "loot".
            if (candidate.name.trim().equalsIgnoreCase(name.trim())) {
                rule = candidate;
                break;
            }
        }
        if (rule == null) {
            return null;
        }
        // The stem is the last path segment, so "entity/chest/normal" gives "normal".
        String stem = texture.getPath().substring(texture.getPath().lastIndexOf('/') + 1);
        ScanManager.ScanSnapshot snap = ScanManager.result();
        // With no scan yet or no row for this object, row stays null and the normal texture is
        // used.
        ConflictScanner.ConflictObject row = snap == null ? null : snap.conflicts().get(object);
        Identifier chestTexture = Ids.of("minecraft", "textures/entity/chest/" + stem + ".png");
        // The returned id drops the "textures/" prefix and ".png" suffix that the scan row uses.
        return row != null && row.files(rule.pack).contains(chestTexture)
                ? Ids.of("minecraft", "entity/chest/" + copyName(rule.pack, stem))
                : null;
    }

    /**
     * The stem is prefixed with "tm_" and the pack tag, so stem "normal" becomes
     * "tm_<tag>_normal".
     */
    public static String copyName(String pack, String stem) {
        return "tm_" + GuiSplitBuilder.packTag(pack) + "_" + stem;
    }

    /**
     * The custom name of the block entity at pos. Falls back to a cached lookup on the integrated
     * server, refreshed asynchronously at most every REFRESH_MS.
     */
    private static @Nullable String nameAt(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        if (mc.level != seenLevel) {
            seenLevel = mc.level;
            SERVER_NAMES.clear();
        }
        BlockEntity be = mc.level.getBlockEntity(pos);
        if (be instanceof Nameable nameable && nameable.hasCustomName() && nameable.getCustomName() != null) {
            return nameable.getCustomName().getString();
        }
        IntegratedServer server = mc.getSingleplayerServer();
        // On a server that is not integrated, only client-side names can be seen.
        if (server == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        Entry cached = SERVER_NAMES.get(pos);
        if (cached == null || now - cached.time() > REFRESH_MS) {
            // The caller's pos may be mutable, so an immutable copy is stored as the key.
            BlockPos key = pos.immutable();
            ResourceKey<Level> dim = mc.level.dimension();
            // A placeholder with the old name and the current time stops later calls within
            // REFRESH_MS from queuing more server tasks while this one is pending.
            SERVER_NAMES.put(key, new Entry(cached == null ? null : cached.name(), now));
            // The dimension is captured before the task runs, so the lookup uses the level current
            // at request time.
            server.execute(() -> {
                ServerLevel sl = server.getLevel(dim);
                BlockEntity serverBe = sl == null ? null : sl.getBlockEntity(key);
                String name = serverBe instanceof Nameable n && n.hasCustomName() && n.getCustomName() != null
                        ? n.getCustomName().getString() : null;
                SERVER_NAMES.put(key, new Entry(name, System.currentTimeMillis()));
            });
        }
        // The first call for a position returns null. The name shows up on calls made after the
        // server task has stored it.
        return cached == null ? null : cached.name();
    }
}
