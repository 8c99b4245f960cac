/*
 * A plain holder: the restore writes the input fields, and update copies them one to one into the
 * display fields, with no scaling or formatting.
 */
package progress;

/**
 * Progress of a restore. RestoreService fills the first group of fields; update() derives from them
 * the second group, which the progress dialog and the notification read.
 */
public class ProgressInfo {
    // filled by the restore: files (1-based current file of totalFiles), sizes in KB, and the
    // messages (or, while a zip is extracted, the percent) of the current file
    public int totalFiles;
    public int currentFile;
    public int totalBytes;
    public int doneBytes;
    public String fileName;
    public int itemIndex;
    public int itemCount;
    public boolean indeterminate;

    // read by RestoreDialogActivity and RestoreNotifier
    public String status;
    public String text;
    public int totalMax;
    public int totalProgress;
    public int fileIndex;
    public int fileCount;
    public boolean fileIndeterminate;
    public int progress;
    public int max;

    /**
     * Must run after the input fields change; until then readers see the previous values. Example:
     * doneBytes 300 of totalBytes 1200 gives totalProgress 300 of totalMax 1200.
     */
    public void update() {
        // status and text both take the file name.
        status = fileName;
        text = fileName;
        totalMax = totalBytes;
        totalProgress = doneBytes;
        fileIndex = currentFile;
        fileCount = totalFiles;
        fileIndeterminate = indeterminate;
        progress = itemIndex;
        max = itemCount;
    }
}
