/*
 * Builds one tab per Category, taking a tab from the factory registered through TextureMixerApi or
 * else a ConflictTab, and all tabs share one PendingChanges. Nothing is laid out in advance: each
 * frame, syncScan pulls a newer scan into the tabs, rows() filters and groups the current tab's
 * keys, and buttons() rebuilds every control from the screen's fields. Clicks are tested against a
 * fresh buttons() list, so hit areas match what was drawn while the state is unchanged. Typed
 * characters feed the search, and Apply passes the staged maps to GeneratedPackBuilder and closes
 * the screen.
 */
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.pack.GeneratedPackBuilder;
import com.mg37.texturemixer.preview.AuthorHeadMesh;
import com.mg37.texturemixer.preview.AuthorHeadRenderState;
import com.mg37.texturemixer.scan.ScanManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Texture Mixer screen: one tab per {@link Category}, a filtered list of the tab's objects on the left and the
 * selected object's picks and preview on the right. Picks are staged in one {@link PendingChanges} until Apply.
 */
public final class TextureMixerScreen extends Screen {
    private static final int LIST_X = 4;
    private static final int LIST_Y = 44;
    private static final int LIST_WIDTH = 200;
    private static final int ROW_HEIGHT = 20;
    /**
     * The list is VISIBLE_ROWS * ROW_HEIGHT = 200 pixels tall, so it spans y 44 to 244, just above
     * the Apply and Cancel buttons at y 250.
     */
    private static final int VISIBLE_ROWS = 10;
    private static final int PANEL_X = 210;
    private static final int MAX_OPTION_LINES = 4;
    /**
     * The preview covers x 210 to 340. The split preview starts 6 pixels further right at 346 and
     * ends at 476, the right edge that the label widths (476 - PANEL_X) also use.
     */
    private static final PickerTab.Box PREVIEW = new PickerTab.Box(PANEL_X, 118, 130, 96);
    private static final PickerTab.Box SPLIT_PREVIEW = new PickerTab.Box(346, 118, 130, 96);

    private final @Nullable Screen parent;
    private final PendingChanges pending = new PendingChanges();
    private final List<PickerTab> tabs = new ArrayList<>();
    /**
     * Compared by identity with ScanManager.result(). It stays null until the first scan finishes;
     * until then the list shows a scanning message and ignores clicks.
     */
    private ScanManager.@Nullable ScanSnapshot snapshot;
    private int tabIndex;
    private String search = "";
    private boolean conflictsOnly;
    /**
     * Index of the first visible row. Scrolling only bounds it below; renderList clamps it above
     * against the current row count.
     */
    private int scroll;
    /**
     * Kept when the filters or the tab's rows change; selectedKey() decides whether it still
     * applies.
     */
    private @Nullable String selected;
    private @Nullable AuthorHeadMesh authorHead;
    /**
     * Makes the skin read happen at most once, so a missing or unreadable skin is not retried
     * every frame.
     */
    private boolean authorHeadRead;
    /** Whether the mouse was pressed on a preview, so that dragging turns it. */
    private boolean draggingPreview;

    /** A list line: a group header or an object row. */
    private record Row(PickerTab.@Nullable Group header, @Nullable String key) {}

    /** A plain clickable button, laid out anew from the screen's state whenever it is drawn or clicked. */
    private record Button(int x, int y, int width, int height, Component label, boolean on, Runnable action) {
        /**
         * Uses the same half-open bounds as the preview hit tests.
         */
        boolean contains(double mouseX, double mouseY) {
            return inside(new PickerTab.Box(x, y, width, height), mouseX, mouseY);
        }
    }

    public TextureMixerScreen(@Nullable Screen parent) {
        super(Component.translatable("texturemixer.name"));
        this.parent = parent;
        for (Category category : Category.values()) {
            // A registered factory replaces the built-in tab for that category. The tabs keep
            // Category.values() order, which is also the order of the tab buttons.
            TextureMixerApi.TabFactory factory = TextureMixerApi.tab(category);
            tabs.add(factory != null ? factory.create(pending) : new ConflictTab(category, pending));
        }
    }

    /** Refreshes every tab when a newer scan has finished; asked before each frame is drawn. */
    private void syncScan() {
        ScanManager.ScanSnapshot latest = ScanManager.result();
        // The same snapshot object means the tabs are already current. A null result keeps the
        // previous snapshot rather than clearing the rows.
        if (latest == null || latest == snapshot) return;
        snapshot = latest;
        for (PickerTab tab : tabs) tab.refresh(latest);
    }

    private PickerTab tab() {
        return tabs.get(tabIndex);
    }

