/*
 * Shows a fixed array of suggestions in an autocomplete popup backed by a RecyclerView. The
 * presenter builds an adapter over the array when the list is created. Each row shows an item's
 * title and subtitle, and a tap passes the tapped item to dispatchClick. onQuery does nothing, so
 * the full list appears whatever the user types.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.autocomplete.RecyclerViewPresenter;

public class SuggestionPresenter extends RecyclerViewPresenter<SuggestionItem> {
	
	private final Context context;

	private SuggestionItem[] items;
	private SuggestionAdapter adapter;
	
	public SuggestionPresenter(Context context, SuggestionItem[] items) {
		super(context);
		this.context = context;
		this.items = items;
	}

	
	@NonNull
	@Override
	protected PopupDimensions getPopupDimensions() {
		PopupDimensions dims = new PopupDimensions();
		dims.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The popup is as wide as its content and 200 dp tall, converted to pixels for this
		// context's display density.
		dims.height = (int) SmsShareUtils.dpToPx(200f, context); 
		return dims;
	}
	
	@Override
	protected RecyclerView.Adapter instantiateAdapter() {
		// Rows are separated by dividers for a vertical list.
		getRecyclerView().addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
		adapter = new SuggestionAdapter(items);
		return adapter;
	}
	
	@Override
	protected void onQuery(@Nullable CharSequence query) {
	}
	
	public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
		
		/*package*/ final SuggestionItem[] items;
		
		public SuggestionAdapter(SuggestionItem[] items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
			SuggestionItem p = items[position];
			holder.titleView.setText(p.title);
			holder.subtitleView.setText(p.subtitle);
			// The bound item is stored as the row's tag. The click listener is set once per
			// holder, so it reads whichever item the recycled view currently shows.
			holder.itemView.setTag(p);
		}
		
		@NonNull
		@Override
		public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent, false);
			final SuggestionViewHolder holder = new SuggestionViewHolder(view);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuggestionItem p = (SuggestionItem) view.getTag();
					dispatchClick(p);
				}
			});
			return holder;
		}
		
		@Override
		public int getItemCount() {
			// The count comes from the array given to the adapter at construction.
			return items.length;
		}
		
		public class SuggestionViewHolder extends RecyclerView.ViewHolder {
			
			public final TextView titleView;
			public final TextView subtitleView;
			
			public SuggestionViewHolder(@NonNull View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.title);
				subtitleView = itemView.findViewById(R.id.subtitle);
			}
		}
		
	}
}
