/*
 * A value object for one progress update. It holds per-step progress and max, the overall
 * totalProgress and maxTotalProgress, two status strings, an icon resource id, progress text and a
 * three-state isIndeterminate flag, where -1 in the int fields means the value was not set. Each
 * constructor sets one subset of fields. The ones that take numeric progress set isIndeterminate
 * to false, while the status-only ones leave it null.
 */
package com.weltenix.smsshare2.sharer;

import org.parceler.Parcel;

@Parcel
public class ShareProgressUpdateValues {
    public boolean showTotal = false;
    public int progress = -1;
    public int max = -1;
    public int totalProgress = -1;
    public int maxTotalProgress = -1;
    /**
     * null is a third state, separate from true and false, that the parcel wrapper preserves with
     * its own presence marker.
     */
    public Boolean isIndeterminate = null;
    public String status = null;
    public String status2 = null;
    public int iconResId = -1;

    /**
     * progressText has no initializer, so it stays null unless it is assigned after construction.
     */
    public String progressText;

    /**
     * These assignments restate the field defaults, so an update with only a status has no
     * progress numbers and no indeterminate state.
     */
    public ShareProgressUpdateValues(final String status) {
        this.status = status;
        this.isIndeterminate = null;
        progress = -1;
        max = -1;
    }

    public ShareProgressUpdateValues() {
        //NOOP
    }

    /**
     * max stays -1 here, so this update has a progress value without a known maximum.
     */
    public ShareProgressUpdateValues(final int progress) {
        this.progress = progress;
        this.isIndeterminate = false;
    }

    public ShareProgressUpdateValues(boolean isIndeterminate) {
        this.isIndeterminate = isIndeterminate;
    }

    public ShareProgressUpdateValues(final String status, final boolean isIndeterminate) {
        this.status = status;
        this.isIndeterminate = isIndeterminate;
        // When the flag is true, progress and max are reset to -1. When it is false, they keep
        // their -1 defaults because this constructor takes no numbers.
        if(isIndeterminate) {
            max = -1;
            progress = -1;
        }
    }

    public ShareProgressUpdateValues(final int progress, final int max) {
        this.max = max;
        this.progress = progress;
        this.isIndeterminate = false;
    }

    /**
     * Two status lines with no progress and a null indeterminate flag.
     */
    public ShareProgressUpdateValues(final String status, final String status2) {
        this.status = status;
        this.status2 = status2;
        this.isIndeterminate = null;
        progress = -1;
        max = -1;
    }

    public ShareProgressUpdateValues(final String status, final int progress, final int max) {
        this.status = status;
        this.max = max;
        this.progress = progress;
        this.isIndeterminate = false;
    }

    public ShareProgressUpdateValues(final String status, final String status2, final int progress, final int max) {
        this.status = status;
        this.status2 = status2;
        this.max = max;
        this.progress = progress;
        this.isIndeterminate = false;
    }

    /**
     * Sets both the step counters and the overall counters, for example step 3 of 10 within total
     * 25 of 100.
     */
    public ShareProgressUpdateValues(final String status, final String status2, final int progress, final int max, final int totalProgress, final int maxTotalProgress) {
        this.status = status;
        this.status2 = status2;
        this.max = max;
        this.progress = progress;
        this.isIndeterminate = false;
        this.totalProgress = totalProgress;
        this.maxTotalProgress = maxTotalProgress;
    }

    /**
     * Same as the six-argument form but leaves status2 null.
     */
    public ShareProgressUpdateValues(final String status, final int progress, final int max, final int totalProgress, final int maxTotalProgress) {
        this.status = status;
        this.max = max;
        this.progress = progress;
        this.isIndeterminate = false;
        this.totalProgress = totalProgress;
        this.maxTotalProgress = maxTotalProgress;
    }
}