    private boolean hasFilters() {
        // Because && binds tighter than ||, the conflicts toggle counts as a filter only on tabs
        // that offer it.
        return !search.isBlank() || conflictsOnly && tab().hasConflictFilter();
    }

    /** The tab's rows passing the search and the conflicts filter, under their group headers. */
    private List<Row> rows() {
        PickerTab tab = tab();
        // The query is normalised once here, since PickerTab.matches expects an already normalised
        // query.
        String query = Labels.searchKey(search);
        Map<String, PickerTab.Group> groups = new LinkedHashMap<>();
        Map<String, List<String>> keysByGroup = new LinkedHashMap<>();
        List<String> ungrouped = new ArrayList<>();
        for (String key : tab.keys()) {
            if (!query.isEmpty() && !tab.matches(key, query)) continue;
            if (conflictsOnly && tab.hasConflictFilter() && !tab.isConflict(key)) continue;
            PickerTab.Group group = tab.group(key);
            if (group == null) {
                ungrouped.add(key);
            } else {
                // The first Group object seen for an id becomes the header; later keys with that
                // id only add rows under it.
                groups.putIfAbsent(group.id(), group);
                keysByGroup.computeIfAbsent(group.id(), id -> new ArrayList<>()).add(key);
            }
        }
        List<Row> rows = new ArrayList<>();
        // Ungrouped rows come first and have no header. Groups follow, sorted by order and then by
        // label ignoring case, so a group with order 0 labelled "Z" comes before one with order 1
        // labelled "a". Keys inside a group keep the tab's order.
        for (String key : ungrouped) rows.add(new Row(null, key));
        groups.values().stream()
                .sorted(Comparator.comparingInt(PickerTab.Group::order)
                        .thenComparing(group -> group.label().getString(), String.CASE_INSENSITIVE_ORDER))
                .forEach(group -> {
                    rows.add(new Row(group, null));
                    for (String key : keysByGroup.get(group.id())) rows.add(new Row(null, key));
                });
        return rows;
    }

    /** The selected key while the tab still has it. */
    private @Nullable String selectedKey() {
        // Gives null after a tab switch or a refresh drops the key, but leaves the field set.
        return selected != null && tab().keys().contains(selected) ? selected : null;
    }

