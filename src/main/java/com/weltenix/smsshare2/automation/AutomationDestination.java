/*
 * Describes where an automation's output goes: a folder path interpreted according to pathMode,
 * plus cloud path, id and name fields. resolvePath turns folderPath into the path text for an
 * automation. The class is a Parcelable, so writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order. equals and hashCode compare instances by value.
 */
package com.weltenix.smsshare2.automation;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AutomationDestination implements Parcelable {
    /**
     * Zero makes resolvePath parse folderPath as a URI; any other value makes it a template
     * containing "{Automation Name}".
     */
    public int pathMode = 0;
    public String folderPath = "";
    public String cloudPath = "";
    public String cloudId = "";
    /**
     * Parceled, but left out of equals and hashCode, so destinations that differ only in cloudName
     * compare equal.
     */
    public String cloudName;

    public AutomationDestination() {
    }

    /**
     * Null-tolerant comparison: two nulls are equal, and one null is unequal to any string.
     */
    private boolean sameString(String s1, String s2) {
        if (s1 == null && s2 == null)
            return true;
        if (s1 == null || s2 == null)
            return false;
        return s1.equals(s2);
    }

    /**
     * An empty or null folderPath yields "/". In mode 0, everything up to and including the first
     * colon of the URI path is dropped, so a path "/tree/primary:Backups/SMS" gives "Backups/SMS".
     * If getPath returns null, the contains call throws and the catch returns folderPath
     * unchanged.
     */
    public String resolvePath(String automationName) {
        if (TextUtils.isEmpty(folderPath))
            return "/";
        if (pathMode == 0) {
            try {
                Uri uri = Uri.parse(folderPath);
                String path = uri.getPath();
                if (path.contains(":"))
                    return path.substring(path.indexOf(":") + 1);
                return path;
            } catch (Exception e) {
                return folderPath;
            }
        } else {
            // Replaces every placeholder, so "/Backups/{Automation Name}" with "Daily" gives
            // "/Backups/Daily". An empty name leaves the placeholder in place.
            String path = folderPath;
            if (!TextUtils.isEmpty(automationName))
                path = path.replace("{Automation Name}", automationName);
            return path;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        AutomationDestination d = (AutomationDestination) obj;
        return sameString(d.folderPath, folderPath)
                && d.pathMode == pathMode
                && sameString(d.cloudPath, cloudPath)
                && sameString(d.cloudId, cloudId);
    }

    @Override
    public int hashCode() {
        // Concatenates the same four fields that equals compares, so equal objects hash alike;
        // null fields contribute "null".
        return (cloudId + pathMode + folderPath + cloudPath).hashCode();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor below.
        dest.writeInt(pathMode);
        dest.writeString(folderPath);
        dest.writeString(cloudPath);
        dest.writeString(cloudId);
        dest.writeString(cloudName);
    }

    protected AutomationDestination(Parcel in) {
        this.pathMode = in.readInt();
        this.folderPath = in.readString();
        this.cloudPath = in.readString();
        this.cloudId = in.readString();
        this.cloudName = in.readString();
    }

    public static final Parcelable.Creator<AutomationDestination> CREATOR = new Parcelable.Creator<AutomationDestination>() {
        @Override
        public AutomationDestination createFromParcel(Parcel source) {
            return new AutomationDestination(source);
        }

        @Override
        public AutomationDestination[] newArray(int size) {
            return new AutomationDestination[size];
        }
    };
}
