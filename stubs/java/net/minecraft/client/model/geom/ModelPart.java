// Stand-in for Minecraft's ModelPart: a part's boxes and children (the mod's accessor implemented as the mixin would); posing moves nothing.
package net.minecraft.client.model.geom;

import com.mg37.texturemixer.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

/**
 * translateAndRotate leaves the pose stack as is here, unlike Minecraft's, which applies the
 * part's offset and rotation.
 */
public final class ModelPart implements ModelPartAccessor {
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void translateAndRotate(PoseStack poseStack) {
    }

    @Override
    public List<Cube> texturemixer$cubes() {
        return cubes;
    }

    @Override
    public Map<String, ModelPart> texturemixer$children() {
        return children;
    }

    public static final class Cube {
        public float minX;
        public float minY;
        public float minZ;
        public float maxX;
        public float maxY;
        public float maxZ;
    }
}
