/*
 * Describes one backup to restore and carries it between screens and the service as a Parcelable.
 * Identity is the uri alone, so equals and hashCode agree and collections drop a second pick of
 * the same file. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: uri, password, label, entries, attachmentsUri. Changing one without the other shifts
 * every later field.
 */
package backup;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.util.ArrayList;
import java.util.List;

/**
 * One backup to restore: a .smsbackup file or a zip (uri), the zip's password, the entries of the
 * zip chosen by the user (empty: the whole archive), a folder to look for attachments in, and the
 * label the file picker shows. The picker, the import screen, RestoreHelper and RestoreService all
 * pass this type; it travels in Bundles, so it is Parcelable.
 */
public class BackupFile implements Parcelable {
    public Uri uri;
    public String password;
    public String label;
    /**
     * The list is created here, before any constructor body runs, so it is never null after
     * construction. The Parcel constructor fills this same list.
     */
    public List<String> entries = new ArrayList<>();
    public Uri attachmentsUri;

    public BackupFile() {
    }

    public DocumentFile getFile(Context context) {
        return DocumentFiles.fromUri(context, uri);
    }

    /**
     * Returns the same DocumentFile as getFile; both build it from uri.
     */
    public DocumentFile getDocumentFile(Context context) {
        return getFile(context);
    }

    /**
     * The folder picked for the attachments, or null to use the one written beside the backup.
     */
    public DocumentFile getSearchDir(Context context) {
        return attachmentsUri == null ? null : DocumentFiles.fromUri(context, attachmentsUri);
    }

    /**
     * The same backup is the same uri: a file picked twice is queued once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BackupFile)) return false;
        BackupFile other = (BackupFile) o;
        return uri == null ? other.uri == null : uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        // Hashes only uri, as equals compares only uri; a null uri hashes to 0, matching equals
        // treating two null uris as equal.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null uri or attachmentsUri is written as a null marker and read back as null.
        dest.writeParcelable(uri, flags);
        dest.writeString(password);
        dest.writeString(label);
        dest.writeStringList(entries);
        dest.writeParcelable(attachmentsUri, flags);
    }

    protected BackupFile(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        password = in.readString();
        label = in.readString();
        // readStringList fills the existing entries list rather than replacing it.
        in.readStringList(entries);
        attachmentsUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android recreates BackupFile objects from Bundles through this CREATOR field.
     */
    public static final Creator<BackupFile> CREATOR = new Creator<BackupFile>() {
        @Override
        public BackupFile createFromParcel(Parcel source) {
            return new BackupFile(source);
        }

        @Override
        public BackupFile[] newArray(int size) {
            return new BackupFile[size];
        }
    };
}
