// Stand-in for Minecraft's EnvironmentAttributeSystem: a level's layered environment attributes (never read here).
package net.minecraft.world.attribute;

public final class EnvironmentAttributeSystem {
    private EnvironmentAttributeSystem() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addConstantLayer(EnvironmentAttributeMap attributes) {
            return this;
        }

        public EnvironmentAttributeSystem build() {
            return new EnvironmentAttributeSystem();
        }
    }
}
