package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.scan.ScanManager;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * One tab of {@link TextureMixerScreen}: a list of object keys, the packs each may take and how it is shown.
 * Other mods supply their own through {@code TextureMixerApi.replaceTab}.
 */
public interface PickerTab {
    /** A screen area given to a preview. */
    record Box(int x, int y, int width, int height) {}

    /** A list header; rows are shown grouped, groups sorted by order, then label. */
    record Group(String id, Component label, int order) {}

    Component title();

    /** Rebuilds the rows from a scan; {@code null} before the first one. */
    void refresh(@Nullable ScanManager.ScanSnapshot snapshot);

    /** The rows in list order. */
    List<String> keys();

    String label(String key);

    String status(String key);

    int statusColor(String key);

    /**
     * Zero means the screen shows no selector button for the row.
     */
    int optionCount(String key);

    /** The picked option, or -1 for the default order. */
    int chosenIndex(String key);

    /**
     * The option shown while nothing is staged. A selector click steps on from it, and its line
     * gets the default mark.
     */
    int defaultIndex(String key);

    Component selectorLabel(String key);

    /**
     * The screen always passes 0 to optionCount - 1, wrapping round with floorMod.
     */
    void choose(String key, int optionIndex);

    void reset(String key);

    Component resetLabel();

    Component emptyMessage(boolean hasFilters);

    String packTitle(String packId);

    /**
     * Null shows as an empty title in the option list.
     */
    @Nullable String optionPack(String key, int optionIndex);

    default ItemStack icon(String key) {
        return ItemStack.EMPTY;
    }

    default @Nullable Group group(String key) {
        return null;
    }

    /** Whether the row matches a query already made with {@link Labels#searchKey}. */
    default boolean matches(String key, String query) {
        // The label goes through the same searchKey as the query, so both sides compare in one
        // form.
        return Labels.searchKey(label(key)).contains(query);
    }

    default boolean hasConflictFilter() {
        return false;
    }

    default boolean isConflict(String key) {
        return false;
    }

    /** Whether the staged choice differs from the saved one. */
    default boolean modified(String key) {
        return false;
    }

    /** Whether anything is staged for the row, i.e. whether a reset does something. */
    default boolean hasPick(String key) {
        return chosenIndex(key) >= 0;
    }

    /**
     * A locked row gets no selector or reset button. The screen prints the selector label as text
     * instead.
     */
    default boolean locked(String key) {
        return false;
    }

    /** The pack the preview shows, or {@code null}. */
    default @Nullable String shownPack(String key) {
        return null;
    }

    default List<Component> details(String key) {
        return List.of();
    }

    /**
     * True gives the row a split toggle. The split preview and its selector appear only while
     * isSplit is true.
     */
    default boolean supportsSplit(String key) {
        return false;
    }

    default boolean isSplit(String key) {
        return false;
    }

    default void setSplit(String key, boolean split) {
    }

    /**
     * -1 means nothing is staged for the split side, as with chosenIndex.
     */
    default int splitChosenIndex(String key) {
        return -1;
    }

    default void splitChoose(String key, int optionIndex) {
    }

    default Component splitLabel(String key) {
        return Component.empty();
    }

    default @Nullable String splitPack(String key) {
        return null;
    }

    default void renderPreview(GuiGraphicsExtractor graphics, String key, Box box, int mouseX, int mouseY) {
    }

    default void renderSplitPreview(GuiGraphicsExtractor graphics, String key, Box box, int mouseX, int mouseY) {
    }

    /** Whether a drag on the preview turns it. */
    default boolean draggable() {
        return false;
    }

    /**
     * Called only while draggable is true and the press that began the drag was on a preview.
     */
    default void drag(double dragX, double dragY) {
    }

    /** The label of the preview's button (such as play), or {@code null} for none. */
    default @Nullable Component previewAction(String key) {
        return null;
    }

    default void runPreviewAction(String key) {
    }

    /** Called when the screen closes. */
    default void close() {
    }
}
