package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.customize.CustomizeActivity;
import com.weltenix.smsshare2.customize.FileNamesFragment;
import com.weltenix.smsshare2.customize.FormattingFragment;
import com.weltenix.smsshare2.customize.MainOptionsFragment;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.IdRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: the settings screen opened from the conversation list, its pages and its search. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    private static CustomizeActivity openSettings() throws InterruptedException {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.start(SplashActivity.class, null);
        DeviceStore.waitForAppInit();
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, null);
        list.OnSettingsClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomizeActivity settings = DeviceStore.start(CustomizeActivity.class, next);
        DeviceStore.waitFor(() -> page(settings) instanceof MainOptionsFragment);
        return settings;
    }

    private static Fragment page(CustomizeActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(IdRes.fragment1);
    }

    @Test
    public void aSettingChangedOnAPageReachesThePreferencesAndFooterStaysPaid() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_formatting).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FormattingFragment);
        View view = page(settings).getView();

        boolean seconds = PreferencesHelper.getInstance().showSeconds;
        ((Switch) view.findViewById(IdRes.showSecondsSwitch)).performClick();
        assertEquals(!seconds, PreferencesHelper.getInstance().showSeconds);

        // hiding the footer is premium: an unpaid user gets the purchase dialog, the switch reverts
        Switch footer = view.findViewById(IdRes.hideFooterSwitch);
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(footer.isChecked());
        assertFalse(PreferencesHelper.getInstance().hideFooter);
    }

    @Test
    public void searchFindsASettingByKeywordAndOpensItsPage() throws Exception {
        CustomizeActivity settings = openSettings();
        // the menu AppCompat built and handed to the action bar (getOptionsMenu stays null: the
        // activity's onCreateOptionsMenu does not call super, where Robolectric records it)
        Toolbar bar = settings.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(IdRes.action_search).getActionView();
        search.setIconified(false);
        shadowOf(Looper.getMainLooper()).idle();
        search.setQuery("dropbox", false);

        RecyclerView results = settings.findViewById(IdRes.list);
        // one header (file names) and its one matching setting
        DeviceStore.waitFor(() -> results.getAdapter().getItemCount() == 2);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 2000);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FileNamesFragment);
        assertTrue(search.isIconified());
    }
}
