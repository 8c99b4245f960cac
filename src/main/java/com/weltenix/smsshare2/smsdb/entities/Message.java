/*
 * Holds one SMS, MMS or RCS message with its attachments, recipient and raw data string, and turns
 * it into text for display and export. Outgoing messages take names and phones from
 * PreferencesHelper settings; incoming ones take them from number or recipient. getDataColValue
 * maps export column indexes onto these values. saveAttachments writes each attachment into a
 * DocumentFile directory and, when a saved name differs, rewrites the file names inside data.
 * cacheLinks runs link-preview attachments in turn and merges their progress into one callback.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ProgressCallback;
import com.weltenix.smsshare2.util.SmsShareUtils;

import app.R;

import app.attachment.parser.LinkPreviewProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Equality and hash code use id and dataType (an SMS and an MMS can have the same id), so id must
 * be set before a Message is compared or put in a hash collection. It is parcelled field by field
 * through Message$$Parcelable.
 */
@org.parceler.Parcel
public class Message {
    /**
     * Delivery report codes. getDeliveryReportText gives text for SENT, DELIVERED, READ and ERROR,
     * and null for NONE, PENDING or any other value.
     */
    public static final int DELIVERY_REPORT_NONE = 0;
    public static final int DELIVERY_REPORT_SENT = 1;
    public static final int DELIVERY_REPORT_DELIVERED = 2;
    public static final int DELIVERY_REPORT_READ = 3;
    public static final int DELIVERY_REPORT_ERROR = 5;
    public static final int DELIVERY_REPORT_PENDING = 4;
    /**
     * Data type codes. getDataTypeText names only SMS and MMS and labels every other value,
     * including the default 0, "RCS".
     */
    public static final int MESSAGE_DATA_TYPE_RCS = 3;
    public static final int MESSAGE_DATA_TYPE_RCS_MEDIA = 4;
    public static final int MESSAGE_DATA_TYPE_SMS = 1;
    public static final int MESSAGE_DATA_TYPE_MMS = 2;

    public String id;
    public Date date;
    public String text;
    public String subject;
    public String link;
    public boolean isOut;
    public String number;
    public MessageType messageType = MessageType.ALL;
    public List<Attachment> attachments = new ArrayList<>();
    public Contact2 recipient;
    public String data;
    public Bundle extraData = new Bundle();
    /**
     * -1 means unnumbered; getTitle adds a sequence prefix only for values of 0 or more, and
     * export column 1 shows "-1".
     */
    public int seqNumber = -1;
    public int deliveryReport = DELIVERY_REPORT_NONE;
    public int dataType;

    /**
     * Example: for an id whose hash is h, an SMS gives 31*h+1 and an MMS gives 31*h+2.
     */
    @Override
    public int hashCode() {
        return id.hashCode() * 31 + dataType;
    }

    /**
     * Rebuilds the attachments array in data. In each entry's "data" string, every occurrence of
     * the attachment's old file name becomes the saved name, and each entry's "filename" is set to
     * the saved name. data is replaced only after the whole array is rebuilt. On a JSONException
     * the error is logged and data keeps its old value; data without an "attachments" key is left
     * as is.
     */
    private void updateSavedAttachmentName( Attachment attachment, String attachmentSavedFileName ) {
        try {
            JSONObject j = new JSONObject(data);
            if (j.has("attachments")) {
                JSONArray attachmentsJson = j.getJSONArray("attachments");
                JSONArray newAttachments = new JSONArray();
                for (int i = 0; i < attachmentsJson.length(); i++) {
                    JSONObject a = attachmentsJson.getJSONObject(i);
                    String dataString = a.getString("data");
                    dataString = dataString.replace(attachment.fileName, attachmentSavedFileName);
                    a.put("data", dataString);
                    a.put("filename", attachmentSavedFileName);
                    newAttachments.put(a);
                }
                j.put("attachments", newAttachments);
                this.data = j.toString();
            }
        } catch ( JSONException e ) {
            AppLog.logException(e);
        }

    }

