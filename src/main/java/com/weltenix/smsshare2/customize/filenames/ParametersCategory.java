/*
 * A fixed set of five constants naming parameter categories.
 */
package com.weltenix.smsshare2.customize.filenames;

public enum ParametersCategory {
    SINGLE,
    GROUP,
    GROUP_WITH_NAME,
    FOLDER_MULTI,
    CLOUD,
}
