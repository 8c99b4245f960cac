/*
 * Supplies the rows of the export format list from a fixed array of ShareType entries that the
 * constructor builds once, one row per entry. It tracks a single selected position, highlights
 * that row and reports taps through ItemListener, which the dialog implements. The dialog sets the
 * subtitle flag from its restore switch, and changing the flag rebinds every row.
 */
package com.weltenix.smsshare2.dialogs.sharedialog;

import app.FeaturesLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.sharer.ShareTypeName;

import app.ids.DrawableRes;
import app.ids.IdGroupThree;
import app.ids.LayoutRes;

public class ShareTypesAdapter extends RecyclerView.Adapter<ShareTypesAdapter.ViewHolder> {
    private final Context context;
    /**
     * Array order is row order, and both adapter positions and selectedIndex index into it.
     */
    private ShareType[] types;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private boolean showSubtitles;

    /**
     * Returns null while nothing has been picked, so callers must handle null.
     */
    public ShareType getSelectedShareType() {
        return selectedIndex == -1 ? null : types[selectedIndex];
    }

    /**
     * Linear search that returns null when no entry has the given name.
     */
    public ShareType findShareType(ShareTypeName shareTypeName) {
        for (ShareType item : types) {
            if (item.typeName.equals(shareTypeName)) return item;
        }
        return null;
    }

    public interface ItemListener {
        void onShareTypeSettingsClicked(ShareType clickedType);
        void onShareTypeSelected(ShareType selectedType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView titleView;
        @BindView(R.id.subtitle) TextView subtitleView;
        @BindView(R.id.description) TextView descriptionView;
        @BindView(R.id.sms_mms_handled) TextView smsMmsView;
        @BindView(R.id.preview_image) ImageView previewView;
        @BindView(R.id.open_settings_button) ImageView settingsView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private ItemListener listener;

    public ShareTypesAdapter(Context context) {
        this.context = context;
        // A subclass can supply a different list by overriding createShareTypes, which runs here
        // during construction.
        types = createShareTypes();
    }

    /**
     * Five entries in a fixed order, and each entry's array index becomes its row position.
     */
    protected ShareType[] createShareTypes() {
        ShareType[] shareTypes = new ShareType[5];

        shareTypes[0] = new ShareType(ShareTypeName.PDF, IdGroupThree.pdf_title, IdGroupThree.visual_formats_subtitle, IdGroupThree.pdf_description,
                DrawableRes.preview_pdf, true, ShareType.RestorableType.NONE);
        shareTypes[1] = new ShareType(ShareTypeName.HTML, IdGroupThree.html_title, IdGroupThree.visual_formats_subtitle, IdGroupThree.html_description, DrawableRes.preview_html, true,
                ShareType.RestorableType.NONE);
        shareTypes[2] = new ShareType(ShareTypeName.PHOTOS, IdGroupThree.photos_title, IdGroupThree.visual_formats_subtitle, IdGroupThree.photos_description,
                DrawableRes.preview_photos, true, ShareType.RestorableType.NONE);
        shareTypes[3] = new ShareType(ShareTypeName.CSV, IdGroupThree.csv_title, IdGroupThree.plain_formats_subtitle, IdGroupThree.csv_description, DrawableRes.preview_csv, true, ShareType.RestorableType.NONE);
        shareTypes[4] = new ShareType(ShareTypeName.TEXT, IdGroupThree.text_title, IdGroupThree.plain_formats_subtitle, IdGroupThree.text_description, DrawableRes.preview_text, false, ShareType.RestorableType.NONE);

        return shareTypes;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ShareType shareType = types[position];
        // Subtitles show only when the restore feature is enabled and the flag is set.
        holder.subtitleView.setVisibility(FeaturesLoader.getFeatures().isRestoreEnabled() &&
                showSubtitles ? View.VISIBLE : View.GONE);
        holder.titleView.setText(shareType.title);
        holder.descriptionView.setText(shareType.description);
        holder.previewView.setImageResource(shareType.previewImage);
        holder.settingsView.setVisibility(shareType.hasSettings ? View.VISIBLE : View.GONE);
        // The settings label takes the same visibility as the settings icon.
        holder.itemView.findViewById(R.id.open_settings_label).setVisibility(holder.settingsView.getVisibility());
        if (shareType.hasSettings) {
            holder.settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onShareTypeSettingsClicked(shareType);
                    }
                }
            });
        }
        holder.smsMmsView.setVisibility(View.GONE);
        // Stores the position as a tag so the click listener reads the row index from the view.
        holder.itemView.setTag(position);
        // The selected row gets a light grey background, and the others get 0, which is fully
        // transparent.
        holder.itemView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#f0f0f0") : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebinds the previously selected row so its highlight is cleared, and paints the
                // clicked view directly instead of rebinding it. For example, moving from row 1 to
                // row 3 rebinds row 1 and colours row 3 in place.
                int last = selectedIndex;
                selectedIndex = (int) view.getTag();
                notifyItemChanged(last);
                view.setBackgroundColor(Color.parseColor("#f0f0f0"));
                if (listener != null) {
                    listener.onShareTypeSelected(shareType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_share_type, parent, false);
        return new ViewHolder(view);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShowSubtitles(boolean showSubtitles) {
        if (showSubtitles != this.showSubtitles) {
            this.showSubtitles = showSubtitles;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the matching entry as selected and rebinds only that row, leaving any earlier
     * highlighted row untouched. If no entry matches, selectedIndex keeps its value.
     */
    public void selectShareType(ShareTypeName appItemName) {
        int index = 0;
        for (ShareType item : types) {
            if (item.typeName == appItemName) {
                selectedIndex = index;
                notifyItemChanged(index);
            }
            index++;
        }
    }
}
