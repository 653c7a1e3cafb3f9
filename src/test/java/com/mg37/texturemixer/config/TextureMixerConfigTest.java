/*
 * Checks that the config comes back empty when its file is missing or cannot be parsed, and that
 * saved rules read back unchanged. Each test points FMLPaths at a fresh temporary directory and
 * calls reload() before get(), so no test sees what another one loaded or saved.
 */
package com.mg37.texturemixer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.conflict.NameRules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureMixerConfigTest {
    @Test
    void absentOrUnreadableFileGivesDefaults(@TempDir Path dir) throws Exception {
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        TextureMixerConfig absent = TextureMixerConfig.get();
        assertTrue(absent.conflicts.isEmpty() && absent.gui.isEmpty() && absent.names.isEmpty() && absent.entityModels.isEmpty());

        Files.createDirectories(dir.resolve("config"));
        // A JSON array that never closes cannot be parsed, so reload has to fall back to empty
        // lists instead of throwing.
        Files.writeString(dir.resolve("config/texturemixer.json"), "{\"conflicts\": [");
        TextureMixerConfig.reload();
        TextureMixerConfig broken = TextureMixerConfig.get();
        assertTrue(broken.conflicts.isEmpty() && broken.names.isEmpty());
    }

    @Test
    void savedRulesReadBack(@TempDir Path dir) {
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        TextureMixerConfig config = TextureMixerConfig.get();
        UUID mob = UUID.fromString("12345678-1234-1234-1234-123456789abc");
        TextureMixerConfig.NameRule rule = new TextureMixerConfig.NameRule();
        rule.object = "blocks|minecraft:chest";
        rule.name = "Loot";
        rule.pack = "file/a";
        rule.look = 2;
        config.names.add(rule);
        config.entityModels.add(new NameRules.EntityModelRule("mobs|minecraft:creeper/creeper", mob, "file/b", 3));
        config.save();

        // Reloading after save makes the checks below read what save wrote to the directory, not
        // the lists held in memory.
        TextureMixerConfig.reload();
        TextureMixerConfig read = TextureMixerConfig.get();
        TextureMixerConfig.NameRule name = read.names.get(0);
        // Comparing the four fields as one list checks all of them at once, including look as the
        // boxed value 2.
        assertEquals(List.of("blocks|minecraft:chest", "Loot", "file/a", 2), List.of(name.object, name.name, name.pack, name.look));
        assertEquals(config.entityModels, read.entityModels);
    }
}
