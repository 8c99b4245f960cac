/*
 * Static helpers that build display text and images for automations and keep cloud account records
 * in ObjectBox. Text helpers resolve share-type titles through FeaturesLoader, and repeat-mode
 * names and labels through resources. getConversationNames and buildConversationLabel match an
 * automation's conversation ids against ConversationRepository. createCollage draws provider icons
 * into a bitmap. hasAutomationNamed and saveCloudAccount query the box store. The only shared
 * state is the ordinal suffix table and the stores they are given or reach.
 */
package com.weltenix.smsshare2.automation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.content.res.ResourcesCompat;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.SmsShareUtils;

import app.FeaturesLoader;
import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.conversations.ConversationRepository;
import res.ArrayIds;
import res.StringIds;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AutomationHelper {

    /**
     * Indexed by day of month, so 1 gives "st", 22 gives "nd" and 31 gives "st"; covers indices 0
     * to 31.
     */
    static String[] ORDINAL_SUFFIXES = new String[]
            {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                    "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    "th", "st"};

    /**
     * Linear scan that returns the first account matching both accountId and storageType, or null.
     * Each account's accountId must be non-null.
     */
    public static CloudAccount findCloudAccount(List<CloudAccount> accounts, String accountId, int storageType) {
        for (CloudAccount account : accounts) {
            if (account.accountId.equals(accountId) && account.storageType == storageType)
                return account;
        }
        return null;
    }

    /**
     * The share type is found by using automation.shareType as a ShareTypeName ordinal. In long
     * form, enabled options are appended in the fixed order media, restorable, zip: with addMedia
     * and shouldZip set, the title becomes "<title> (<media label>, <zip label>)".
     */
    public static String getShareTitle(Context context, Automation automation, boolean shortForm) {
        String title = context.getString(FeaturesLoader.getFeatures().getShareTypeAdapter().findShareType(ShareTypeName.values()[automation.shareType]).title);
        if (!shortForm) {
            List<String> options = new ArrayList<>();
            if (automation.addMedia)
                options.add(context.getString(StringIds.addMediaLabel));
            if (automation.isRestorable)
                options.add(context.getString(StringIds.restorableLabel));
            if (automation.shouldZip)
                options.add(context.getString(StringIds.zipLabel));
            if (options.size() > 0) {
                String addendum = TextUtils.join(", ", options);
                title += " (" + addendum + ")";
            }
        }
        return title;
    }

    public static String getScheduleSummary(Context context, Automation automation) {
        String[] repeatModes = context.getResources().getStringArray(ArrayIds.repeatModes);
        String text = "";
        // time is minutes since midnight, so 570 gives hours 9 and minutes 30. These are set on
        // today's date and formatted with the device's 12/24-hour time format.
        int hours = (int) ((float) automation.time / 60f);
        int minutes = automation.time % 60;
        Date time = new Date();
        time.setHours(hours);
        time.setMinutes(minutes);
        time.setSeconds(0);
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        String formattedTimeString = format.format(time);
        // With mode 0 or no days, the summary is just the mode name and the time.
        if (automation.days == null || automation.repeatMode == 0) {
            text = repeatModes[automation.repeatMode] + ", " + formattedTimeString;
        } else {
            String days = "";
            // A single weekly day is treated as a Calendar DAY_OF_WEEK value and shown as its
            // short day name.
            if (automation.repeatMode == 1 && automation.days.length == 1) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_WEEK, automation.days[0]);
                days = new SimpleDateFormat("EEE").format(cal.getTime());
            }
            // A single monthly day gets an English ordinal only under an English locale, e.g. 22
            // gives "22nd". Every other case falls back to the day-count string.
            if (automation.repeatMode == 2 && automation.days.length == 1 && Locale.getDefault().getLanguage().equals("en"))
                days = automation.days[0] + ORDINAL_SUFFIXES[automation.days[0]];
            if (days.length() == 0)
                days = context.getString(StringIds.daysCountFormat, automation.days.length);
            text = repeatModes[automation.repeatMode] + ", " + days + ", " + formattedTimeString;
        }
        return text;
    }

    /**
     * Lays icons out in two rows, filling columns from the right, after sorting the caller's array
     * in place. At density 1, with 3 ids, dimensions 48 and margin 4: sizePx is 48, iconSize 20,
     * cols 2, and the bitmap is 44 by 48. The two lowest ids fill the right column top and bottom,
     * and the third sits top-left. Returns null for an empty array.
     */
    public static Bitmap createCollage(Context context, int dimensions, int margin, Integer[] ids) {
        if (ids.length > 0) {
            Arrays.sort(ids);
            int cols = (int) Math.ceil((float) ids.length / 2.0f);
            int marginPx = (int) SmsShareUtils.dpToPx(margin, context);
            float sizePx = SmsShareUtils.dpToPx(dimensions, context);
            int iconSize = (int) (sizePx / 2.0f) - marginPx;
            int colIndex = cols - 1;
            int rowIndex = 0;
            Bitmap collage = Bitmap.createBitmap((int) (cols * iconSize + colIndex * marginPx), (int) sizePx, Bitmap.Config.ARGB_8888);
            Canvas temp = new Canvas(collage);
            Paint p = new Paint();
            p.setAntiAlias(true);
            for (int id : ids) {
                // Each id indexes CloudStorageSetup.titleIds to pick the drawable resource.
                Drawable d = ResourcesCompat.getDrawable(context.getResources(), CloudStorageSetup.titleIds[id], null);
                d.setBounds(0, 0, iconSize, iconSize);
                // save and restore undo each translation, so every cell is offset from the origin
                // by colIndex and rowIndex times iconSize plus margin.
                temp.save();
                temp.translate(colIndex * (iconSize + marginPx), rowIndex * (iconSize + marginPx));
                d.draw(temp);
                temp.restore();
                rowIndex++;
                if (rowIndex == 2) {
                    rowIndex = 0;
                    colIndex--;
                }
            }
            return collage;
        }
        return null;
    }

    /**
     * Joins the share-type title, the conversation label when non-empty, and the repeat-mode name
     * with ", ".
     */
    public static String getAutomationSummary(Context context, Automation automation) {
        String summary = context.getString(FeaturesLoader.getFeatures().getShareTypeAdapter().findShareType(ShareTypeName.values()[automation.shareType]).title);
        String contacts = getConversationNames(context, automation);
        if (!TextUtils.isEmpty(contacts))
            summary = summary + ", " + contacts;
        summary += ", " + context.getResources().getStringArray(ArrayIds.repeatModes)[automation.repeatMode];
        return summary;
    }

    /**
     * Counts automations in App.boxStore whose name equals the given one exactly.
     */
    public static boolean hasAutomationNamed(String name) {
        Box<Automation> automationBox = App.boxStore.boxFor(Automation.class);
        Query<Automation> query = automationBox.query(Automation_.nameProperty.equal(name))
                .build();
        return query.count() > 0;
    }

    /**
     * Upsert keyed on root path and type: an existing record is updated, otherwise a new one is
     * inserted. Every stored field is overwritten, and credentials take the provider's
     * getDisplayName2 value.
     */
    public static void saveCloudAccount(BoxStore boxStore, CloudProvider currentCloudProvider) {
        Box<CloudAccount> accountBox = boxStore.boxFor(CloudAccount.class);
        Query<CloudAccount> query = accountBox.query(CloudAccount_.accountId.equal(currentCloudProvider.getRootPath())
                .and(CloudAccount_.storageType.equal(currentCloudProvider.getType())))
                .build();
        CloudAccount account = query.findFirst();
        if (account == null) {
            account = new CloudAccount();
        }
        account.storageType = currentCloudProvider.getType();
        account.accountId = currentCloudProvider.getRootPath();
        account.accountName = currentCloudProvider.getAccountName();
        account.credentials = currentCloudProvider.getDisplayName2();
        boxStore.boxFor(CloudAccount.class).put(account);
    }

    public static String getConversationNames(Context context, Automation automation) {
        // Null ids mean all conversations. Otherwise the loaded conversations are filtered by id,
        // keeping repository order; if nothing is loaded, the result is an empty array.
        if (automation.conversationIds == null) {
            return buildConversationLabel(context, automation, null);
        } else {
            List<ContactGroup> contactGroups = new ArrayList<>();
            List<ContactGroup> conversations = ConversationRepository.getInstance().getConversations();
            if (conversations != null) {
                for (ContactGroup contactGroup : conversations) {
                    if (SmsShareUtils.containsElement(automation.conversationIds, contactGroup.id))
                        contactGroups.add(contactGroup);
                }
            }
            ContactGroup[] cgArray = contactGroups.toArray(new ContactGroup[0]);
            return buildConversationLabel(context, automation, cgArray);
        }
    }

    /**
     * Null gives the all-conversations text. Empty gives "" when the repository has nothing
     * loaded, otherwise the no-conversations text. One contact gives its name. Two give "A,B",
     * unless the first name exceeds 15 characters. Three or more give the count text.
     */
    private static String buildConversationLabel(Context context, Automation automation, ContactGroup[] contacts) {
        if (contacts == null)
            return context.getString(StringIds.allConversations);
        if (contacts.length == 0) {
            if (ConversationRepository.getInstance().getConversations() == null || ConversationRepository.getInstance().getConversations().size() == 0)
                return "";
            return context.getString(StringIds.noConversations);
        }
        if (contacts.length == 1) {
            return contacts[0].getDisplayName(context);
        }
        if (contacts.length == 2) {
            String contact1 = contacts[0].getDisplayName(context);
            if (contact1.length() > 15)
                return context.getString(StringIds.conversationsCountFormat, contacts.length);
            return contact1 + "," + contacts[1].getDisplayName(context);
        } else {
            return context.getString(StringIds.conversationsCountFormat, contacts.length);
        }
    }

    /**
     * Ignores both arguments and returns the fixed name.
     */
    public static String getDefaultName(Context context, Automation automation) {
        return "My Backup";
    }

}
