/*
 * Receives loading events for a file; only onFileStatLoaded and onWaveformLoaded must be written,
 * while onLoadStart and onLoadError have defaults an implementer may override.
 */
package app.filter;

/**
 * Progress of AudioWaveView's loading. The view reports onLoadStart once the file's format, and so
 * its duration, has been read, and onLoadError when decoding fails; a listener that only cares
 * about the file's statistics implements onFileStatLoaded, which onLoadStart leads to.
 */
public interface FileStatListener {

    default void onLoadStart() {
        onFileStatLoaded();
    }

    default void onLoadError() {
    }

    void onFileStatLoaded();

    void onWaveformLoaded();
}
