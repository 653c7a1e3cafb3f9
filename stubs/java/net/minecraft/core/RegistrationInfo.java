// Stand-in for Minecraft's RegistrationInfo: how an entry was registered (built in, here).
package net.minecraft.core;

public final class RegistrationInfo {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo();

    private RegistrationInfo() {
    }
}
