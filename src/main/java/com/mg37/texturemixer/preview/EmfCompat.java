package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;

/**
 * Entity Model Features glue: which pack files are its entity models, and dropping what it has
 * read so that models mounted for a preview are read afresh. EMF is reached by reflection, so
 * nothing of it is needed to build.
 */
public final class EmfCompat {
    /**
     * Set after the first reflective failure, so later calls return at once and the warning is
     * logged only once.
     */
    private static boolean failed;

    private EmfCompat() {
    }

    /** Whether a pack path is an EMF/OptiFine entity model, model part or model rule. */
    public static boolean isModelFile(final String path) {
        // Both folder layouts are accepted, each with the three model file kinds.
        return (path.startsWith("emf/cem/") || path.startsWith("optifine/cem/"))
                && (path.endsWith(".jem") || path.endsWith(".jpm") || path.endsWith(".properties"));
    }

    /** Makes EMF forget the model files it has read; nothing without EMF. */
    public static void clearFileCaches() {
        // When models cannot differ, there is no reason to drop the cache.
        if (failed || !PreviewRenderers.modelsCanDiffer()) {
            return;
        }
        try {
            // resetInstance is static, so it is invoked with a null receiver; LinkageError covers
            // a class that fails to load or initialise.
            Class.forName("traben.entity_model_features.EMFManager").getMethod("resetInstance").invoke(null);
        } catch (final ReflectiveOperationException | LinkageError e) {
            failed = true;
            TextureMixer.LOGGER.warn("Could not reset Entity Model Features' model cache", e);
        }
    }
}
