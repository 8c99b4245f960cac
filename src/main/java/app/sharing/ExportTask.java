/*
 * Runs one export in the background: it counts the messages, loads the ones that are not
 * preloaded, adds link previews, hands each conversation to the sharer, tidies the output folder
 * and, for media exports, zips it. The overall progress bar is split into weighted phases (load,
 * link previews, export, zip), and each conversation gets a share in proportion to its message
 * count. progressBase holds the finished part. The fetch, parse, file and zip listeners add their
 * in-phase fraction and publish through the de-duplicating publish methods, which cache the last
 * label and values in the Exporter. Errors are returned rather than thrown, and onPostExecute
 * sends the result to the Exporter's callback.
 */
package app.sharing;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.FeaturesLoader;
import app.attachment.parser.LinkPreviewProvider;
import app.conversations.ConversationFetcher;
import app.document.DocumentFiles;
import app.res.Strings;

import com.weltenix.safhelper.SDException;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.NoMessagesException;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExportTask extends AsyncTask<Void, ShareProgressUpdateValues, Throwable> {
    final Exporter exporter;
    /**
     * Each conversation's fraction of all counted messages, indexed like exporter.conversations;
     * the fractions sum to 1 when any messages exist.
     */
    float[] weights;
    /**
     * Per-conversation message counts, taken from preloaded lists or from the fetcher; the
     * listeners divide by them.
     */
    int[] messageCounts;
    /**
     * Fraction of the whole bar, 0 to 1, covered by completed phases; listeners add their partial
     * share and scale by 1000.
     */
    float progressBase;
    /**
     * Heading naming the conversation being exported; it is shown above the phase text when there
     * are several conversations.
     */
    String statusLine;

    ExportTask(Exporter exporter) {
        this.exporter = exporter;
    }

    /**
     * Skips publishing when the label equals the cached one, so repeated calls from listeners do
     * not flood the UI thread.
     */
    final void publishStatus(String status) {
        if (status.equals(exporter.progressLabel))
            return;
        exporter.progressLabel = status;
        publishProgress(new ShareProgressUpdateValues(status));
    }

    /**
     * Publishes only when the label, value or max differs from the cached triple, then stores the
     * new triple in the Exporter.
     */
    final void publishCount(String label, int value, int max) {
        if (label.equals(exporter.progressLabel) && value == exporter.progressValue && max == exporter.progressMax)
            return;
        exporter.progressValue = value;
        exporter.progressLabel = label;
        exporter.progressMax = max;
        publishProgress(new ShareProgressUpdateValues(label, value, max));
    }

    /**
     * Only value2 and max2 are compared and cached; progressValue and progressMax are passed
     * through, so a change in them alone publishes nothing.
     */
    final void publishWeighted(String status, int progressValue, int progressMax, int value2, int max2) {
        if (status.equals(exporter.progressLabel) && value2 == exporter.progressValue && max2 == exporter.progressMax)
            return;
        exporter.progressValue = value2;
        exporter.progressLabel = status;
        exporter.progressMax = max2;
        publishProgress(new ShareProgressUpdateValues(status, value2, max2, progressValue, progressMax));
    }

    /**
     * Only the first status is compared, so a changed second line under the same heading is not
     * published.
     */
    final void publishStatusText(String status, String status2) {
        if (status.equals(exporter.progressLabel))
            return;
        exporter.progressLabel = status;
        publishProgress(new ShareProgressUpdateValues(status, status2));
    }

    /**
     * Same caching as publishWeighted; the overall pair travels along uncompared.
     */
    final void publishDetailed(String status, String status2, int progressValue, int progressMax, int value2, int max2) {
        if (status.equals(exporter.progressLabel) && value2 == exporter.progressValue && max2 == exporter.progressMax)
            return;
        exporter.progressValue = value2;
        exporter.progressLabel = status;
        exporter.progressMax = max2;
        publishProgress(new ShareProgressUpdateValues(status, status2, value2, max2, progressValue, progressMax));
    }

    //lets the progress listeners publish their own values
    final void publishValues(ShareProgressUpdateValues values) {
        publishProgress(values);
    }

    /**
     * Bypasses the cache and keeps the current label as the title while a phase with no measurable
     * progress runs.
     */
    private void publishIndeterminate(String status, boolean showGroups) {
        ShareProgressUpdateValues progress = new ShareProgressUpdateValues(exporter.progressLabel);
        progress.isIndeterminate = true;
        progress.status = status;
        progress.showTotal = showGroups;
        publishProgress(progress);
    }

    /**
     * Sends the "n/m" conversation counter, also bypassing the cache; when a heading is set it
     * goes with a blank second line.
     */
    private void publishProgressText(String text, boolean showGroups) {
        ShareProgressUpdateValues progress = new ShareProgressUpdateValues();
        progress.progressText = text;
        progress.showTotal = showGroups;
        if (!TextUtils.isEmpty(statusLine)) {
            progress.status = statusLine;
            progress.status2 = " ";
        }
        publishProgress(progress);
    }

    @Override
    protected Throwable doInBackground(Void... voids) {
        try {
            float loadWeight;
            float exportWeight;

            // Stored per-item timings serve as the relative sizes of the load and export phases.
            float _loadingTime = exporter.getLoadingTime();
            float _exportTime = exporter.getExportTime();
            // The zip phase takes a fixed 20 percent only when progress is measured and media are
            // exported; otherwise it takes none.
            float zipWeight = !exporter.indeterminate && exporter.exportsMedia ? 0.2f : 0;
            int groupsCompleted = 0;
            float linkWeight = 0f;
            int conversationCount;
            DocumentFile root;

            if (exporter.preferences.showLinkPreviews) {
                linkWeight = 0.2f;
            }

            // Example: loading 5, export 15, zipWeight 0.2 and linkWeight 0 give remainingWeight
            // 0.8, loadWeight 5/20*0.8=0.2 and exportWeight 15/20*0.8=0.6.
            float remainingWeight = 1f - zipWeight - linkWeight;
            loadWeight = _loadingTime / (_loadingTime + _exportTime) * remainingWeight;
            exportWeight = _exportTime / (_loadingTime + _exportTime) * remainingWeight;

            publishProgress(new ShareProgressUpdateValues(exporter.context.getString(Strings.preparing), true));

            // Both arrays are sized by the conversation list, including conversations that turn
            // out empty.
            weights = new float[exporter.conversations.size()];
            messageCounts = new int[exporter.conversations.size()];
            int totalMessages = 0;
            int totalConversations = 0;

            conversationCount = exporter.conversations.size();
            AppLog.logInfoForced("totalConversations=" + conversationCount, false);

            ConversationFetcher fetcher = FeaturesLoader.getFeatures().getFetcher(exporter.context);

            boolean textBased = exporter.sharer.isTextBased();

            // A single conversation gets the full weight directly; it counts as one conversation
            // only if it has messages.
            if (exporter.conversations.size() == 1) {
                weights[0] = 1f;
                ConversationAndMessages gr = exporter.conversations.get(0);
                if (gr.messages != null) {
                    messageCounts[0] = gr.messages.size();
                } else {
                    // Counting asks the fetcher only for conversations without a preloaded message
                    // list.
                    messageCounts[0] = fetcher.countMessages(gr.conversation.id, exporter.exportFilter);
                }
                AppLog.logInfoForced("mMessagesCount[0]=" + messageCounts[0], false);
                totalMessages = messageCounts[0];
                totalConversations = totalMessages > 0 ? 1 : 0;
            } else {
                int i = 0;
                for (ConversationAndMessages conv: exporter.conversations) {
                    // Returning null on cancel leaves onPostExecute to see the cancelled flag and
                    // delete output.
                    if (exporter.cancelled)
                        return null;
                    if (conv.messages != null) {
                        messageCounts[i] = conv.messages.size();
                    } else {
                        messageCounts[i] = fetcher.countMessages(conv.conversation.id, exporter.exportFilter);
                    }
                    if (messageCounts[i] > 0)
                        ++totalConversations;
                    totalMessages += messageCounts[i];
                    ++i;
                }
                for (i = 0; i < exporter.conversations.size(); i++) {
                    // Example: counts 30 and 10 give weights 0.75 and 0.25. A zero total yields
                    // non-numbers here, but the check below throws before they are used.
                    weights[i] = (float) messageCounts[i] / totalMessages;
                }
            }

            // onPostExecute maps this to onFinished rather than to an error.
            if (totalMessages == 0)
                throw new NoMessagesException();

            // Only conversations with at least one counted message are reported to the sharer.
            exporter.sharer.setConversationCount(totalConversations);

            // A non-cancellable sharer writes straight into the save directory and leaves
            // outputDir null, so the folder tidying below is skipped; otherwise a fresh uniquely
            // named folder is made and recorded.
            if (!exporter.sharer.isCancellable()) {
                root = Exporter.resolveSaveDirectory(exporter.context, exporter.preferences);
            } else {
                root = exporter.createExportDirectory(totalMessages, conversationCount);
                exporter.outputDir = root;
            }

            AppLog.logInfoForced("dir=" + root, false);

            progressBase = 0f;
            // groupsCompleted is the index into weights and messageCounts; it advances for every
            // conversation, including skipped ones, to stay aligned with the list.
            for (ConversationAndMessages dir: exporter.conversations) {
                if (exporter.cancelled)
                    return null;

                if (conversationCount > 1) {
                    // The counter is one-based, so the first conversation of three shows "1/3".
                    publishProgressText((groupsCompleted + 1) + "/" + conversationCount, conversationCount > 1);
                }
                String name = dir.conversation.getDisplayName(exporter.context);
                statusLine = exporter.context.getString(Strings.exporting_conversation, name);

                dir.conversation.refreshContacts();

                boolean used = false;
                int messagesCount = 0;
                List<Message> messages = dir.messages;
                Date d1 = new Date();
                // Messages not preloaded are fetched now with a load-phase listener; attachLinks
                // then adds a link attachment for each URL found in the message text.
                if (messages == null) {
                    used = true;
                    messages = fetcher.getMessages(
                            dir.conversation,
                            exporter.exportFilter,
                            new FetchProgressListener(this, textBased, groupsCompleted, loadWeight, conversationCount));
                    Exporter.attachLinks(exporter.context, messages);
                }
                messagesCount = messages.size();
                // Preloaded messages have no loading phase; their export takes that share.
                if (used)
                    progressBase += loadWeight * weights[groupsCompleted]; //finished loading

                // Sorting happens before numbering so that sequence numbers follow the chosen
                // direction.
                Collections.sort(messages, new DateComparator(this));

                if (exporter.preferences.enableMessageNumbering) {
                    // Numbering starts at 1 for each conversation.
                    int seq = 1;
                    for (Message m: messages)
                        m.seqNumber = seq++;
                }

                //empty conversations are skipped
                if (messagesCount <= 0) {
                    // Advancing the index here keeps it aligned with weights even for skipped
                    // conversations.
                    ++groupsCompleted;
                    continue;
                }

                //link previews
                if (exporter.preferences.showLinkPreviews) {
                    // Previews are fetched only when link previews are exported with media or when
                    // the sharer requires confirmation; the link share of the bar is still added
                    // below either way.
                    if ((exporter.preferences.exportLinkPreviews && exporter.preferences.shouldExportMedia) ||
                            exporter.sharer.isConfirmationRequired()) {

                        int outType = exporter.sharer.getOutputType();
                        PreferencesHelper pf = exporter.preferences;
                        // A one-element array lets every ParseProgress see the count this loop
                        // advances.
                        final int[] linkCounter = new int[] {0};

                        List<Attachment> links = new ArrayList<>();
                        Set<String> uris = new HashSet<>();
                        // Links are de-duplicated by URI string across the whole conversation, and
                        // attachments without a URI are ignored.
                        for (Message msg: messages) {
                            for (Attachment a: msg.getLinksAttachments()) {
                                if (a.uri != null && !uris.contains(a.uri.toString())) {
                                    uris.add(a.uri.toString());
                                    links.add(a);
                                }
                            }
                        }

                        final int linksTotal = links.size();
                        for (Attachment a: links) {
                            if (exporter.cancelled) {
                                return null;
                            }

                            // Only parsers that provide previews are asked. A failure is logged so
                            // that one bad link does not stop the export.
                            if (a.getParser() instanceof LinkPreviewProvider) {
                                try {
                                    ((LinkPreviewProvider)a.getParser()).showPreview(outType
                                            , pf.maxImageHeight, pf, new CancelCheck(this)
                                            , new ParseProgress(this, textBased, linkCounter, linksTotal, linkWeight, groupsCompleted, conversationCount));
                                } catch (Exception e) {
                                    AppLog.logException(e);
                                }
                            }

                            // The counter advances for every link, with or without a preview, so
                            // the "(n/m)" labels and fractions stay consistent.
                            ++linkCounter[0];
                        }
                    }
                    progressBase += linkWeight * weights[groupsCompleted];
                }

                // The measured span covers fetching, sorting and link previews; saveTimingStat
                // ignores conversations with fewer than 10 messages.
                exporter.saveTimingStat("loading_time", _loadingTime, d1.getTime(), messagesCount);

                Date d2 = new Date();

                // Preloaded messages skip the loading phase, so export takes the whole remaining
                // weight.
                float convExportWeight = used ? exportWeight : remainingWeight;

                // A fresh listener per conversation carries this conversation's index and export
                // share.
                exporter.sharer.setProgressListener(new FileProgressListener(this, textBased, convExportWeight, groupsCompleted, conversationCount));
                // Storing the list back lets the backup file name and the single-conversation
                // folder rename below see the loaded messages.
                dir.messages = messages;
                exporter.sharer.exportMessages(dir.conversation, messages, exporter.context, root);

                exporter.saveTimingStat("export_time_" + exporter.sharer.getClass().getName(), _exportTime, d2.getTime(), messagesCount);

                // Once a split-output sharer clears saveBackup, it stays cleared for later
                // conversations.
                exporter.saveBackup = !exporter.sharer.isSplitOutput() && exporter.saveBackup;

                if (exporter.saveBackup) {
                    DocumentFile file = Exporter.writeJsonFile(exporter.context, dir.conversation, messages, root, Exporter.buildFileName(exporter.context, dir.conversation, dir.messages, root, "smsbackup"), exporter.fullData);
                    exporter.extraFiles.add(file);
                }

                // After this step progressBase has grown by 1 - zipWeight times the conversation
                // weight in both the loaded and preloaded cases.
                progressBase += convExportWeight * weights[groupsCompleted];

                if (used) {
                    // Only messages fetched here are destroyed; preloaded lists are left
                    // untouched.
                    for (Message m: messages) {
                        m.destroy();
                    }
                }

                ++groupsCompleted;
            }

            publishIndeterminate(exporter.context.getString(Strings.finishing), conversationCount > 1);
            if (exporter.outputDir != null && exporter.outputDir.exists()) {
                DocumentFile[] children = exporter.outputDir.listFiles();
                // A folder holding a single item is flattened: the item moves into the parent,
                // renamed first when getUniqueName gives a different name, the folder is deleted,
                // and the sharer's file list is replaced with the moved item found under its new
                // name.
                if (children.length == 1) {
                    DocumentFile parent = exporter.outputDir.getParentFile();
                    String newName = DocumentFiles.getUniqueName(parent, children[0].getName());
                    if (!newName.equals(children[0].getName()))
                        children[0].renameTo(newName);
                    DocumentFiles.moveFile(exporter.context, children[0], parent);
                    exporter.outputDir.delete();
                    exporter.outputDir = null;
                    exporter.sharer.getFiles().clear();
                    DocumentFile f0 = parent.findFile(newName);
                    exporter.sharer.getFiles().add(f0);
                } else if (exporter.conversations.size() == 1) {
                    exporter.outputDir.renameTo(Exporter.buildFileName(exporter.context, exporter.conversations.get(0).conversation, exporter.conversations.get(0).messages, exporter.outputDir.getParentFile(), null));
                }
            }

            // Prunes empty directories from the sharer's list. deleteDirectory then removes only
            // directories that end up empty, so a folder holding files stays.
            exporter.removeEmptyDirs(exporter.sharer.getFiles());
            if (exporter.outputDir != null)
                exporter.deleteDirectory(exporter.outputDir);

            // Zipping also runs in indeterminate mode; there the zip listener shows raw
            // percentages because zipWeight is 0.
            if (exporter.exportsMedia) {
                publishIndeterminate(exporter.context.getString(Strings.compressing), conversationCount > 1);
                exporter.zipExport(new ZipProgressListener(this, zipWeight, conversationCount));
            }

            return null;
        } catch (OutOfMemoryError e) {
            return e;
        } catch (Exception e) {
            return e;
        } catch (Throwable e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable t) {
        // Cancellation is checked first, so a cancelled run always deletes its output and reports
        // onCanceled, whatever it returned.
        if (exporter.cancelled) {
            exporter.deleteFiles();

            if (exporter.callback != null)
                exporter.callback.onCanceled();
            return;
        }

        if (t == null) {
            AppLog.logInfoForced("prepare success", false);
            if (exporter.callback != null)
                exporter.callback.onTaskReady(exporter.sharer);

            exporter.scanMedia();

            return;
        } else if (t instanceof NoMessagesException) {
            if (exporter.callback != null)
                exporter.callback.onFinished();
            return;
        }

        // Out of memory goes to onExportError, save-location errors (SDException) go to
        // onPrepareError, and anything else goes to onError.
        AppLog.logException(t);
        if (exporter.callback != null) {
            if (t instanceof OutOfMemoryError)
                exporter.callback.onExportError(t);
            else if (t instanceof SDException)
                exporter.callback.onPrepareError(t);
            else
                exporter.callback.onError(t);
        }
    }

    @Override
    protected void onProgressUpdate(ShareProgressUpdateValues... values) {
        // Each publishProgress call in this class passes one value, so only the first is
        // forwarded.
        if (exporter.callback != null)
            exporter.callback.onProgressUpdate(values[0]);
        super.onProgressUpdate(values);
    }

    private int counter = 0;
}