    private List<Button> buttons() {
        List<Button> buttons = new ArrayList<>();
        // Tab buttons run rightward from x 120, each 10 pixels wider than its title, with 2-pixel
        // gaps. For example, titles 40 and 50 pixels wide give buttons at x 120 (width 50) and x
        // 172 (width 60).
        int x = 120;
        for (int i = 0; i < tabs.size(); i++) {
            Component title = tabs.get(i).title();
            int index = i;
            int width = font.width(title) + 10;
            // Switching tabs resets the scroll and the selection but keeps the search and the
            // conflicts toggle.
            buttons.add(new Button(x, 4, width, 16, title, i == tabIndex, () -> {
                tabIndex = index;
                scroll = 0;
                selected = null;
            }));
            x += width + 2;
        }
        PickerTab tab = tab();
        if (tab.hasConflictFilter()) {
            buttons.add(new Button(108, 26, 96, 14, Component.translatable(conflictsOnly
                    ? "texturemixer.screen.conflicts_on" : "texturemixer.screen.conflicts_off"), conflictsOnly, () -> {
                conflictsOnly = !conflictsOnly;
                scroll = 0;
            }));
        }
        buttons.add(new Button(4, 250, 80, 16, Component.translatable("texturemixer.screen.apply"), false, () -> {
            // Apply passes the staged maps themselves, then onClose returns to the parent screen,
            // which also triggers removed().
            GeneratedPackBuilder.apply(pending.conflicts, pending.gui);
            onClose();
        }));
        buttons.add(new Button(88, 250, 80, 16, Component.translatable("texturemixer.screen.cancel"), false, this::onClose));
        String key = selectedKey();
        if (key == null) return buttons;
        int count = tab.optionCount(key);
        if (!tab.locked(key) && count > 0) {
            // The selector is drawn highlighted only while an explicit pick exists.
            buttons.add(new Button(PANEL_X, 38, 180, 14, tab.selectorLabel(key), tab.chosenIndex(key) >= 0, () -> {
                // Cycling starts from the pick, or from the default when there is none, and steps
                // forward with wraparound. With count 3, default 2 and no pick, a click chooses (2
                // + 1) mod 3 = 0; floorMod also maps a default of -1 to 0.
                int current = tab.chosenIndex(key) >= 0 ? tab.chosenIndex(key) : tab.defaultIndex(key);
                tab.choose(key, Math.floorMod(current + 1, count));
            }));
        }
        // Reset is offered only when hasPick says it would change something.
        if (!tab.locked(key) && tab.hasPick(key)) {
            buttons.add(new Button(394, 38, 82, 14, tab.resetLabel(), false, () -> tab.reset(key)));
        }
        if (tab.supportsSplit(key)) {
            boolean split = tab.isSplit(key);
            buttons.add(new Button(PANEL_X, 56, 90, 14,
                    Component.translatable(split ? "texturemixer.screen.split_on" : "texturemixer.screen.split_off"), split,
                    () -> tab.setSplit(key, !split)));
            // The split selector steps through the same option count, starting from the split pick
            // or else the default.
            if (split && count > 0) {
                buttons.add(new Button(304, 56, 172, 14, tab.splitLabel(key), true, () -> {
                    int current = tab.splitChosenIndex(key) >= 0 ? tab.splitChosenIndex(key) : tab.defaultIndex(key);
                    tab.splitChoose(key, Math.floorMod(current + 1, count));
                }));
            }
        }
        Component action = tab.previewAction(key);
        if (action != null) {
            buttons.add(new Button(PANEL_X, 226, 130, 14, action, false, () -> tab.runPreviewAction(key)));
        }
        return buttons;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Syncing before drawing makes the list reflect the latest finished scan in the same
        // frame.
        syncScan();
        graphics.fill(0, 0, width, height, 0xC0101010);
        AuthorHeadMesh head = authorHead();
        if (head != null) {
            // The head turns 0.3 degrees per pixel of mouse offset from (15, 13), near its box at
            // (4, 2), clamped to ±45 yaw and ±30 pitch. A mouse at x 215 gives 60, clamped to 45.
            float yaw = Math.max(-45, Math.min(45, (mouseX - 15) * 0.3f));
            float pitch = Math.max(-30, Math.min(30, (mouseY - 13) * 0.3f));
            graphics.submitPictureInPictureRenderState(
                    new AuthorHeadRenderState(head, AuthorHeadMesh.SKIN, yaw, pitch, 4, 2, 26, 24, 1.6f));
        }
        graphics.text(font, title, 30, 9, 0xFFFFFFFF, true);
        // The search field takes every typed character.
        graphics.fill(4, 26, 104, 40, 0xFF000000);
        Theme.outline(graphics, 4, 26, 100, 14, 0xFFA0A0A0);
        if (search.isEmpty()) {
            graphics.text(font, Component.translatable("texturemixer.screen.search"), 7, 29, 0xFF6F6F6F, false);
        } else {
            // The text is cut at 94 pixels from the start, with "_" appended as a cursor.
            graphics.text(font, font.plainSubstrByWidth(search + "_", 94), 7, 29, 0xFFFFFFFF, false);
        }
        // The list and the selected panel are drawn before the buttons, so the buttons are painted
        // on top.
        renderList(graphics);
        String key = selectedKey();
        if (key != null) renderSelected(graphics, key, mouseX, mouseY);
        for (Button button : buttons()) {
            graphics.fill(button.x(), button.y(), button.x() + button.width(), button.y() + button.height(),
                    button.on() ? 0xFF3C4A78 : 0xFF2A2A2A);
            Theme.outline(graphics, button.x(), button.y(), button.width(), button.height(), 0xFF808080);
            String text = font.plainSubstrByWidth(button.label().getString(), button.width() - 4);
            // (height - 8) / 2 centres an 8-pixel line vertically, so a 16-high button puts its
            // text 4 pixels down.
            graphics.text(font, text, button.x() + (button.width() - font.width(text)) / 2,
                    button.y() + (button.height() - 8) / 2, 0xFFFFFFFF, true);
        }
    }

