/*
 * Shows the placeholder list for one name-pattern category in the autocomplete popup as a
 * RecyclerView and reports the tapped entry back through dispatchClick. The list comes from
 * FileNameBuilder.getPlaceholders when the adapter is created and does not change afterwards:
 * onQuery ignores the typed text, so every placeholder is shown whatever the query. Each bound row
 * carries its Placeholder in the view tag, which the click listener reads.
 */
package app.ui.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import app.ids.IdRes;
import app.ids.LayoutRes;

public class PlaceholderPresenter extends RecyclerViewPresenter<Placeholder> {

    private final Context context;
    private final ParametersCategory category;
    private PlaceholderAdapter adapter;

    public PlaceholderPresenter(Context context, ParametersCategory category) {
        super(context);
        this.context = context;
        this.category = category;
    }

    @Override
    protected void onQuery(@Nullable CharSequence query) {


    }

    @NonNull
    @Override
    protected PopupDimensions getPopupDimensions() {
        PopupDimensions dimensions = new PopupDimensions();
        dimensions.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is fixed at 200 dp converted to pixels for the current screen, so a long list
        // scrolls inside the popup, while the width follows the rows.
        dimensions.height = (int) SmsShareUtils.dpToPx(200.0F, context);

        return dimensions;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        this.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Placeholders are fetched here, so their labels are resolved against the presenter's
        // context each time an adapter is built.
        adapter = new PlaceholderAdapter(FileNameBuilder.getPlaceholders(getContext(), category));
        return adapter;
    }


    public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.PlaceholderViewHolder> {

        final Placeholder[] items;

        public PlaceholderAdapter(Placeholder[] items) {
            this.items = items;
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subtitleView;

            public PlaceholderViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdRes.placeholderToken);
                subtitleView = itemView.findViewById(IdRes.placeholderLabel);

            }
        }

        @Override
        public void onBindViewHolder(@NonNull PlaceholderViewHolder holder, int position) {
            Placeholder item = items[position];
            holder.titleView.setText(item.token);
            holder.subtitleView.setText(item.label);
            // Storing the item in the tag on every bind lets the click listener, created once per
            // holder, report whichever placeholder the recycled row currently shows.
            holder.itemView.setTag(item);
        }

        @NonNull
        @Override
        public PlaceholderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(LayoutRes.placeholderItem, viewGroup, false);
            PlaceholderViewHolder vh = new PlaceholderViewHolder(view);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The cast relies on onBindViewHolder having set the tag before the row can be
                    // tapped.
                    dispatchClick((Placeholder) view.getTag());
                }
            });
            return vh;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }
}
