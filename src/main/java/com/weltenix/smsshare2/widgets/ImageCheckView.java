/*
 * Image view that acts as a checkbox: each click flips the checked state, shows it as full or 20%
 * opacity and notifies an optional listener.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageCheckView extends AppCompatImageView {

    private boolean checked = false;
    private OnCheckedChangeListener listener;

    public ImageCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupClickListener(context);
    }

    private void setupClickListener(Context context) {

        //noinspection RedundantCast
        ((View)this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCheckView.this.setChecked(!ImageCheckView.this.isChecked());
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The listener fires on every call, including programmatic calls and calls that do not change
     * the state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        ImageCheckView.this.setAlpha(this.checked?1:0.2f);
        if(this.listener!=null) {
            this.listener.onCheckedChanged(this, this.checked);
        }

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageCheckView v, boolean checked);
    }
}
