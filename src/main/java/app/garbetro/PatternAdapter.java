/*
 * Lists pattern thumbnails in a RecyclerView, loads each one with Picasso behind a shimmer
 * placeholder, and highlights the one the user tapped. allPatterns holds the full list given to
 * setPatterns, and visiblePatterns holds the subset that the category filter lets through; binding
 * and clicks both index into the visible list. The selection is tracked as a position, used to
 * redraw the old and new rows, and as the PatternInfo itself, used for the highlight and the
 * listener. setPreselectedId must be called before setPatterns for the preselected pattern to be
 * moved up and selected.
 */
package app.garbetro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.ids.ColorRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringRes;

import java.util.ArrayList;
import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> implements Filterable {
    private List<PatternInfo> allPatterns = new ArrayList<>();
    private List<PatternInfo> visiblePatterns = new ArrayList<>();

    private PatternFilter patternFilter;
    private OnPatternSelectedListener listener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private PatternInfo selectedPattern;
    private final int highlightColor;
    private final Context context;
    private String preselectedId;

    public PatternAdapter(Context c){
        this.context = c;
        this.highlightColor = context.getResources().getColor(ColorRes.selectedPatternBackground);
    }

    /**
     * allPatterns keeps the caller's list object, and the reordering below changes that list in
     * place. A null list empties the view and forgets the preselection.
     */
    public void setPatterns(List<PatternInfo> patterns) {
        visiblePatterns.clear();
        allPatterns = patterns;

        if(patterns != null) {
            // move the preselected pattern to the top and select it
            if(preselectedId != null){
                // For ids [a, b, c] with c preselected, the list becomes [c, a, b] and position 0
                // is selected.
                int index = indexOfPattern(preselectedId);
                if(index != -1){
                    PatternInfo pattern = allPatterns.get(index);
                    allPatterns.remove(index);
                    allPatterns.add(0, pattern);
                    selectedPattern = pattern;
                    selectedPosition = 0;
                }
            }
            visiblePatterns.addAll(allPatterns);
        }else{
            preselectedId = null;
        }

        notifyDataSetChanged();
    }

    public void setPreselectedId(String preselectedId) {
        this.preselectedId = preselectedId;
    }

    public class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ShimmerFrameLayout loadingView;

        public PatternViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(IdRes.patternThumbnail);
            loadingView = (ShimmerFrameLayout) view.findViewById(IdRes.patternShimmer);
        }
    }

    /**
     * Linear search by exact patternId. It returns the first match, or -1 if there is none.
     */
    private int indexOfPattern(String preselectedId) {
        int counter = 0;
        for(PatternInfo pattern : allPatterns){
            if(pattern.patternId.equals(preselectedId)){
                return counter;
            }
            counter++;
        }
        return -1;
    }

    @Override
    public Filter getFilter() {
        if(patternFilter == null){
            patternFilter = new PatternFilter();
        }
        return patternFilter;
    }

    @Override
    public int getItemCount() {
        return visiblePatterns == null ? 0 : visiblePatterns.size();
    }

    @Override
    public void onBindViewHolder(final PatternViewHolder holder, int position) {
        // The position is stored in the tag because the click listener is created once per holder
        // in onCreateViewHolder and must read whichever row is currently bound.
        holder.itemView.setTag(position);
        // The shimmer is shown on every bind and hidden once Picasso succeeds or fails, so a
        // recycled row starts from the loading state.
        holder.loadingView.setVisibility(View.VISIBLE);
        PatternInfo pattern = visiblePatterns.get(position);

        Picasso.get().load(pattern.thumbnailUrl).into(holder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                holder.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                holder.loadingView.setVisibility(View.GONE);
            }
        });

        // The highlight follows selectedPattern rather than selectedPosition, so it follows the
        // pattern when filtering moves rows.
        holder.itemView.setBackgroundColor(selectedPattern != null && pattern.patternId == selectedPattern.patternId
                ? highlightColor : Color.TRANSPARENT);
    }

    @NonNull
    @Override
    public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutRes.patternItem, viewGroup, false);

        final PatternViewHolder holder = new PatternViewHolder(itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int updatePosition =(int) holder.itemView.getTag();

                // The previously selected row is redrawn first to clear its highlight, and then
                // the new row is redrawn to show it.
                if(selectedPosition != RecyclerView.NO_POSITION){
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = updatePosition;
                selectedPattern = visiblePatterns.get(selectedPosition);

                notifyItemChanged(updatePosition);

                if(listener != null){
                    listener.onPatternSelected(selectedPattern);
                }
            }
        });
        return holder;
    }

    void setOnPatternSelectedListener(OnPatternSelectedListener listener){
        this.listener = listener;
    }

    public interface OnPatternSelectedListener {
        void onPatternSelected(PatternInfo patternInfo);
    }

    public class PatternFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence requester) {
            List<PatternInfo> filterList = new ArrayList<>();
            // Choosing the all-categories label lets every pattern through. Otherwise a pattern
            // passes only when its keywords equal the requested text exactly.
            String all = context.getString(StringRes.allCategories);

            List<PatternInfo> source = allPatterns;
            // A null full list filters to an empty result.
            for(PatternInfo pattern : source == null ? new ArrayList<PatternInfo>() : source){
                if(requester.equals(all) || pattern.keywords.equals(requester)) {
                    filterList.add(pattern);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;
            filterResults.count = filterList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            visiblePatterns.clear();
            visiblePatterns.addAll((List<PatternInfo>) filterResults.values);
            // Only the position is reset. selectedPattern is kept, so its highlight returns
            // wherever that pattern still appears.
            selectedPosition = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
        }
    }
}
