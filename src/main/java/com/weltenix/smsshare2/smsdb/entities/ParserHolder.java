/*
 * Holds a Context with a file preview provider and an attachment preview provider for subclasses;
 * it has no behavior itself.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.content.Context;

import app.attachment.parser.FilePreviewProvider;
import app.attachment.parser.PreviewProvider;

public class ParserHolder {
    protected Context mContext;
    protected FilePreviewProvider mBackupParser;
    protected PreviewProvider mAttachmentParser;
}