    /**
     * Gives each link-preview attachment 100 progress units and reports their sum. With three
     * links the total is 300, and a report of 40 from the second preview becomes onProgress(140,
     * 300). The offset sits in a one-element array because the anonymous callback can only capture
     * effectively final variables. A failing preview is logged and still advances the offset by
     * 100.
     */
    public void cacheLinks(int w, int h, PreferencesHelper prefs, CancelSignal cancelSignal, ProgressCallback progressCallback) {
        int linkCacheCount = 0;
        for( Attachment a: attachments ) {
            if ( a.getParser() instanceof LinkPreviewProvider) {
                linkCacheCount++;
            }
        }
        final Long progressFinal = 100 * Long.valueOf(linkCacheCount);
        final Long[] progress = new Long[]{0L};
        for( Attachment a: attachments ) {
            if ( a.getParser() instanceof LinkPreviewProvider) {
                try {
                    ((LinkPreviewProvider) a.getParser()).showPreview(w, h, prefs, cancelSignal, new ProgressCallback() {
                        @Override
                        public void onProgress(long current, long maximum) {
                            if (progressCallback != null) {
                                progressCallback.onProgress(progress[0] + current, progressFinal);
                            }

                        }
                    } );
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                progress[0] += 100;
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Message))
            return false;
        return ((Message) obj).id.equals(this.id) && ((Message) obj).dataType == dataType;
    }

    /**
     * Joins the time in whole seconds (0 without a date), text, subject, link, "me" or the number,
     * and the attachment count with "-". Example: 5,999 ms, text "hi", outgoing, no subject, link
     * or attachments gives "5-hi-null-null-me-0".
     */
    public String getContentDescription() {
        long timestamp =  (long)Math.floor( (date!=null?date.getTime():0)/(double)1000 );
        String contentDesc = timestamp + "-" + text + "-" + subject + "-" + link + "-" + (isOut?"me":number) + "-" + attachments.size();
        return contentDesc ;
    }

    /**
     * Maps an export column index 0–14 to its text; any other index returns null. Column 2 is the
     * title without the sequence prefix. Column 14 joins groupWithLastMessage with ", ", or gives
     * "" when it is null.
     */
    public String getDataColValue(Context context, int col, ContactGroup group, String[] groupWithLastMessage) {
        switch (col) {
            case 0:
                return group.getDisplayName(context);
            case 1:
                return seqNumber + "";
            case 2:
                return getTitle(false);
            case 3:
                return getName();
            case 4:
                return getPhone();
            case 5:
                return (isOut ? context.getString(R.string.sent) : context.getString(R.string.received));
            case 6:
                return getDataTypeText(context);
            case 7:
                return text;
            case 8:
                return SmsShareUtils.formatDateTime(date, true);
            case 9:
                return SmsShareUtils.formatDateWithPreference(date);
            case 10:
                return SmsShareUtils.formatDateTime(date, false);
            case 11:
                return subject;
            case 12:
                return link;
            case 13:
                return getDeliveryReportText(context);
            case 14:
                if (groupWithLastMessage==null) return "";
                return TextUtils.join(", ",groupWithLastMessage);
        }
        return null;

    }

    public String getDataTypeText(Context context) {
        String dataTypeText = "RCS";
        if (dataType==MESSAGE_DATA_TYPE_MMS)
            dataTypeText = "MMS";
        else if (dataType==MESSAGE_DATA_TYPE_SMS) {
            dataTypeText = "SMS";
        }
        return dataTypeText;
    }

    public String getDeliveryReportText(Context context) {
        String dateStr = null;
        switch (deliveryReport) {
            case DELIVERY_REPORT_SENT:
                dateStr = context.getString(R.string.sent);
                break;
            case DELIVERY_REPORT_DELIVERED:
                dateStr = context.getString(R.string.delivered);
                break;
            case DELIVERY_REPORT_READ:
                dateStr = context.getString(R.string.read);
                break;
            case DELIVERY_REPORT_ERROR:
                dateStr = context.getString(R.string.error);
                break;

        }
        return dateStr;
    }

    public int getLinkCount() {
        int linkCount = 0;
        for (Attachment att : attachments) {
            if (LinkPreviewProvider.isLinkType(att.contentType)) {
                linkCount++;
            }
        }
        return linkCount;
    }

    public Set<String> getLinks() {
        Set<String> links = new HashSet<>();
        for (Attachment att : attachments) {
            if (LinkPreviewProvider.isLinkType(att.contentType)) {
                links.add(att.uri.toString());
            }
        }
        return links;
    }

    public Set<Attachment> getLinksAttachments() {
        Set<Attachment> links = new HashSet<>();
        for (Attachment att : attachments) {
            if (LinkPreviewProvider.isLinkType(att.contentType)) {
                links.add(att);
            }
        }
        return links;
    }

    /**
     * Outgoing messages use the owner's name from preferences; incoming ones use the recipient's
     * display name, or "" when there is none.
     */
    public String getName() {
        PreferencesHelper prefs = PreferencesHelper.getInstance();

        if (isOut)
            return prefs.myName;

        if (recipient != null)
            if (recipient.getDisplayName() != null)
                return recipient.getDisplayName();

        return "";
    }

    /**
     * For incoming messages, a non-empty stored number wins over the recipient's display phone.
     */
    public String getPhone() {
        PreferencesHelper prefs = PreferencesHelper.getInstance();

        if (isOut)
            return prefs.myPhone;

        if (!TextUtils.isEmpty(number))
            return number;

        if (recipient != null) {
            if (recipient.getDisplayPhone() != null)
                return recipient.getDisplayPhone();
        }

        return "";
    }

    public String getTitle() {
       return getTitle(true);
    }

    /**
     * Picks name and phone the same way getName and getPhone do, turns nulls into "", then shapes
     * them by prefs.titlesMode. In mode 3, "Ann" and "555" give "Ann (555)", an empty name gives
     * "555" and an empty phone gives "Ann". A mode outside 0–4 leaves the title null. With
     * numbering on and seqNumber 7, "Ann" becomes "7. Ann", and an empty or null title becomes
     * "7".
     */
    public String getTitle(boolean addSequence) {
        String name;
        String phone;
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        // titles disabled
        if (prefs.titlesMode == 4)
            return "";
        if (isOut) {
            name = prefs.myName;
            phone = prefs.myPhone;
        } else if (recipient == null) {
            name = "";
            phone = number;
        } else {
            phone = (TextUtils.isEmpty(number) ? recipient.getDisplayPhone() : number);
            name = recipient.getDisplayName();
        }

        if (name != null)
            name = name;
        else
            name = "";

        if (phone != null)
            phone = phone;
        else
            phone = "";

        String title = null;
        switch (prefs.titlesMode) {
            case 3: // name and phone
                if (TextUtils.isEmpty(phone)) {
                    title = name;
                    break;
                }
                title = (!TextUtils.isEmpty(name) ? name + " (" + phone + ")" : phone);
                break;
            case 1: // name only
                title = name;
                break;
            case 2: // phone only
                title = phone;
                break;
            case 0: // name, or phone when there is no name
                if (!TextUtils.isEmpty(name))
                    title = name;
                else
                    title = phone;
                break;
        }

        if (addSequence && prefs.enableMessageNumbering && seqNumber >= 0) {
            if (TextUtils.isEmpty(title))
                title = seqNumber + "";
            else
                title = seqNumber + ". " + title;
        }

        return title;
    }


    /**
     * Replaces data with AppLog.cursorToString's rendering of the cursor.
     */
    public void setData(Cursor cursor) {
        this.data = AppLog.cursorToString(cursor);
    }

    public void destroy() {

    }

    /**
     * Returns only the files that were saved, skipping attachments whose saveFile gave null; the
     * list is empty when there are no attachments.
     */
    public Collection<? extends DocumentFile> saveAttachments( DocumentFile dir, PreferencesHelper prefs ) {
        List<DocumentFile> outputFiles = new ArrayList<>();
        if (hasAttachments()) {
            for ( Attachment a : attachments) {
                DocumentFile savedFile = a.saveFile( dir, prefs );
                if ( savedFile != null ) {
                    outputFiles.add(savedFile);
                    if ( a.fileName != null && !a.fileName.equals( savedFile.getName() ) ) {
                        // keep the file name in the message's JSON data in sync with the saved file
                        updateSavedAttachmentName(a, savedFile.getName());

                    }
                }
            }
        }
        return outputFiles;
    }

    public boolean hasAttachments() {
        return attachments!=null && attachments.size()>0;
    }

    public enum MessageType {ALL, INBOX, SENT, DRAFT, OUTBOX, FAILED, QUEUED}

    /**
     * attachments are cloned one by one and extraData is cloned, but Bundle.clone copies only the
     * mapping, not the values in it. recipient and the Date object are shared with the original,
     * so changing either affects both messages.
     */
    public Message clone() {
        Message m = new Message();
        m.id = this.id;
        m.text = this.text;
        m.subject = this.subject;
        m.link = this.link;
        m.date = this.date;
        m.isOut = this.isOut;
        m.number = this.number;
        m.messageType = this.messageType;
        m.recipient = this.recipient;
        m.data = this.data;
        m.extraData = (Bundle)this.extraData.clone();
        m.seqNumber = this.seqNumber;
        m.deliveryReport = this.deliveryReport;
        m.dataType = this.dataType;
        for ( Attachment a : this.attachments ) {
            m.attachments.add(a.clone());
        }

        return m;
    }


    /**
     * Parcelable copy of only data and text, written and read in that order.
     */
    public static class MessageSnapshot implements Parcelable {

        public static final Creator<MessageSnapshot> CREATOR = new Creator<MessageSnapshot>() {
            @Override
            public MessageSnapshot createFromParcel(android.os.Parcel in) {
                return new MessageSnapshot(in);
            }

            @Override
            public MessageSnapshot[] newArray(int size) {
                return new MessageSnapshot[size];
            }
        };

        public String data;
        public String text;

        public MessageSnapshot(Message m) {
            this.data = m.data;
            this.text = m.text;
        }

        protected MessageSnapshot(android.os.Parcel in) {
            this.data = in.readString();
            this.text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeString(this.data);
            dest.writeString(this.text);
        }
    }
}
