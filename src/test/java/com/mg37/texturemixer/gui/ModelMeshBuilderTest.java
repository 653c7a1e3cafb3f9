/*
 * Checks that ModelMeshBuilder turns blockstate, item definition and model JSON into RenderQuads
 * with the right textures, positions, UVs, normals, tints and cull flags. The tests follow parent
 * chains and texture variables, multipart conditions, element and variant rotations, generated
 * item layers, item definition selects and tints, and the rule that a browsed pack's files come
 * before those of packs loaded above it. The last test goes through ConflictTab to check the 3D
 * preview, dragging, and the fall back to a flat blit when a key has no model.
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.preview.ModelPreviewRenderState;
import com.mg37.texturemixer.preview.ModelPreviewRenderState.RenderQuad;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Ids;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelMeshBuilderTest {
    /**
     * A full cube with only its north face, textured by #t, so each model built on it gives one
     * quad carrying its t texture.
     */
    private static final String CUBE_NORTH = "'elements':[{'from':[0,0,0],'to':[16,16,16],'faces':{'north':{'texture':'#t'}}}]";

    /** Pack files from alternating paths and contents, JSON texts with single quotes for double ones. */
    private static Object[] files(Object... pathsAndContents) {
        // Swaps single quotes for double ones in every String, paths included. Non-String contents
        // such as PNG bytes pass through unchanged.
        return Arrays.stream(pathsAndContents).map(file -> file instanceof String text ? text.replace('\'', '"') : file).toArray();
    }

    private static List<String> textures(List<RenderQuad> quads) {
        return quads.stream().map(quad -> quad.texture().toString()).toList();
    }

    @Test
    void parentChainTextureVariablesAndDefaultParts(@TempDir Path dir) throws Exception {
        // The "vanilla" pack loads first and sits under pack a, which only replaces the stone
        // model.
        TestPacks.load(TestPacks.pack(dir, "vanilla", files(
                        "blockstates/stone.json", "{'variants':{'':{'model':'block/stone'}}}",
                        "models/block/cube_base.json", "{'textures':{'side':'#all','top':'#nothing'},'elements':[{'from':[0,0,0],"
                                + "'to':[16,16,16],'faces':{'north':{'texture':'#side'},'up':{'texture':'#top'},'south':{'texture':'#particle'}}}]}",
                        "models/block/middle.json", "{'parent':'block/cube_base','textures':{'all':'block/old','particle':'custom:block/dot'}}",
                        "blockstates/loop.json", "{'variants':{'':{'model':'block/loop'}}}",
                        "models/block/loop.json", "{'parent':'block/loop'}",
                        "blockstates/fence.json", "{'multipart':[{'apply':{'model':'block/post'}},{'when':{'north':'true'},"
                                + "'apply':{'model':'block/side'}},{'when':{'OR':[{'north':'false|none'},{'east':'true'}]},'apply':[{'model':'block/cap'}]}]}",
                        "models/block/post.json", "{'textures':{'t':'block/post'}," + CUBE_NORTH + "}",
                        "models/block/side.json", "{'textures':{'t':'block/side'}," + CUBE_NORTH + "}",
                        "models/block/cap.json", "{'textures':{'t':'block/cap'}," + CUBE_NORTH + "}")),
                TestPacks.pack(dir, "a", files("models/block/stone.json", "{'parent':'block/middle','textures':{'all':'block/stone_new'}}")));
        ModelMeshBuilder builder = new ModelMeshBuilder(PackLookup.of("a"));

        // The child's variable wins over its parent's, #side resolves through #all; #nothing leads nowhere.
        assertEquals(List.of("minecraft:textures/block/stone_new.png", "custom:textures/block/dot.png"),
                textures(builder.buildBlock("minecraft", "stone")));
        // A model that names itself as its parent gives no quads instead of recursing.
        assertEquals(List.of(), builder.buildBlock("minecraft", "loop"));
        // The part without a condition and the one whose condition holds by default.
        assertEquals(List.of("minecraft:textures/block/post.png", "minecraft:textures/block/cap.png"),
                textures(builder.buildBlock("minecraft", "fence")));
    }

    @Test
    void elementFacesAndRotations(@TempDir Path dir) throws Exception {
        // Pack a's slab model has a bottom half with a culled, tinted down face and a north face
        // with UVs and a 90-degree face rotation, plus an inner element turned 45 degrees about y.
        TestPacks.load(TestPacks.pack(dir, "a", files(
                "blockstates/slab.json", "{'variants':{'type=bottom':{'model':'block/slab'},'type=top':{'model':'block/slab','x':180}}}",
                "blockstates/turned.json", "{'variants':{'facing=east':{'model':'block/slab','y':90}}}",
                "models/block/slab.json", "{'textures':{'t':'block/slab'},'elements':["
                        + "{'from':[0,0,0],'to':[16,8,16],'faces':{'down':{'texture':'#t','cullface':'down','tintindex':0},"
                        + "'north':{'texture':'#t','uv':[0,0,8,8],'rotation':90}}},"
                        + "{'from':[4,0,4],'to':[12,8,12],'rotation':{'origin':[8,8,8],'axis':'y','angle':45},"
                        + "'faces':{'north':{'texture':'#t','tintindex':-1}}}]}")));
        // The down normal of -1 below shows that the unturned type=bottom variant was used, not
        // the type=top one turned 180 degrees about x.
        List<RenderQuad> slab = new ModelMeshBuilder(PackLookup.of("a")).buildBlock("minecraft", "slab");

        // The down and north faces of the first element plus the north face of the second make
        // three quads.
        assertEquals(3, slab.size());
        RenderQuad down = slab.get(0);
        // Positions are in block units, the 0 to 16 model range divided by 16, as x,y,z for each
        // of four corners. The down face lies at y 0.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1}, down.positions(), 1e-5f);
        // With no uv given, the face maps the whole texture from 0 to 1.
        assertArrayEquals(new float[] {0, 0, 0, 1, 1, 1, 1, 0}, down.uvs(), 1e-5f);
        assertEquals(-1, down.normal().y, 1e-5f);
        // Tint index 0 gives this fixed opaque tint colour, while the untinted faces below carry
        // -1.
        assertEquals(0xFF91BD59, down.color());
        // A face with a cullface is marked for culling, and one without it, like the north face,
        // is not.
        assertTrue(down.cull());
        RenderQuad north = slab.get(1);
        // The north face lies at z 0 and spans the element's half height, y 0 to 0.5.
        assertArrayEquals(new float[] {1, 0.5f, 0, 1, 0, 0, 0, 0, 0, 0, 0.5f, 0}, north.positions(), 1e-5f);
        // The uv [0,0,8,8] maps to 0 to 0.5, and the 90-degree face rotation moves which corner
        // gets which UV.
        assertArrayEquals(new float[] {0, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0, 0}, north.uvs(), 1e-5f);
        assertEquals(-1, north.color());
        assertFalse(north.cull());
        // The element turned 45 degrees about y faces between north and west.
        RenderQuad turnedElement = slab.get(2);
        // Turning by 45 degrees about y turns the north normal (0,0,-1) into (-sin 45°, 0, -cos
        // 45°), about -0.7071 on both x and z.
        assertEquals(-0.7071f, turnedElement.normal().x, 1e-4f);
        assertEquals(-0.7071f, turnedElement.normal().z, 1e-4f);
        assertEquals(-1, turnedElement.color()); // a tint index of -1 is no tint
        // A variant's y turn of 90 makes the north face the east one.
        RenderQuad east = new ModelMeshBuilder(PackLookup.of("a")).buildBlock("minecraft", "turned").get(1);
        assertEquals(1, east.normal().x, 1e-5f);
        // The x of each corner sits at index i*3 of the positions array.
        for (int i = 0; i < 4; i++) assertEquals(1, east.positions()[i * 3], 1e-5f);
    }

    @Test
    void generatedLayersAndItemDefinitions(@TempDir Path dir) throws Exception {
        TestPacks.load(TestPacks.pack(dir, "a", files(
                "items/sword.json", "{'model':{'type':'minecraft:model','model':'item/sword','tints':"
                        + "[{'type':'minecraft:constant','value':-1},{'type':'minecraft:dye','default':16711680}]}}",
                "models/item/sword.json", "{'parent':'item/generated','textures':{'layer0':'item/sword','layer1':'item/sword_overlay'}}",
                "items/spyglass.json", "{'model':{'type':'minecraft:select','property':'minecraft:display_context','cases':"
                        + "[{'when':['gui','fixed'],'model':{'type':'minecraft:model','model':'item/spyglass'}}],"
                        + "'fallback':{'type':'minecraft:special','model':{'type':'minecraft:trident'},'base':'item/spyglass_in_hand'}}}",
                "models/item/spyglass.json", "{'parent':'minecraft:item/generated','textures':{'layer0':'item/spyglass'}}",
                "models/item/spyglass_in_hand.json", "{'textures':{'t':'item/spyglass_model'},"
                        + "'elements':[{'from':[7,0,7],'to':[9,16,9],'faces':{'up':{'texture':'#t','tintindex':-1}}}]}",
                "models/item/old.json", "{'parent':'item/generated','textures':{'layer0':'item/old'}}")));
        ModelMeshBuilder builder = new ModelMeshBuilder(PackLookup.of("a"));

        // The item/generated parent makes one flat quad for each layer texture, layer0 first.
        List<RenderQuad> sword = builder.buildItem("minecraft", "sword");
        assertEquals(List.of("minecraft:textures/item/sword.png", "minecraft:textures/item/sword_overlay.png"), textures(sword));
        // Tint 0 is the constant -1. Tint 1 is a dye whose default 16711680, which is 0xFF0000, is
        // given full alpha as 0xFFFF0000.
        assertEquals(List.of(-1, 0xFFFF0000), sword.stream().map(RenderQuad::color).toList());
        // The layer0 quad is a unit square at z 0.5, mid-depth in the block.
        assertArrayEquals(new float[] {0, 1, 0.5f, 0, 0, 0.5f, 1, 0, 0.5f, 1, 1, 0.5f}, sword.get(0).positions(), 1e-5f);
        assertArrayEquals(new float[] {0, 0, 0, 1, 1, 1, 1, 0}, sword.get(0).uvs(), 1e-5f);
        assertFalse(sword.get(0).cull());
        // layer1 sits just in front of layer0, so the overlay is drawn over it.
        assertTrue(sword.get(1).positions()[2] > 0.5f);
        // The GUI case of a display-context select for the inventory look, else its fallback.
        assertEquals(List.of("minecraft:textures/item/spyglass.png"), textures(builder.buildItem("minecraft", "spyglass", true)));
        // Without the flag it takes the fallback. A special model is built from its base model,
        // here a single element with one face.
        List<RenderQuad> inHand = builder.buildItem("minecraft", "spyglass");
        assertEquals(List.of("minecraft:textures/item/spyglass_model.png"), textures(inHand));
        assertEquals(-1, inHand.get(0).color());
        // Without an item definition, the item's own model.
        assertEquals(List.of("minecraft:textures/item/old.png"), textures(builder.buildItem("minecraft", "old")));
    }

    @Test
    void packFilesComeFirstAndOwnTexturesUseThePackPreview(@TempDir Path dir) throws Exception {
        // The texture only pack a has, a 16x32 PNG, so it has two animation frames.
        Identifier own = Ids.of("minecraft", "textures/block/ore_new.png");
        Object[] pack = files("models/block/ore.json", "{'textures':{'t':'block/ore_new','u':'block/ore'},"
                + "'elements':[{'from':[0,0,0],'to':[16,16,16],'faces':{'north':{'texture':'#t'},'south':{'texture':'#u'}}}]}",
                own.getPath(), TestPacks.png(16, 32));
        // Pack a is browsed under pack b, which has a model of its own.
        TestPacks.load(TestPacks.pack(dir, "vanilla", files("blockstates/ore.json", "{'variants':{'':{'model':'block/ore'}}}",
                "models/block/ore.json", "{'textures':{'t':'block/ore'}," + CUBE_NORTH + "}")), TestPacks.pack(dir, "a", pack),
                TestPacks.pack(dir, "b", files("models/block/ore.json", "{'textures':{'t':'block/ore_b'}," + CUBE_NORTH + "}")));

        // Pack a's ore model is used although b, loaded after it and so above it, has its own.
        List<RenderQuad> quads = new ModelMeshBuilder(PackLookup.of("a")).buildBlock("minecraft", "ore");
        // The pack's own animated PNG through its preview texture, showing the first frame; the other texture as is.
        assertEquals(List.of(PackPreviewTextures.get("a", own).texture().toString(), "minecraft:textures/block/ore.png"),
                textures(quads));
        // The preview texture holds the whole strip, so the first frame of the two-frame PNG spans
        // v 0 to 0.5.
        assertArrayEquals(new float[] {0, 0, 0, 0.5f, 1, 0.5f, 1, 0}, quads.get(0).uvs(), 1e-5f);
        // Clears the cached preview textures so later tests build their own.
        PackPreviewTextures.clear();
    }

    @Test
    void conflictTabShowsTheModelTurnsItAndFallsBackToTheFlatTexture(@TempDir Path dir) throws Exception {
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        // The stone model's parent has two elements, each with an up face, so the preview gets two
        // quads.
        Object[] stone = files("blockstates/stone.json", "{'variants':{'':{'model':'block/stone'}}}",
                "models/block/stone.json", "{'parent':'block/cube','textures':{'t':'block/stone'}}",
                "models/block/cube.json", "{'elements':[{'from':[0,0,0],'to':[16,8,16],'faces':{'up':{'texture':'#t'}}},"
                        + "{'from':[0,8,0],'to':[16,16,16],'faces':{'up':{'texture':'#t'}}}]}",
                "textures/block/stone.png", TestPacks.png(16, 16), "textures/block/dirt.png", TestPacks.png(16, 16));
        // Both packs supply the same stone files, so the scan lists stone as a conflict in the
        // blocks tab.
        ResourceManager resources = TestPacks.load(TestPacks.pack(dir, "low", stone), TestPacks.pack(dir, "high", stone));
        ConflictTab tab = new ConflictTab(Category.BLOCKS, new PendingChanges());
        tab.refresh(new ScanManager.ScanSnapshot(ConflictScanner.scan(resources, () -> false), Map.of()));
        PickerTab.Box box = new PickerTab.Box(0, 0, 100, 100);

        GuiGraphicsExtractor first = new GuiGraphicsExtractor();
        tab.renderPreview(first, "blocks|minecraft:stone", box, 0, 0);
        // Only the 3D model preview can be dragged. Dragging 10 across adds 10 to the yaw of the
        // next preview.
        assertTrue(tab.draggable());
        tab.drag(10, 0);
        GuiGraphicsExtractor turned = new GuiGraphicsExtractor();
        tab.renderPreview(turned, "blocks|minecraft:stone", box, 0, 0);
        GuiGraphicsExtractor dirt = new GuiGraphicsExtractor();
        // Dirt has a texture but no blockstate or model, so the tab draws one flat blit and no
        // picture-in-picture state. After that the preview can no longer be dragged.
        tab.renderPreview(dirt, "blocks|minecraft:dirt", box, 0, 0);
        tab.close();

        ModelPreviewRenderState before = (ModelPreviewRenderState) first.pictureInPictureStates().get(0);
        ModelPreviewRenderState after = (ModelPreviewRenderState) turned.pictureInPictureStates().get(0);
        assertEquals(2, before.quads().size());
        assertEquals(before.yaw() + 10, after.yaw(), 1e-4f);
        assertEquals(List.of(), dirt.pictureInPictureStates());
        assertEquals(1, dirt.recorded().stream().filter(line -> line.startsWith("blit ")).count());
        assertFalse(tab.draggable());
    }
}
