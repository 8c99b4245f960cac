/*
 * Drives the conversation screens in Robolectric with a seeded device store: contacts, SMS and MMS
 * with image or PDF attachments. The first test goes from the splash screen to the list and into a
 * conversation. It checks the day headers and bubbles, the search's match positions and contrast,
 * the bubbles picked for sharing and the report screen. The other tests check a PDF preview's
 * first page and a contact photo picked, cropped and shown in bubble and list row. Helpers find
 * toolbar menu items by title and lay out the message list to read rows as text. Another draws the
 * window to measure a text's contrast with the pixels behind it.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher leads to the list; a tap on a row of the conversation list opens its messages
 * as bubbles under one header per day, an MMS with its image, the search steps through the
 * messages holding the words, and the bubbles tapped are the messages shared.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    /**
     * clear() zeroes every field, including minutes, seconds and milliseconds, before the fixed
     * year and month are set; the result is in the default time zone, for example march(3, 9) is
     * day 3 at 09:00.
     */
    private static long march(int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, day, hour, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void tappedConversationShowsBubblesByDayAndSearchSteps() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        // the Formatting page's choice: a header per day rather than the date in every bubble
        PreferencesHelper.getInstance().showDatesWithMessages = false;
        DeviceStore.addContact("Ann", "5550101");
        DeviceStore.addContact("Bob", "5550102");
        // Ann gets three messages over two days, one of them an MMS with a picture; Bob gets one
        // older message, so Ann's conversation is newest.
        DeviceStore.addSms("5550101", "an apple a day", march(3, 9), 2);
        DeviceStore.addSms("5550101", "good night", march(3, 21), 1);
        DeviceStore.addMms("5550101", "apple pie?", DeviceStore.png("pie.png"), march(4, 12));
        DeviceStore.addSms("5550102", "call me", march(1, 10), 1);

        SplashActivity splash = DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, shadowOf(splash).getNextStartedActivity());
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 2);
        // The launcher leads to the phone's conversations, newest first
        assertEquals(Arrays.asList("Ann (3)", "Bob (1)"), DeviceStore.rows(list));
        RecyclerView rows = list.findViewById(R.id.conversations);
        // Opens the first row whose count view is not GONE.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.count).getVisibility() != View.GONE) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());

        ConversationActivity conversation = DeviceStore.start(ConversationActivity.class, open);
        DeviceStore.waitFor(() -> conversation.getAdapter() != null);
        // the default date format, dd/MM/yyyy
        assertEquals(Arrays.asList("[03/03/2024]", "an apple a day", "good night",
                "[04/03/2024]", "apple pie? +1"), shown(conversation));

        // typed into the bar's search field, where the query reads on the bar
        Toolbar bar = DeviceStore.viewsOf(conversation.getWindow().getDecorView(), Toolbar.class).get(0);
        MenuItem searchItem = bar.getMenu().findItem(menuItem(conversation, R.string.conversation_search));
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("apple", false);
        shadowOf(Looper.getMainLooper()).idle();
        // ColorUtils ratios run from 1 to 21; requiring at least 3 means the typed query is
        // legible on the bar's actual colour.
        assertTrue(groundContrast(conversation, searchItem.getActionView().findViewById(androidx.appcompat.R.id.search_src_text)) >= 3);
        DeviceStore.waitFor(() -> conversation.getCurrentSearchPosition() >= 0);
        // the newest match first, then next and previous wrap around the two matches
        assertEquals(4, conversation.getCurrentSearchPosition());
        shadowOf(conversation).clickMenuItem(menuItem(conversation, R.string.conversation_search_next));
        // Next from 4 wraps to the other match at 1, and previous goes back to 4.
        assertEquals(1, conversation.getCurrentSearchPosition());
        shadowOf(conversation).clickMenuItem(menuItem(conversation, R.string.conversation_search_previous));
        assertEquals(4, conversation.getCurrentSearchPosition());
        // closed, the search's icon is on the bar again and opens a second search
        searchItem.collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        // After collapse, the search icon is found again among the bar's item views by its content
        // description and clicked like a user would.
        for (ActionMenuItemView icon : DeviceStore.viewsOf(bar, ActionMenuItemView.class)) {
            if (conversation.getString(R.string.conversation_search).contentEquals(icon.getContentDescription())) {
                icon.performClick();
            }
        }
        // Looked up again by title, so the check applies to the item the bar holds after the
        // collapse.
        searchItem = bar.getMenu().findItem(menuItem(conversation, R.string.conversation_search));
        assertTrue(searchItem.isActionViewExpanded());
        ((SearchView) searchItem.getActionView()).setQuery("apple", false);
        DeviceStore.waitFor(() -> conversation.getCurrentSearchPosition() >= 0);
        assertEquals(4, conversation.getCurrentSearchPosition());
        // the match reads on its ground, in a sent bubble
        assertTrue(DeviceStore.matchContrast(bubble(conversation, "an apple a day"), PreferencesHelper.getInstance().sentBackColor) >= 3);
        // a sent and a received message's status reads on the ground drawn behind it
        for (String text : new String[] {"an apple a day", "good night"}) {
            // Both the sent and the received bubble show "Read", and the status text must stand
            // out against what is drawn behind it.
            TextView status = bubble(conversation, text).findViewById(R.id.delivery_status);
            assertEquals("Read", status.getText().toString());
            assertTrue(groundContrast(conversation, status) >= 3);
        }

        // the phone keeps SMS and MMS in two tables: SMS 1 and MMS 1 are two messages
        bubble(conversation, "good night").getChildAt(0).performClick();
        bubble(conversation, "apple pie?").getChildAt(0).performClick();
        List<String> shared = new ArrayList<>();
        for (com.weltenix.smsshare2.smsdb.entities.Message m : conversation.getMessagesToShare()) {
            shared.add(m.text);
        }
        // The shared list holds both messages in the order they were tapped.
        assertEquals(Arrays.asList("good night", "apple pie?"), shared);

        // The menu's report item opens the report screen, its bar saying the item's words
        shadowOf(conversation).clickMenuItem(menuItem(conversation, R.string.conversation_report_problem));
        // The report item starts DiagnoseActivity, whose bar shows the item's title text.
        DiagnoseActivity report = DeviceStore.start(DiagnoseActivity.class, shadowOf(conversation).getNextStartedActivity());
        assertEquals("Report a problem with these messages", report.getSupportActionBar().getTitle().toString());
    }

    /** The item of the action bar's menu (the Toolbar AppCompat puts in the window) titled title. */
    private static int menuItem(ConversationActivity activity, int title) {
        Toolbar bar = DeviceStore.viewsOf(activity.getWindow().getDecorView(), Toolbar.class).get(0);
        android.view.Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(title).contentEquals(item.getTitle())) {
                assertTrue(item.isVisible());
                return item.getItemId();
            }
        }
        throw new AssertionError(activity.getString(title));
    }

    /** Headers as "[date]", bubbles as their text, "+n" for n attachment previews. */
    private static List<String> shown(ConversationActivity activity) {
        // Laid out 6000 pixels tall so every row of these short conversations is bound as a child;
        // rows outside that height would be missing.
        RecyclerView view = activity.mMessagesView;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // Rows are either a date header or a MessageView; the preview count comes from the
            // bubble's MMS image container.
            if (row instanceof DateHeaderView) {
                shown.add("[" + ((TextView) row.findViewById(R.id.date_str)).getText() + "]");
            } else {
                MessageView bubble = (MessageView) row;
                String text = ((TextView) bubble.findViewById(R.id.message)).getText().toString();
                int previews = ((ViewGroup) bubble.findViewById(R.id.mmsImagesContainer)).getChildCount();
                shown.add(previews > 0 ? text + " +" + previews : text);
            }
        }
        return shown;
    }

    /** Ann's only conversation, opened by a tap on its row of the list. */
    private static ConversationActivity openFromList(ConversationsActivity list) throws Exception {
        // Waits for exactly one row, so it applies only to tests that seed one conversation.
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 1);
        RecyclerView rows = list.findViewById(R.id.conversations);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ConversationActivity conversation = DeviceStore.start(ConversationActivity.class, shadowOf(list).getNextStartedActivity());
        DeviceStore.waitFor(() -> conversation.getAdapter() != null);
        // Called to lay out the messages view, so bubble() can find rows afterwards.
        shown(conversation);
        return conversation;
    }

    /**
     * Searches only the children already laid out, so shown() or openFromList must run first; no
     * match throws an AssertionError naming the text.
     */
    private static MessageView bubble(ConversationActivity activity, String text) {
        for (int i = 0; i < activity.mMessagesView.getChildCount(); i++) {
            View row = activity.mMessagesView.getChildAt(i);
            if (row instanceof MessageView && text.equals(((TextView) row.findViewById(R.id.message)).getText().toString())) {
                return (MessageView) row;
            }
        }
        throw new AssertionError(text);
    }

    /** The contrast of view's text with the ground drawn at its top-left corner, in the window as shown. */
    private static double groundContrast(Activity activity, TextView view) {
        View root = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap so the sample is the colour actually drawn
        // behind the text, not a view's own background setting.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The sampled pixel is made opaque because calculateContrast throws for a translucent
        // background colour.
        return ColorUtils.calculateContrast(view.getCurrentTextColor(), shot.getPixel(at[0], at[1]) | 0xFF000000);
    }

    /** A PDF sent by MMS shows its first page: a black box on the left half of a white page. */
    @Test
    public void pdfAttachmentShowsItsFirstPage() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            // A 200 by 100 point page, with a filled 100 by 100 square from the origin, is black
            // on the left half and white on the right half.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(0, 0, 100, 100);
                content.fill();
            }
            document.save(pdf);
        }
        DeviceStore.addMms("5550101", "the report", pdf, march(4, 12));
        DeviceStore.waitForAppInit();
        ConversationActivity conversation = openFromList(DeviceStore.start(ConversationsActivity.class, new Intent()));

        ImageView preview = bubble(conversation, "the report").findViewById(R.id.preview);
        DeviceStore.waitFor(() -> preview.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A quarter of the width falls inside the black square and three quarters falls in the
        // white half, whatever size the preview is rendered at.
        assertEquals(0xFF000000, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(0xFFFFFFFF, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
    }

    /**
     * Edit contact: the photo tapped, a picture picked and cropped in the cropper's screen, OK; the
     * bubbles and the list row show the new photo (the crop's 128-pixel square in the picture's
     * colour, where the contact had a letter avatar before).
     */
    @Test
    public void contactPhotoIsPickedCroppedAndShown() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.addContact("Ann", "5550101");
        DeviceStore.addSms("5550101", "hello", march(3, 9), 1);
        DeviceStore.waitForAppInit();
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, new Intent());
        ConversationActivity conversation = openFromList(list);
        // The edit-contact dialog is a DialogFragment found by tag after the looper is idled.
        shadowOf(conversation).clickMenuItem(menuItem(conversation, R.string.conversation_edit_contact));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ((DialogFragment) conversation.getSupportFragmentManager().findFragmentByTag("EditRecipientDialog")).getDialog();
        // The photo view starts a picker for a result, which the test answers with the file
        // written below.
        edit.findViewById(R.id.photo_picker_view).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A solid 200 by 150 picture in one colour, so any crop taken from it has that colour
        // throughout.
        Bitmap face = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(200, 60, 30));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(conversation).receiveResult(shadowOf(conversation).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // After the picture comes back, the app starts the cropper for a result; that intent is
        // kept so the crop's result can be handed back for the same request.
        Intent cropIntent = shadowOf(conversation).getNextStartedActivityForResult().intent;
        CropImageActivity crop = DeviceStore.start(CropImageActivity.class, cropIntent);
        // Waits until the cropper has loaded the image before asking it to crop.
        DeviceStore.waitFor(() -> ((CropImageView) crop.findViewById(com.canhub.cropper.R.id.cropImageView)).getImageUri() != null);
        shadowOf(crop).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        DeviceStore.waitFor(crop::isFinishing);
        // The cropper's own result code and intent are passed back to the conversation, as the
        // platform would deliver them.
        shadowOf(conversation).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView avatar = bubble(conversation, "hello").findViewById(R.id.contactImage);
        Bitmap kept = ((RoundedBitmapDrawable) avatar.getDrawable()).getBitmap();
        // The saved photo is 128 pixels wide, so (64, 64) in the colour check is its centre.
        assertEquals(128, kept.getWidth());
        assertPictureColour(kept);
        // The returned rows are not used; the call is kept only for its effect on the list before
        // the row's badge is read.
        DeviceStore.rows(list);
        RecyclerView rows = list.findViewById(R.id.conversations);
        ImageView badge = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.imgContact);
        assertPictureColour(((RoundedBitmapDrawable) badge.getDrawable()).getBitmap());
    }

    /** The photo's middle has the picked picture's colour, as the crop's JPEG keeps it. */
    private static void assertPictureColour(Bitmap photo) {
        // Each channel is allowed to differ by 3, since the cropped photo is saved as a JPEG and
        // its colour can shift slightly.
        int pixel = photo.getPixel(64, 64);
        assertEquals(200, Color.red(pixel), 3);
        assertEquals(60, Color.green(pixel), 3);
        assertEquals(30, Color.blue(pixel), 3);
    }
}
