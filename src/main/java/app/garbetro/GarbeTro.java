/*
 * Shows a dialog for choosing either a plain colour or an online pattern, and reports the choice
 * to a PatternPickListener taken from the parent fragment or the hosting context. show packs the
 * options into arguments that onCreateView unpacks. Without patterns only the colour picker is
 * embedded; with patterns, a tab host and a non-swipeable pager hold the online and colour pages
 * and are kept in step. The child fragments push their state back through callbacks, and the OK
 * button reports whichever choice matches the current tab, tagged with the caller's request code.
 */
package app.garbetro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.weltenix.smsshare2.widgets.NoSwipeViewPager;

import es.dmoral.toasty.Toasty;

import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringRes;

public class GarbeTro extends DialogFragment implements ColorPickerFragment.ColorSelectedListener,
		OnlinePatternsFragment.OnlinePatternListener {

	/**
	 * A preselectedColor of -1 means none. Any other value is preset in the picker, and in pattern
	 * mode it also opens the colour tab.
	 */
	public static void show(FragmentManager fragmentManager, boolean showPattern,
	                                        boolean showOpacity, int preselectedColor, int requestCode){

		GarbeTro dialog = new GarbeTro();
		Bundle bundle = new Bundle();
		bundle.putInt("arg_request_code", requestCode);
		bundle.putBoolean("arg_pattern", showPattern);
		bundle.putBoolean("arg_opacity", showOpacity);
		bundle.putInt("arg_color", preselectedColor);
		dialog.setArguments(bundle);
		dialog.setCancelable(true);
		dialog.show(fragmentManager, "chooseGarbeTro");
	}

	private ViewGroup rootView;
	private ViewGroup colorContainer;

	private PatternPickListener listener;
	private FragmentTabHost tabHost;
	private ColorPickerFragment colorFragment;
	private OnlinePatternsFragment onlineFragment;
	private ColorPagerAdapter pagerAdapter;
	private NoSwipeViewPager viewPager;

	private boolean patternMode;
	private boolean opacityEnabled;
	private int initialColor;
	/**
	 * This is reported when the user confirms without touching the picker and no preset colour was
	 * given.
	 */
	private int selectedColor = Color.WHITE;
	private boolean localTabSelected;
	private PatternInfo selectedPattern;
	private int requestCode;

	@Override
	public void onBitmapSelected(Bitmap bitmap) {
		if(listener != null){
			listener.onBitmapSelected(bitmap, requestCode);
		}
		dismissAllowingStateLoss();
	}

	@Override
	public void setSelectedPattern(PatternInfo pattern) {
		selectedPattern = pattern;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The parent fragment takes precedence over the activity. If neither implements
		// PatternPickListener, listener stays null and OK only dismisses the dialog.
		if(getParentFragment() instanceof PatternPickListener){
			listener = (PatternPickListener) getParentFragment();
		}else if(context instanceof PatternPickListener){
			listener = (PatternPickListener) context;
		}
	}

	@Override
	public void onColorSelected(int color) {
		selectedColor = color;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before the dialog's content is set, which is why this
		// is done here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(LayoutRes.garbeTro, container);
		// Needs the arguments set by show. Without them getArguments() is null and this
		// throws.
		requestCode = getArguments().getInt("arg_request_code");
		patternMode = getArguments().getBoolean("arg_pattern");
		opacityEnabled = getArguments().getBoolean("arg_opacity");
		initialColor = getArguments().getInt("arg_color");
		colorContainer = (ViewGroup) rootView.findViewById(IdRes.colorContainer);
		tabHost = (FragmentTabHost)rootView.findViewById(IdRes.tabHost);

		colorFragment = ColorPickerFragment.newInstance(opacityEnabled, initialColor);

		if(initialColor != -1){
			selectedColor = initialColor;
		}

		// Without patterns, the color fragment is added directly and the tabs and pager are hidden.
		// localTabSelected stays true, so OK reports a color.
		if(!patternMode){
			tabHost.setVisibility(View.GONE);
			rootView.findViewById(IdRes.viewPager).setVisibility(View.GONE);
			getChildFragmentManager().beginTransaction()
					.add(IdRes.colorContainer, colorFragment)
					.commit();

			localTabSelected = true;
		}else{
			tabHost.setup(getActivity(), getChildFragmentManager());
			String tabNameLocal = getString(StringRes.tabLocal);
			String tabNameOnline = getString(StringRes.tabOnline);
			// The tabs get empty placeholder Fragment content, and the pager shows the real pages.
			// The tab order must match the page order below: index 0 is online and index 1 is
			// local.
			tabHost.addTab(tabHost.newTabSpec("tab_online").setIndicator(tabNameOnline),
					Fragment.class, null);
			tabHost.addTab(tabHost.newTabSpec("tab_local").setIndicator(tabNameLocal),
					Fragment.class, null);

			onlineFragment = new OnlinePatternsFragment();

			pagerAdapter = new ColorPagerAdapter(getChildFragmentManager());
			pagerAdapter.addPage(tabNameOnline, onlineFragment);
			pagerAdapter.addPage(tabNameLocal, colorFragment);

			viewPager = (NoSwipeViewPager) rootView.findViewById(IdRes.viewPager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setHeightChildIndex(1);

			// consume all touches so pages are only switched through the tabs
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			localTabSelected = true;
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// The pager and tab listeners call each other. Setting the tab or page that is
					// already current does nothing, which ends the loop. A tab click therefore
					// reaches this method through the pager, and localTabSelected is updated only
					// here.
					tabHost.setCurrentTab(position);
					localTabSelected = tabHost.getCurrentTabTag().equals("tab_local");
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					int pos = tabHost.getCurrentTab();
					viewPager.setCurrentItem(pos);
				}
			});
			// A preset colour forces the colour page, and setCurrentItem(1, false) jumps there
			// without animation. Otherwise the flag follows whichever tab the host shows first.
			if(initialColor != -1){
				localTabSelected = true;
				viewPager.setCurrentItem(1, false);
			}else{
				localTabSelected = tabHost.getCurrentTabTag().equals("tab_local");
			}
		}



		rootView.findViewById(IdRes.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					// In colour-only mode patternMode is false, so the colour is reported whatever
					// the tab flag holds.
					if((localTabSelected || !patternMode)) {
						listener.onColorSelected(selectedColor, requestCode);
					}else{
						// With the online tab active and no pattern chosen yet, a toast is shown
						// and the dialog stays open.
						if(selectedPattern == null){
							Toasty.info(getContext(), StringRes.noPatternSelected).show();
							return;
						}else{
							listener.onPatternSelected(selectedPattern.thumbnailUrl, requestCode);
							// The download is recorded in the background after the listener has
							// the image address. The result is not awaited.
							selectedPattern.download(getContext());
						}
					}
				}
				// This is reached after each reported choice, and also when no listener is
				// attached.
				dismissAllowingStateLoss();
			}
		});
		rootView.findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Widens the dialog window to the full width. This runs in onStart because the dialog's
		// window exists by then.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
