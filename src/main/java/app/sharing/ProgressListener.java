/*
 * Receives progress fractions, status text and a finish notice.
 */
package app.sharing;

public interface ProgressListener {
    void onProgress(float i);
    void onMessage(String msg);
    void onFinished(Boolean canceled);

}