    private void renderList(GuiGraphicsExtractor graphics) {
        int bottom = LIST_Y + VISIBLE_ROWS * ROW_HEIGHT;
        graphics.fill(LIST_X, LIST_Y, LIST_X + LIST_WIDTH, bottom, 0x80000000);
        Theme.outline(graphics, LIST_X, LIST_Y, LIST_WIDTH, bottom - LIST_Y, 0xFF555555);
        if (snapshot == null) {
            centered(graphics, Component.translatable("texturemixer.screen.scanning"), LIST_Y + 40);
            return;
        }
        PickerTab tab = tab();
        List<Row> rows = rows();
        if (rows.isEmpty()) {
            centered(graphics, tab.emptyMessage(hasFilters()), LIST_Y + 40);
            return;
        }
        // This clamp runs on every frame because filters and scans change the row count. With 25
        // rows the largest scroll is 15; with 4 rows, 4 - 10 = -6 is raised to 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - VISIBLE_ROWS));
        for (int i = scroll; i < rows.size() && i < scroll + VISIBLE_ROWS; i++) {
            Row row = rows.get(i);
            int y = LIST_Y + (i - scroll) * ROW_HEIGHT;
            if (row.header() != null) {
                graphics.fill(LIST_X + 1, y + 1, LIST_X + LIST_WIDTH - 1, y + ROW_HEIGHT - 1, 0xFF202020);
                graphics.text(font, font.plainSubstrByWidth(row.header().label().getString(), LIST_WIDTH - 8),
                        LIST_X + 4, y + 6, 0xFFFFAA00, true);
                continue;
            }
            String key = row.key();
            // Compares with the raw field, so a key that was filtered out and then reappears is
            // highlighted again.
            if (key.equals(selected)) graphics.fill(LIST_X + 1, y, LIST_X + LIST_WIDTH - 1, y + ROW_HEIGHT, 0xFF303050);
            ItemStack icon = tab.icon(key);
            if (!icon.isEmpty()) graphics.item(icon, LIST_X + 2, y + 2);
            // The offset of 22 leaves room for the 16-pixel icon at x + 2. The 34-pixel cut also
            // keeps the text clear of the modified star at the right edge.
            graphics.text(font, font.plainSubstrByWidth(tab.label(key), LIST_WIDTH - 34), LIST_X + 22, y + 2, 0xFFFFFFFF, true);
            graphics.text(font, font.plainSubstrByWidth(tab.status(key), LIST_WIDTH - 34), LIST_X + 22, y + 11,
                    tab.statusColor(key), true);
            if (tab.modified(key)) graphics.text(font, "*", LIST_X + LIST_WIDTH - 9, y + 2, 0xFFFFFF55, true);
        }
    }

    private void renderSelected(GuiGraphicsExtractor graphics, String key, int mouseX, int mouseY) {
        PickerTab tab = tab();
        graphics.text(font, font.plainSubstrByWidth(tab.label(key), 476 - PANEL_X), PANEL_X, 26, 0xFFFFFFFF, true);
        // A locked row shows the selector label as a warning line where the selector button would
        // be.
        if (tab.locked(key)) graphics.text(font, tab.selectorLabel(key), PANEL_X, 41, 0xFFFF7755, true);
        // The options a click on the selector steps through, the shown one marked.
        int count = tab.optionCount(key);
        // This uses the same formula as the selector button, so the marked line is the one the
        // next click advances from.
        int current = tab.chosenIndex(key) >= 0 ? tab.chosenIndex(key) : tab.defaultIndex(key);
        // At most four lines, at y 74, 84, 94 and 104; a "..." line at 114 stays above the preview
        // at y 118.
        for (int i = 0; i < count && i < MAX_OPTION_LINES; i++) {
            String pack = tab.optionPack(key, i);
            String line = (i == current ? "> " : "  ") + (pack == null ? "" : tab.packTitle(pack))
                    + (i == tab.defaultIndex(key) ? " " + Component.translatable("texturemixer.screen.default_mark").getString() : "");
            graphics.text(font, font.plainSubstrByWidth(line, 476 - PANEL_X), PANEL_X, 74 + i * 10,
                    i == current ? 0xFFFFFF55 : 0xFFA8A8A8, false);
        }
        if (count > MAX_OPTION_LINES) graphics.text(font, "  ...", PANEL_X, 74 + MAX_OPTION_LINES * 10, 0xFFA8A8A8, false);
        tab.renderPreview(graphics, key, PREVIEW, mouseX, mouseY);
        String shown = tab.shownPack(key);
        // The caption sits at y 118 + 96 + 2 = 216, under the preview.
        if (shown != null) caption(graphics, Component.literal(tab.packTitle(shown)), PREVIEW);
        // The details fill the column beside the preview, or below the split preview when that takes it.
        int detailsY = SPLIT_PREVIEW.y();
        if (tab.isSplit(key)) {
            tab.renderSplitPreview(graphics, key, SPLIT_PREVIEW, mouseX, mouseY);
            String split = tab.splitPack(key);
            if (split != null) {
                caption(graphics, Component.translatable("texturemixer.screen.inventory", tab.packTitle(split)), SPLIT_PREVIEW);
            }
            detailsY += SPLIT_PREVIEW.height() + 12;
        }
        List<Component> details = tab.details(key);
        // Stops before a line would start within 8 pixels of the screen bottom.
        for (int i = 0; i < details.size() && detailsY + i * 10 < height - 8; i++) {
            Component line = details.get(i);
            // The cut line is rebuilt as a literal with only the original's top-level style,
            // limited to the 130-pixel column.
            graphics.text(font, Component.literal(font.plainSubstrByWidth(line.getString(), SPLIT_PREVIEW.width()))
                    .withStyle(line.getStyle()), SPLIT_PREVIEW.x(), detailsY + i * 10, 0xFFFFFFFF, false);
        }
    }

