/*
 * Drives the FAQ list, the contact form and the error report under Robolectric against a
 * SupportServer that each test starts on this machine. setUp starts the server over the two stores
 * and publishes its address in the system property smsshare.support.url. It then loads the
 * features and initialises ZendeskConfig from them, all before any activity is built. Each test
 * seeds or reads the stores directly and uses waitFor to idle the main looper until asynchronous
 * results have reached the screen or the chat store. tearDown stops the server and removes the
 * property.
 */
package com.weltenix.smsshare2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.weltenix.smsshare2.DeviceStore;
import com.weltenix.smsshare2.DiagnoseActivity;
import com.weltenix.supportstub.HelpCenterStore;
import com.weltenix.supportstub.SupportChatStore;
import com.weltenix.supportstub.SupportServer;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.ViewArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.AppFeatures;
import app.FeaturesLoader;
import app.ids.IdRes;

/** The FAQ, the support chat and the error report against the help-center and support-chat replacements on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportTest {
    /**
     * JUnit builds a new test instance for every test, so each test starts with fresh stores and a
     * server of its own.
     */
    private final HelpCenterStore helpCenter = new HelpCenterStore();
    private final SupportChatStore chat = new SupportChatStore();
    private SupportServer server;

    @Before
    public void setUp() throws Exception {
        // The property is set from baseUrl() rather than from this URL, because this one names
        // port 0.
        server = SupportServer.start("http://127.0.0.1:0/", helpCenter, chat);
        System.setProperty("smsshare.support.url", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The first test reads these features back through FeaturesLoader.getFeatures(), so init
        // has to run here first.
        AppFeatures features = FeaturesLoader.init(app);
        // as App.initZendesk does at start
        ZendeskConfig.INSTANCE.init(app, features.getZendeskUrl(), features.getZendeskAppId(), features.getZendeskClientId());
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // reopens ButterKnife's click guard for the tests after this one
        server.stop();
        System.clearProperty("smsshare.support.url");
    }

    /**
     * Checks the condition, and while it is false idles the main looper and sleeps 20 ms, at most
     * 250 times: about 5 s of sleep in all (250 × 20 ms). A condition that is already true returns
     * without any idling. The last call is asserted, so a condition still false at that point
     * fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void faqListShowsTheHeldArticlesAndSearchFiltersTitleAndBody() throws Exception {
        long section = FeaturesLoader.getFeatures().getZenDeskFAQSection();
        helpCenter.addArticle(section, "Exporting to PDF", "<p>Choose PDF in the format list.</p>");
        helpCenter.addArticle(section, "Backups", "<p>Backups also work while <b>roaming</b>.</p>");
        helpCenter.addArticle(section, "Roaming charges", "<p>None.</p>");
        // This article matches the search word as well but lies in the next section, so the list
        // must leave it out both before and after the search.
        helpCenter.addArticle(section + 1, "Roaming elsewhere", "<p>Another section.</p>");

        final FAQListActivity activity = Robolectric.setupActivity(FAQListActivity.class);
        final RecyclerView list = activity.mFAQList;
        waitFor(() -> list.getAdapter().getItemCount() == 4); // contact row + 3 articles of the section
        // the bar names the screen and its search says its word
        assertEquals("FAQ", activity.getSupportActionBar().getTitle().toString());
        // Reads the label of the first ActionMenuItemView that DeviceStore.viewsOf finds in the
        // window.
        assertEquals("Search", DeviceStore.viewsOf(activity.getWindow().getDecorView(), ActionMenuItemView.class).get(0).getText().toString());

        // The options menu is built into a separate MenuBuilder only to reach the SearchView
        // action view through IdRes.search.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(IdRes.search).getActionView();
        // Passing false sets the query without submitting it, so the list has to filter as the
        // text changes. Two rows are expected: 'Roaming charges' by its title despite the capital
        // R, and 'Backups' by its body, where the word sits inside markup.
        search.setQuery("roaming", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Measured and laid out at exactly 1080 × 1920 so the rows are bound and sized, because
        // the contrast check and findViewHolderForAdapterPosition below work on laid-out children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the match reads on its ground, in a row of the white list
        assertTrue(DeviceStore.matchContrast(list, Color.WHITE) >= 3);
        // Position 0 is now the first matching article. getNextStartedActivity returns the intent
        // that the click recorded, and that intent must name ViewArticleActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewArticleActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void contactUsShowsItsWordsAndOpensAWhiteFormWideEnoughForItsHint() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Freshchat.getInstance(RuntimeEnvironment.getApplication()).setUser(new FreshchatUser()); // support knows no name yet
        FAQListActivity activity = Robolectric.setupActivity(FAQListActivity.class);
        TextView fab = activity.mFab;
        // a button of a tap target's height with its label inside
        assertTrue(fab.getHeight() >= 48 * fab.getResources().getDisplayMetrics().density);
        // The first line of the label, as laid out, must fit in the width left after both
        // paddings, so the text is not cut off.
        assertTrue(fab.getLayout().getLineWidth(0) <= fab.getWidth() - fab.getPaddingLeft() - fab.getPaddingRight());

        fab.performClick();
        // Advances the main looper's clock by one second so the reveal animation runs to its end
        // before the dialog's views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the reveal
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.findViewById(IdRes.login_form);
        TextView email = dialog.findViewById(IdRes.et_email);
        // the revealed form holds the fields, close and send, on its own white ground
        assertSame(form, email.getParent());
        assertSame(form, dialog.findViewById(IdRes.contactUsSend).getParent());
        View close = dialog.findViewById(IdRes.contactUsClose);
        // The label is expected to be the second child of the close button's parent, so the child
        // order of that row is part of what is checked.
        assertEquals("Close", ((TextView) ((ViewGroup) close.getParent()).getChildAt(1)).getText().toString());
        assertNotNull(form.getBackground());
        // The hint's width, measured with the field's own paint, must fit between the field's
        // paddings so the hint shows in full.
        assertTrue(email.getPaint().measureText(email.getHint().toString()) <= email.getWidth() - email.getPaddingLeft() - email.getPaddingRight());
    }

    @Test
    public void errorReportReachesTheSupportChat() throws Exception {
        // The data extra is the text that the chat message is later checked to contain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnoseActivity.class)
                .putExtra("desc", "Restore failed")
                .putExtra("data", "3 messages could not be written");
        Freshchat.getInstance(RuntimeEnvironment.getApplication()).setUser(new FreshchatUser()); // support knows no name yet
        DiagnoseActivity activity = Robolectric.buildActivity(DiagnoseActivity.class, intent).setup().get();
        activity.commentsView.setText("It stopped at 40% in C:\\users\\ann"); // a backslash-u that starts no escape
        // With the name left empty and this address lacking a domain, the first send must be
        // refused on both fields.
        activity.emailView.setText("ann@");
        activity.findViewById(IdRes.send).performClick();
        // the library's validation refuses an empty name and a bad e-mail, its error under each field
        assertEquals("This field is required.", String.valueOf(activity.nameView.getError()));
        assertEquals("Please enter a valid email address.", String.valueOf(activity.emailView.getError()));
        // The activity is not finishing, so the refused send left the screen open.
        assertEquals(false, activity.isFinishing());

        activity.nameView.setText("Ann");
        activity.emailView.setText("ann@example.org");
        ShadowLooper.idleMainLooper(); // ButterKnife's click guard opens again
        activity.findViewById(IdRes.send).performClick();

        // The report reaches the server asynchronously, so the test waits until the chat store has
        // recorded a message.
        waitFor(() -> !chat.messages().isEmpty());
        SupportChatStore.Message message = chat.messages().get(0);
        assertTrue(message.text.contains("3 messages could not be written"));
        assertTrue(message.text.contains("It stopped at 40% in C:\\users\\ann"));
        assertEquals("ann@example.org", message.email);
        // After the accepted send the activity finishes, whereas the refused send left it open.
        assertTrue(activity.isFinishing());
    }
}
