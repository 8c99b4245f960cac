/*
 * Turns a name pattern holding brace tokens such as {Messages Count} into a concrete file or
 * folder name, and lists the tokens each pattern category offers for autocomplete. Each of the
 * three build methods reads a pattern, either from the shared preferences or from an automation
 * destination, and replaces the tokens it knows one by one. It then deletes every leftover {...}
 * group, trims, and falls back to SMSBackup when the pattern is null or the result is empty.
 * getPlaceholders must use the same token spellings as the build methods, or a chosen token is
 * stripped instead of filled.
 */
package app.ui.autocomplete;

import android.content.Context;
import android.text.TextUtils;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import app.conversations.ConversationRepository;
import app.ids.IdGroupThree;

import java.util.Date;
import java.util.List;

public class FileNameBuilder {
    /**
     * Fills the pattern stored for the given category with backup time, owner title, group name,
     * recipient details, counts and the span of message dates. Example: the pattern {Group Name}
     * {Messages Count} {Foo}, with group name Family and 12 messages, becomes Family 12 {Foo}, and
     * the strip step then leaves Family 12.
     */
    public static String buildFileName(ContactGroup group, List<Message> messageList, ParametersCategory category) {
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        String fileNamePattern = preferences.filenames.get(category);
        AppLog.logInfo("getFileName " + category.name());
        if (fileNamePattern == null)
            return "SMSBackup";
        String fileName = fileNamePattern.replace("{Backup Date}", SmsShareUtils.formatLocalDate(new Date()))
                .replace("{Backup DateTime}", SmsShareUtils.formatDateTimeDefault(new Date()));
        fileName = replaceDatePlaceholders(fileName);
        // When the owner display name is empty, {My Title} is left in place and later removed by
        // the strip step, so it yields nothing rather than a blank label.
        if (!TextUtils.isEmpty(preferences.myDisplayName()))
            fileName = fileName.replace("{My Title}", preferences.myDisplayName());
        if (!TextUtils.isEmpty(group.autoName))
            fileName = fileName.replace("{Group Name}", group.autoName);
        if (group.contacts != null) {
            // Recipient title and number are filled only for exactly one contact; with zero or
            // several contacts those tokens survive until the strip step removes them, while
            // {Recipients Count} still gets the list size.
            if (group.contacts.size() == 1) {
                Contact2 contact = group.contacts.get(0);
                if (fileName.contains("{Recipient Title}") && !TextUtils.isEmpty(contact.getDefaultLabel()))
                    fileName = fileName.replace("{Recipient Title}", contact.getDefaultLabel());
                if (!TextUtils.isEmpty(contact.getDisplayPhone()))
                    fileName = fileName.replace("{Recipient Number}", contact.getDisplayPhone());
            }
            fileName = fileName.replace("{Recipients Count}", ""+ group.contacts.size());
        }
        // A null message list leaves {Messages Count}, {Start Date} and {End Date} for the strip
        // step; an empty list sets the count to 0 and skips the date scan.
        if (messageList != null) {
            fileName = fileName.replace("{Messages Count}", "" + messageList.size());
            // The scan runs only when at least one date token is present, so patterns without them
            // cost no pass over the messages.
            if (!messageList.isEmpty() && (fileName.contains("{Start Date}") || fileName.contains("{End Date}"))) {
                // Min starts at Long.MAX_VALUE and max at 0 so the first message sets both; for
                // messages at times 5000 and 2000, fromDate ends at 2000 and toDate at 5000.
                long minMessageTime = Long.MAX_VALUE;
                long maxMessageTime = 0;
                for (Message message : messageList) {
                    minMessageTime = Math.min(message.date.getTime(), minMessageTime);
                    maxMessageTime = Math.max(message.date.getTime(), maxMessageTime);
                }
                Date fromDate = new Date(minMessageTime);
                Date toDate = new Date(maxMessageTime);
                fileName = fileName.replace("{Start Date}", SmsShareUtils.formatLocalDate(fromDate))
                        .replace("{End Date}", SmsShareUtils.formatLocalDate(toDate));
            }
        }
        // Removes every remaining {...} group, including unknown tokens and any brace pair that a
        // substituted value such as a display name itself contained; trim then drops spaces left
        // at the ends.
        fileName = fileName.replaceAll("\\{[^\\}]*\\}", "").trim();
        // A pattern made only of tokens whose values were all missing ends up empty here and falls
        // back to SMSBackup.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "SMSBackup";
        }
        return fileName;
    }

    /**
     * Names a folder from the FOLDER_MULTI pattern, filling the counts supplied by the caller
     * rather than computing them; recipient, group and message-date tokens are not handled here
     * and are stripped.
     */
    public static String buildFolderName(int messagesCount, int conversationsCount) {
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        String fileNamePattern = preferences.filenames.get(ParametersCategory.FOLDER_MULTI);
        if (fileNamePattern == null)
            return "SMSBackup";
        String fileName = fileNamePattern.replace("{Backup Date}", SmsShareUtils.formatLocalDate(new Date()))
                .replace("{Backup DateTime}", SmsShareUtils.formatDateTimeDefault(new Date()));
        fileName = replaceDatePlaceholders(fileName);
        if (!TextUtils.isEmpty(preferences.myDisplayName()))
            fileName = fileName.replace("{My Title}", preferences.myDisplayName());
        fileName = fileName.replace("{Messages Count}", "" + messagesCount);
        fileName = fileName.replace("{Conversations Count}", "" + conversationsCount);

        fileName = fileName.replaceAll("\\{[^\\}]*\\}", "").trim();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "SMSBackup";
        }
        return fileName;
    }

    /**
     * Builds a name from the destination's folderPath rather than from the preference patterns,
     * using the automation's own preferences for the owner title and the date-time format. It
     * recognises {Date} and {DateTime} instead of the {Backup ...} spellings, and any other token
     * is removed by the strip step.
     */
    public static String buildAutomationFileName(Context context, AutomationDestination destination, Automation automation) {
        PreferencesHelper preferences = automation.getPreferences(context);
        String folderPath = destination.folderPath;
        if (folderPath == null)
            return "SMSBackup";
        String fileName = folderPath.replace("{Date}",  FileUtils2.replaceIllegalChars(SmsShareUtils.formatLocalDate(new Date())))
                .replace("{DateTime}", FileUtils2.replaceIllegalChars(SmsShareUtils.formatDateAndTime(new Date(), preferences)));
        fileName = replaceDatePlaceholders(fileName);
        if (!TextUtils.isEmpty(preferences.myDisplayName()))
            fileName = fileName.replace("{My Title}", preferences.myDisplayName());
        fileName = fileName.replace("{Automation Name}", automation.name);
        // The count is computed only when the token is present, which keeps the repository call
        // off the path otherwise. It uses the automation's selected conversation ids when set,
        // else the size of the full conversation list; for three selected ids the token becomes 3.
        if (fileName.contains("{Conversations Count}")) {
            fileName = fileName.replace("{Conversations Count}",
                    automation.conversationIds != null ? "" + automation.conversationIds.length : "" + ConversationRepository.getInstance().getConversations().size());
        }
        fileName = fileName.replaceAll("\\{[^\\}]*\\}", "").trim();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "SMSBackup";
        }
        return fileName;
    }

    /**
     * Replaces tokens with the current date formatted as dd, MM, MMM and yyyy; {Month} is not a
     * substring of {Month Name}, so replacing it first leaves {Month Name} intact.
     */
    private static String replaceDatePlaceholders( String fileName) {
        return fileName.replace("{Day}", SmsShareUtils.formatDate(new Date(), "dd"))
                .replace("{Month}", SmsShareUtils.formatDate(new Date(), "MM"))
                .replace("{Month Name}", SmsShareUtils.formatDate(new Date(), "MMM"))
                .replace("{Year}", SmsShareUtils.formatDate(new Date(), "yyyy"));
    }

    /**
     * Returns a new array of tokens with labels from string resources for the autocomplete popup.
     * CLOUD offers the {Date} and {DateTime} spellings that buildAutomationFileName reads, while
     * the other categories offer {Backup Date} and {Backup DateTime}. Any category not listed
     * falls to the default set, the only one with recipient title and number.
     */
    public static Placeholder[] getPlaceholders(Context context, ParametersCategory category) {
        switch (category) {
            case CLOUD:
                return new Placeholder[]{
                        new Placeholder(context, "{Automation Name}", IdGroupThree.paramAutomationName),
                        new Placeholder(context, "{Date}", IdGroupThree.paramDate),
                        new Placeholder(context, "{DateTime}", IdGroupThree.paramDateTime),
                        new Placeholder(context, "{My Title}", IdGroupThree.paramMyTitle),
                        new Placeholder(context, "{Conversations Count}", IdGroupThree.paramConversationsCount),
                        new Placeholder(context, "{Messages Count}", IdGroupThree.paramMessagesCount),
                        new Placeholder(context, "{Day}", IdGroupThree.paramDay),
                        new Placeholder(context, "{Month}", IdGroupThree.paramMonth),
                        new Placeholder(context, "{Month Name}", IdGroupThree.paramMonthName),
                        new Placeholder(context, "{Year}", IdGroupThree.paramYear)
                };
            case GROUP:
                return new Placeholder[]{
                        new Placeholder(context, "{Backup Date}", IdGroupThree.paramDate),
                        new Placeholder(context, "{Backup DateTime}", IdGroupThree.paramDateTime),
                        new Placeholder(context, "{Recipients Count}", IdGroupThree.paramRecipientsCount),
                        new Placeholder(context, "{Messages Count}", IdGroupThree.paramMessagesCount),
                        new Placeholder(context, "{Start Date}", IdGroupThree.paramStartDate),
                        new Placeholder(context, "{End Date}", IdGroupThree.paramEndDate),
                        new Placeholder(context, "{Day}", IdGroupThree.paramDay),
                        new Placeholder(context, "{Month}", IdGroupThree.paramMonth),
                        new Placeholder(context, "{Month Name}", IdGroupThree.paramMonthName),
                        new Placeholder(context, "{Year}", IdGroupThree.paramYear)
                };
            // Same entries as GROUP with {Group Name} added first.
            case GROUP_WITH_NAME:
                return new Placeholder[]{
                        new Placeholder(context, "{Group Name}", IdGroupThree.paramGroupName),
                        new Placeholder(context, "{Backup Date}", IdGroupThree.paramDate),
                        new Placeholder(context, "{Backup DateTime}", IdGroupThree.paramDateTime),
                        new Placeholder(context, "{Recipients Count}", IdGroupThree.paramRecipientsCount),
                        new Placeholder(context, "{Messages Count}", IdGroupThree.paramMessagesCount),
                        new Placeholder(context, "{Start Date}", IdGroupThree.paramStartDate),
                        new Placeholder(context, "{End Date}", IdGroupThree.paramEndDate),
                        new Placeholder(context, "{Day}", IdGroupThree.paramDay),
                        new Placeholder(context, "{Month}", IdGroupThree.paramMonth),
                        new Placeholder(context, "{Month Name}", IdGroupThree.paramMonthName),
                        new Placeholder(context, "{Year}", IdGroupThree.paramYear)
                };
            case FOLDER_MULTI:
                return new Placeholder[]{
                        new Placeholder(context, "{Backup Date}", IdGroupThree.paramDate),
                        new Placeholder(context, "{Backup DateTime}", IdGroupThree.paramDateTime),
                        new Placeholder(context, "{My Title}", IdGroupThree.paramMyTitle),
                        new Placeholder(context, "{Conversations Count}", IdGroupThree.paramConversationsCount),
                        new Placeholder(context, "{Messages Count}", IdGroupThree.paramMessagesCount),
                        new Placeholder(context, "{Day}", IdGroupThree.paramDay),
                        new Placeholder(context, "{Month}", IdGroupThree.paramMonth),
                        new Placeholder(context, "{Month Name}", IdGroupThree.paramMonthName),
                        new Placeholder(context, "{Year}", IdGroupThree.paramYear)
                };
            default:
                return new Placeholder[]{
                    new Placeholder(context, "{Backup Date}", IdGroupThree.paramDate),
                    new Placeholder(context, "{Backup DateTime}", IdGroupThree.paramDateTime),
                    new Placeholder(context, "{My Title}", IdGroupThree.paramMyTitle),
                    new Placeholder(context, "{Recipient Title}", IdGroupThree.paramRecipientTitle),
                    new Placeholder(context, "{Recipient Number}", IdGroupThree.paramRecipientNumber),
                    new Placeholder(context, "{Messages Count}", IdGroupThree.paramMessagesCount),
                    new Placeholder(context, "{Start Date}", IdGroupThree.paramStartDate),
                    new Placeholder(context, "{End Date}", IdGroupThree.paramEndDate),
                    new Placeholder(context, "{Day}", IdGroupThree.paramDay),
                    new Placeholder(context, "{Month}", IdGroupThree.paramMonth),
                    new Placeholder(context, "{Month Name}", IdGroupThree.paramMonthName),
                    new Placeholder(context, "{Year}", IdGroupThree.paramYear)
                };
        }

    }
}