    private static boolean inside(PickerTab.Box box, double mouseX, double mouseY) {
        // The bounds are half-open: a point at x + width or y + height is outside.
        return mouseX >= box.x() && mouseX < box.x() + box.width() && mouseY >= box.y() && mouseY < box.y() + box.height();
    }

    private void caption(GuiGraphicsExtractor graphics, Component text, PickerTab.Box box) {
        graphics.text(font, font.plainSubstrByWidth(text.getString(), box.width()), box.x(), box.y() + box.height() + 2,
                0xFFA8A8A8, false);
    }

    /** A message in the list, wrapped at word breaks. */
    private void centered(GuiGraphicsExtractor graphics, Component text, int y) {
        List<String> lines = new ArrayList<>();
        // Greedy wrap to LIST_WIDTH - 8 = 192 pixels. A single word wider than that stays whole on
        // its own line.
        for (String word : text.getString().split(" ")) {
            int last = lines.size() - 1;
            if (last >= 0 && font.width(lines.get(last) + " " + word) <= LIST_WIDTH - 8) {
                lines.set(last, lines.get(last) + " " + word);
            } else {
                lines.add(word);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            // Each wrapped line is centred within the list, 10 pixels below the one before.
            graphics.text(font, lines.get(i), LIST_X + (LIST_WIDTH - font.width(lines.get(i))) / 2, y + i * 10, 0xFFA8A8A8, false);
        }
    }

    /** The author head mesh, built once from the skin texture; {@code null} when it cannot be read. */
    private @Nullable AuthorHeadMesh authorHead() {
        if (!authorHeadRead) {
            authorHeadRead = true;
            Optional<Resource> skin = minecraft.getResourceManager().getResource(AuthorHeadMesh.SKIN);
            if (skin.isPresent()) {
                // try-with-resources closes both the stream and the image once build returns or
                // throws.
                try (InputStream in = skin.get().open(); NativeImage image = NativeImage.read(in)) {
                    authorHead = AuthorHeadMesh.build(image);
                } catch (IOException | RuntimeException e) {
                    TextureMixer.LOGGER.warn("Could not read the author skin {}", AuthorHeadMesh.SKIN, e);
                }
            }
        }
        return authorHead;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        String key = selectedKey();
        // Decided on every press before any button runs, so a press anywhere off the previews ends
        // preview dragging.
        draggingPreview = key != null && (inside(PREVIEW, mouseX, mouseY) || tab().isSplit(key) && inside(SPLIT_PREVIEW, mouseX, mouseY));
        for (Button candidate : buttons()) {
            if (candidate.contains(mouseX, mouseY)) {
                candidate.action().run();
                return true;
            }
        }
        if (snapshot != null && mouseX >= LIST_X && mouseX < LIST_X + LIST_WIDTH && mouseY >= LIST_Y
                && mouseY < LIST_Y + VISIBLE_ROWS * ROW_HEIGHT) {
            List<Row> rows = rows();
            // The cast applies before the division. With scroll 3 and mouseY 87, (87 - 44) / 20 =
            // 2, which gives row 5. A click on a header row or below the last row keeps the
            // current selection.
            int index = scroll + (int) (mouseY - LIST_Y) / ROW_HEIGHT;
            if (index < rows.size() && rows.get(index).key() != null) selected = rows.get(index).key();
            // Any press inside the list area is consumed, even when it hits no row.
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag turns the preview only if the press began on a preview, a row is still selected
        // and the tab supports dragging.
        if (!draggingPreview || selectedKey() == null || !tab().draggable()) return false;
        tab().drag(dragX, dragY);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0) return false;
        // Each event moves one row whatever its size. Only the lower bound is applied here;
        // renderList applies the upper one.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Backspace on an empty search falls through and returns false.
        if (keyCode == InputConstants.KEY_BACKSPACE && !search.isEmpty()) {
            search = search.substring(0, search.length() - 1);
            scroll = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters are refused. Any other character extends the search and jumps the
        // list back to the top.
        if (Character.isISOControl(codePoint)) return false;
        search += codePoint;
        scroll = 0;
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /** Leaving the screen, by Cancel, Escape or Apply, stops every tab's previews and sounds. */
    @Override
    public void removed() {
        // Each tab's close() is called on every exit path, because all of them leave through
        // setScreen.
        for (PickerTab tab : tabs) tab.close();
    }
}
