/*
 * Carries a finished job's results: its id, the output files, the share options and three flags,
 * all set once in the constructor.
 */
package events;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.sharer.ShareOptions;

import java.util.List;

/**
 * An export job finished. files are the shareable results (an archive, an output folder, or the
 * single files); the flags are the ones the result dialog shows.
 */
public class JobDoneEvent {
    public final int jobId;
    /**
     * The list is stored as passed, not copied.
     */
    public final List<DocumentFile> files;
    public final ShareOptions options;
    public final boolean shouldZip;
    public final boolean isRestorable;
    public final boolean addMedia;

    public JobDoneEvent(int jobId, List<DocumentFile> files, ShareOptions options, boolean shouldZip, boolean isRestorable, boolean addMedia) {
        this.jobId = jobId;
        this.files = files;
        this.options = options;
        this.shouldZip = shouldZip;
        this.isRestorable = isRestorable;
        this.addMedia = addMedia;
    }
}
