/*
 * Hosts a colour wheel with a lightness slider and an optional opacity slider, and forwards each
 * colour change or selection to its parent fragment. newInstance stores the opacity flag and
 * starting colour in the arguments, and onCreateView reads them back to wire up or hide the alpha
 * slider and to preset the wheel and sliders. The parent must implement ColorSelectedListener or
 * attaching fails. The listener is dropped on detach, so callbacks after that are ignored.
 */
package app.garbetro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import app.ids.IdRes;
import app.ids.LayoutRes;
import com.weltenix.smsshare2.dialogs.garbetro.MyAlphaSlider;
import com.weltenix.smsshare2.dialogs.garbetro.MyColorPickerView;
import com.weltenix.smsshare2.dialogs.garbetro.MyLightnessSlider;

public class ColorPickerFragment extends Fragment {
    private MyColorPickerView colorPickerView;
    private ColorSelectedListener listener;
    private ViewGroup container;

    /**
     * The argument keys here must match the ones onCreateView reads. An initialColor of -1 leaves
     * the wheel at its default colour.
     */
    public static ColorPickerFragment newInstance(boolean allowOpacity, int initialColor) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_allow_opacity", allowOpacity);
        args.putInt("color", initialColor);
        fragment.setArguments(args);
        return fragment;
    }

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

		// Only the parent fragment is checked, not the activity, so a fragment with no listening
		// parent is rejected when it attaches.
		if(getParentFragment() instanceof ColorSelectedListener){
			listener =  (ColorSelectedListener) getParentFragment();
		}else{
			throw new RuntimeException("The parent fragment "+getParentFragment().getClass().getName()+" must implement ColorSelectedListener");
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(LayoutRes.colorPickerFragment, container, false);
        colorPickerView = (MyColorPickerView) this.container.findViewById(IdRes.colorPickerView);
        final MyAlphaSlider alphaSlider = (MyAlphaSlider) this.container.findViewById(IdRes.alphaSlider);
        final MyLightnessSlider lightnessSlider = (MyLightnessSlider) this.container.findViewById(IdRes.lightnessSlider);

        // Every intermediate change while dragging is forwarded, so the parent's colour stays
        // current even if no final selection is made.
        colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                if(listener != null){
                    listener.onColorSelected(newColor);
                }
            }
        });
        // On a final selection, the colour is read back from the wheel through getSelectedColor
        // rather than taken from the callback argument.
        colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                if(listener != null){
                    listener.onColorSelected(colorPickerView.getSelectedColor());
                }
            }
        });

        // Opacity is hidden only when arguments exist and explicitly turn it off. With no
        // arguments, the alpha slider stays attached.
        if((getArguments() != null) && !getArguments().getBoolean("arg_allow_opacity")){
            colorPickerView.setAlphaSlider(null);
            alphaSlider.setVisibility(View.GONE);
            this.container.findViewById(IdRes.alphaSliderLabel).setVisibility(View.GONE);
        }else{
            colorPickerView.setAlphaSlider(alphaSlider);
        }
        colorPickerView.setLightnessSlider(lightnessSlider);

        if(getArguments() != null){
            final int color = getArguments().getInt("color", Color.WHITE);
            // A stored -1 means no preset and skips all the setColor calls. The white fallback
            // applies only when the key is absent. Opaque white is also -1 as an ARGB int
            // (0xFFFFFFFF), so passing white skips the preset as well.
            if(color != -1){
                colorPickerView.setColor(color, false);
                alphaSlider.setColor(color);
                lightnessSlider.setColor(color);
                // apply the color again once the slider has been laid out
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lightnessSlider.setColor(color);
                    }
                });
            }
        }



        return this.container;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, the null checks in both wheel callbacks turn later events
        // into no-ops.
        this.listener = null;
    }
}
