// Stand-in for the game's launcher: starts the stand-in client with the mod as NeoForge would, then feeds it
// input lines from standard input and prints what each frame recorded.
package standin;

import com.google.gson.JsonParser;
import com.mg37.texturemixer.neoforge.TextureMixerNeoForge;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.Util;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

public final class Launcher {
    private static final int GUI_SCALE = 4;

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container = new ModContainer();
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final AddClientReloadListenersEvent reloadListeners = new AddClientReloadListenersEvent();
    public final RegisterPictureInPictureRenderersEvent pictureRenderers = new RegisterPictureInPictureRenderersEvent();
    /**
     * Asked for client resources only; NeoForge also posts this event for server data packs.
     */
    public final AddPackFindersEvent packFinders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
    public final Minecraft minecraft;
    private final List<Pack> basePacks = new ArrayList<>();
    private final Map<Class<?>, PictureInPictureRenderer<?>> renderers = new HashMap<>();
    private final GuiRenderState guiState = new GuiRenderState();
    private final FeatureRenderDispatcher features = new FeatureRenderDispatcher();
    private List<Pack> packs = List.of();
    private volatile boolean reloadAsked;
    private int mouseX;
    private int mouseY;

    private Launcher(List<Path> packFolders) throws Exception {
        basePacks.add(folderPack("vanilla", "Minecraft", PackSource.BUILT_IN, Path.of("stubs/vanilla")));
        Path modResources = Path.of(Launcher.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        // A mod's resources have no pack.mcmeta: the loader gives them their metadata.
        basePacks.add(new Pack(location("mod/texturemixer", "Texture Mixer", PackSource.BUILT_IN),
                new PathPackResources.PathResourcesSupplier(modResources), new Pack.Metadata(Component.literal("Texture Mixer")),
                new PackSelectionConfig(true, Pack.Position.TOP, false)));
        for (Path folder : packFolders) {
            String name = folder.toAbsolutePath().normalize().getFileName().toString();
            Pack pack = folderPack("file/" + name, name, PackSource.DEFAULT, folder);
            if (pack != null) { // left out, with a warning, when its pack section cannot be read
                basePacks.add(pack);
            }
        }
        minecraft = new Minecraft(new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of()), () -> reloadAsked = true);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); // mvn -q sets it to error
        if (args.length == 0) {
            System.err.println("usage: Launcher <game folder> [pack folder ...]  (input lines on standard input)");
            System.exit(2);
        }
        Launcher host = start(Path.of(args[0]), Arrays.stream(args).skip(1).map(Path::of).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                System.out.println("> " + line.strip());
                host.input(line.strip()).forEach(out -> System.out.println("  " + out));
            }
        }
        System.exit(0);
    }

    /** The host's start: loader paths and mod list, the mod constructed, its registrations collected, a first reload. */
    public static Launcher start(Path gameDir, List<Path> packFolders) throws Exception {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLPaths.setup(gameDir);
        // A fixed list of three mod ids, where NeoForge lists the mods it discovered.
        ModList.setup(List.of("minecraft", "neoforge", "texturemixer"));
        Launcher host = new Launcher(packFolders);
        // The mod class is built here by hand with the mod bus and container; NeoForge finds the
        // @Mod class and constructs it itself.
        new TextureMixerNeoForge(host.modBus, host.container);
        host.modBus.post(host.keys);
        host.modBus.post(host.reloadListeners);
        host.modBus.post(host.pictureRenderers);
        host.modBus.post(host.packFinders);
        host.pictureRenderers.factories().forEach((type, factory) -> host.renderers.put(type, factory.get()));
        host.reload();
        host.settle();
        return host;
    }

    /** The packs of the last reload, lowest priority first. */
    public List<Pack> packs() {
        return packs;
    }

    /** Handles one input line, then ticks, draws a frame and returns what it recorded plus the toasts shown. */
    public List<String> input(String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        int ticks = 1;
        Screen screen = minecraft.gui.screen();
        double[] n = numbers(words);
        switch (words[0]) {
            case "key" -> {
                int code = keyCode(words.length > 1 ? words[1] : "");
                if (code < 0) {
                    return List.of("unknown key");
                } else if (screen != null) {
                    screen.keyPressed(code, 0, 0);
                } else {
                    keys.mappings().stream().filter(key -> key.keyCode() == code).forEach(KeyMapping::click);
                }
            }
            case "click", "drag", "scroll" -> {
                int count = words[0].equals("click") ? 2 : words[0].equals("drag") ? 4 : 3;
                if (n == null || n.length != count) {
                    return List.of("usage: click <x> <y> | drag <x> <y> <dx> <dy> | scroll <x> <y> <amount>");
                }
                mouseX = (int) n[0];
                mouseY = (int) n[1];
                if (screen != null && words[0].equals("scroll")) {
                    screen.mouseScrolled(n[0], n[1], 0, n[2]);
                } else if (screen != null) {
                    screen.mouseClicked(n[0], n[1], 0);
                    if (count == 4) {
                        mouseX += (int) n[2];
                        mouseY += (int) n[3];
                        screen.mouseDragged(mouseX, mouseY, 0, n[2], n[3]);
                    }
                    screen.mouseReleased(mouseX, mouseY, 0);
                }
            }
            case "type" -> {
                String text = line.substring(Math.min(line.length(), 5));
                for (char c : text.toCharArray()) {
                    if (minecraft.gui.screen() != null) {
                        minecraft.gui.screen().charTyped(c, 0);
                    }
                }
            }
            case "tick" -> {
                if (n == null || n.length != 1 || n[0] < 1) {
                    return List.of("usage: tick <n>");
                }
                ticks = (int) n[0];
            }
            default -> {
                return List.of("unknown input (key, click, drag, scroll, type, tick)");
            }
        }
        for (int i = 0; i < ticks; i++) {
            tick();
        }
        settle();
        return frame();
    }

    private void tick() {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.tick();
        }
        // Only the Post event is sent; NeoForge also posts ClientTickEvent.Pre before each client
        // tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Waits for background work, then runs the reloads the mod asked for meanwhile (and waits again). */
    private void settle() throws InterruptedException {
        Util.awaitIdle();
        while (reloadAsked) {
            reloadAsked = false;
            // Reloads run on this thread between inputs, unlike the game, which reloads its
            // resources in the background behind a loading overlay.
            reload();
            Util.awaitIdle();
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0);
        }
        List<String> out = new ArrayList<>(screen == null ? List.of("(no screen)") : graphics.recorded());
        for (PictureInPictureRenderState state : graphics.pictureInPictureStates()) {
            var renderer = (PictureInPictureRenderer<PictureInPictureRenderState>) renderers.get(state.getClass());
            if (renderer == null) {
                out.add("no renderer registered for " + state.getClass().getSimpleName());
            } else {
                // A fixed GUI scale of 4, where the game passes the window's current scale.
                renderer.prepare(state, guiState, features, GUI_SCALE);
            }
        }
        for (SystemToast toast : minecraft.gui.toastManager().drain()) {
            out.add("toast " + toast.title().getString() + ": " + toast.message().getString());
        }
        return out;
    }

    /** Finds the packs, builds the resource manager over them, loads the language and runs the reload listeners. */
    private void reload() {
        List<Pack> found = new ArrayList<>(basePacks);
        packFinders.sources().forEach(source -> source.loadPacks(found::add)); // the mod's packs go on top
        packs = List.copyOf(found);
        List<PackResources> opened = packs.stream().map(Pack::open).toList();
        System.out.println("[host] reloading resources: " + opened.stream().map(PackResources::packId).toList());
        MultiPackResourceManager manager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, opened);
        minecraft.setResourceManager(manager);
        // Only each namespace's en_us file is read, and later packs override earlier keys; the
        // game also layers the selected language over en_us.
        Map<String, String> language = new HashMap<>();
        for (PackResources pack : opened) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                IoSupplier<InputStream> file = pack.getResource(PackType.CLIENT_RESOURCES,
                        Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json"));
                if (file != null) {
                    try (Reader reader = new InputStreamReader(file.get(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                    } catch (Exception e) {
                        System.out.println("[host] skipping " + pack.packId() + " " + namespace + ":lang/en_us.json: " + e);
                    }
                }
            }
        }
        I18n.setLanguage(language);
        // Listeners are called in turn on this thread in registration order; the game runs them as
        // a reload task with its background and main-thread executors.
        reloadListeners.listeners().values().forEach(listener -> listener.onResourceManagerReload(manager));
    }

    private static Pack folderPack(String id, String title, PackSource source, Path folder) {
        return Pack.readMetaAndCreate(location(id, title, source),
                new PathPackResources.PathResourcesSupplier(folder), PackType.CLIENT_RESOURCES,
                new PackSelectionConfig(source == PackSource.BUILT_IN, Pack.Position.TOP, false));
    }

    private static PackLocationInfo location(String id, String title, PackSource source) {
        return new PackLocationInfo(id, Component.literal(title), source, Optional.empty());
    }

    /** {@code InputConstants.KEY_<NAME>}, or -1. */
    private static int keyCode(String name) {
        try {
            return InputConstants.class.getField("KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    private static double[] numbers(String[] words) {
        try {
            return Arrays.stream(words).skip(1).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
