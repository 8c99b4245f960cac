/*
 * Stand-in for com.aditya.filebrowser.FileBrowser (the BrowseMyFiles file-browser library the app
 * forks; its published build is not served). The static lunchFileInterface is the fork's own hook.
 * An activity, built in code, that lists the folder NavigationHelper holds (or
 * Constants.internalStorageRoot): folders first, then files, each with an icon. Tapping a folder
 * opens it, back goes up (never above the root); tapping a file hands it to lunchFileInterface
 * (the browser closes when that returns true), or with no hook set, to an ACTION_VIEW intent.
 */
package com.aditya.filebrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.aditya.filebrowser.fileoperations.FileResolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowser extends Activity {

    public interface LunchFileInterface {
        /** Opens the file; returns true when the browser should close. */
        boolean lunchFile(Context context, DocumentFile documentFile);
    }

    public static LunchFileInterface lunchFileInterface;

    private NavigationHelper navigationHelper;
    private DocumentFile directory;
    private TextView pathView;
    private TextView emptyView;
    private final EntriesAdapter adapter = new EntriesAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(12);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(this);
        pathView.setPadding(pad, pad, pad, pad);
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        pathView.setSingleLine(true);
        pathView.setEllipsize(TextUtils.TruncateAt.START);
        root.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(adapter.getItem(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        emptyView = new TextView(this);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("\u2014");
        root.addView(emptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setEmptyView(emptyView);

        setContentView(root);

        navigationHelper = new NavigationHelper(this);
        DocumentFile start = NavigationHelper.getCurrentDirectory();
        if (start == null) start = Constants.internalStorageRoot;
        if (start != null) {
            navigationHelper.changeDirectory(start);
        }
    }

    /** Lists the folder's entries: folders first, then files, each group by name. */
    void showDirectory(DocumentFile dir) {
        directory = dir;
        List<DocumentFile> entries = new ArrayList<>();
        if (dir != null && dir.isDirectory()) {
            entries.addAll(Arrays.asList(dir.listFiles()));
        }
        Collections.sort(entries, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile a, DocumentFile b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                String na = a.getName() == null ? "" : a.getName();
                String nb = b.getName() == null ? "" : b.getName();
                return na.compareToIgnoreCase(nb);
            }
        });
        if (pathView != null) {
            pathView.setText(dir == null || dir.getName() == null ? "" : dir.getName());
        }
        adapter.setEntries(entries);
    }

    private void onEntryClicked(DocumentFile entry) {
        if (entry.isDirectory()) {
            navigationHelper.changeDirectory(entry);
            return;
        }
        if (lunchFileInterface != null) {
            if (lunchFileInterface.lunchFile(this, entry)) finish();
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(entry.getUri(), entry.getType());
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            // no app opens this type; the list stays as it is
        }
    }

    private boolean isRoot(DocumentFile dir) {
        return dir == null || isSame(dir, Constants.internalStorageRoot) || isSame(dir, Constants.externalStorageRoot);
    }

    private static boolean isSame(DocumentFile a, DocumentFile b) {
        return b != null && (a == b || a.getUri().equals(b.getUri()));
    }

    @Override
    public void onBackPressed() {
        DocumentFile parent = directory == null ? null : directory.getParentFile();
        if (!isRoot(directory) && parent != null) {
            navigationHelper.changeDirectory(parent);
        } else {
            super.onBackPressed();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class EntriesAdapter extends BaseAdapter {
        private List<DocumentFile> entries = new ArrayList<>();

        void setEntries(List<DocumentFile> entries) {
            this.entries = entries;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public DocumentFile getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            ImageView icon;
            TextView name;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                icon = (ImageView) row.getChildAt(0);
                name = (TextView) row.getChildAt(1);
            } else {
                int pad = dp(12);
                row = new LinearLayout(FileBrowser.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                icon = new ImageView(FileBrowser.this);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(32), dp(32));
                iconLp.rightMargin = pad;
                row.addView(icon, iconLp);
                name = new TextView(FileBrowser.this);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            DocumentFile entry = getItem(position);
            icon.setImageResource(entry.isDirectory() ? android.R.drawable.ic_menu_more
                    : FileResolution.getFileIcon(entry.getName(), entry.getType()));
            name.setText(entry.getName());
            return row;
        }
    }
}
