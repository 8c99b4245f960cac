package com.weltenix.smsshare2.customize;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int cloud_folder_name = com.weltenix.smsshare2.R.id.cloud_folder_name;
        public static final int csvContainer = com.weltenix.smsshare2.R.id.csvContainer;
        public static final int custom_group_name = com.weltenix.smsshare2.R.id.custom_group_name;
        public static final int filesNameContainer = com.weltenix.smsshare2.R.id.filesNameContainer;
        public static final int group_name = com.weltenix.smsshare2.R.id.group_name;
        public static final int htmlContainer = com.weltenix.smsshare2.R.id.htmlContainer;
        public static final int multi_folder_name = com.weltenix.smsshare2.R.id.multi_folder_name;
        public static final int pdfContainer = com.weltenix.smsshare2.R.id.pdfContainer;
        public static final int photosContainer = com.weltenix.smsshare2.R.id.photosContainer;
        public static final int restore_default_names = com.weltenix.smsshare2.R.id.restore_default_names;
        public static final int save_dir_container = com.weltenix.smsshare2.R.id.save_dir_container;
        public static final int save_dir_text = com.weltenix.smsshare2.R.id.save_dir_text;
        public static final int single_conv_name = com.weltenix.smsshare2.R.id.single_conv_name;
        public static final int textContainer = com.weltenix.smsshare2.R.id.textContainer;
        public static final int wordContainer = com.weltenix.smsshare2.R.id.wordContainer;
        public static final int zipContainer = com.weltenix.smsshare2.R.id.zipContainer;
    }
}
