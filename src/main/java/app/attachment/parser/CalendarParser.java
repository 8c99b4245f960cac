/*
 * Previews calendar attachments by parsing their content into biweekly ICalendar objects. These
 * are shown as stacked VCalView widgets, as a captured bitmap of those widgets, or as plain text
 * lines. Parsing happens lazily in loadCalendars on the first view or text request and is cached
 * in calendars, so setContext and setAttachment must come first. Calls that find no calendars
 * return null.
 */
package app.attachment.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.documentfile.provider.DocumentFile;

import biweekly.Biweekly;
import biweekly.ICalendar;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.VCalView;

import java.io.InputStream;
import java.util.List;

public class CalendarParser implements PreviewProvider{

    private Attachment attachment;
    private Context context;
    private List<ICalendar> calendars;

    /**
     * Only exact matches count, so the mime must already be lowercased and trimmed, as the factory
     * does.
     */
    public static boolean isCalendarType(String mime){
        return mime.equals("text/calendar") || mime.equals("text/x-vcalendar");
    }

    public static boolean isCalendarExtension(String ext){
        if(TextUtils.isEmpty(ext)) return false;

        switch (ext.toLowerCase()){
            case "ics":
            case "ical":
            case "icalendar":
            case "xcal":
            case "ifb":
                return true;
            default:
                return false;
        }

    }

    /**
     * Caches only a non-null result; when parsing yields null, the next call reads and parses the
     * stream again.
     */
    private void loadCalendars(){
        if(calendars == null){
            calendars = parseCalendars(context, attachment.uri);
        }
    }

    /**
     * Reads the whole stream into one string, then tries the plain-text iCalendar form, then the
     * JSON form, then the XML form. It moves on only while the previous attempt threw or returned
     * nothing. A read failure returns null; if every parser runs without finding calendars, the
     * result is an empty list or null.
     */
    private static List<ICalendar> parseCalendars(Context context, Uri uri){
        String request = null;
        List<ICalendar> list = null;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            request = SmsShareUtils.readStreamToString(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(request == null || TextUtils.isEmpty(request)) return null;

        try{
            list = Biweekly.parse(request).all();
        } catch (Exception e){
            e.printStackTrace();
        }

        if(list == null || list.isEmpty()) {
            try{
                list = Biweekly.parseJson(request).all();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if(list == null || list.isEmpty()) {
            try{
                list = Biweekly.parseXml(request).all();
            } catch (Exception e){
                e.printStackTrace();
            }
        }


        return list;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public Bitmap getThumbnail(int maxWidth, int maxHeight, int priority, boolean expanded, PreferencesHelper preferencesHelper) {
        View v = createCalendarView();
        if(v == null) return null;
        // Null when no calendars were found; otherwise the stacked view is captured at maxWidth.
        return BitmapUtils.captureView(v, maxWidth, priority);
    }

    @Override
    public String getHtmlPreview(int maxWidth, int maxHeight, int priority, boolean expanded, String cachePath, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public boolean canPreview(Attachment attachment) {
        return false;
    }

    @Override
    public View createView(boolean expanded, int maxWidth, int maxHeight, boolean forThumbnail, PreferencesHelper preferencesHelper, PreviewCallback callback) {
        // All arguments are ignored; this is the same view that getThumbnail captures.
        return createCalendarView();
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(int maxWidth, int maxHeight, boolean expanded, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public DocumentFile resolveDocumentFile(DocumentFile document, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public String getTextPreview() {

        loadCalendars();
        if(calendars == null) return null;

        StringBuilder sb = new StringBuilder();

        // Each node adds a summary line and a date-time line, plus a description line when it has
        // one, all ending in CRLF.
        for (ICalendar c : calendars) {
            List<VCalView.VCalNode> nodes = VCalView.VCalNode.fromCalendar(c);

            for(VCalView.VCalNode node : nodes){
                sb.append("\uD83D\uDCC6 " + node.summary + "\r\n");
                sb.append(node.dateTime + "\r\n");
                if(!TextUtils.isEmpty(node.description))
                    sb.append(node.description + "\r\n");
            }
        }

        String result = sb.toString();
        // An empty calendar list, or calendars with no nodes, build an empty string, which is
        // reported as null.
        if(TextUtils.isEmpty(result)) return null;
        return result;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public View createCalendarView(){
        loadCalendars();

        if(calendars == null || calendars.isEmpty())
            return null;

        // One VCalView per calendar, in parse order, stacked vertically.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        for (ICalendar c : calendars) {
            VCalView v = new VCalView(context);
            v.setVCal(c);
            container.addView(v);
        }

        return container;
    }
}
