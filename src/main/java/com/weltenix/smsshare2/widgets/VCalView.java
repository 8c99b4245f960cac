/*
 * Lists the events, to-dos and journals of an iCalendar as stacked item views.
 * VCalNode.fromCalendar turns each component into plain strings for summary, start date-time and
 * description, using the date and time formats from preferences. setVCal then inflates one item
 * per node, choosing an icon by type. Text sizes are scaled by the preferred text size relative to
 * each view's original size.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.DrawableRes;
import app.ids.IdRes;
import app.ids.LayoutRes;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.component.VJournal;
import biweekly.component.VTodo;
import biweekly.property.DateStart;
import biweekly.property.Description;
import biweekly.property.DurationProperty;
import biweekly.property.Summary;

import com.weltenix.smsshare2.util.ICalAccessors;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VCalView extends LinearLayout {

    public static enum vCalNodeType {
        EVENT, TODO, JOURNAL
    }

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    public static class VCalNode {
        public final vCalNodeType type;
        public final String summary;
        public final String dateTime;
        public final String description;

        /**
         * Any null part leaves its field null. The date-time is the start formatted with the
         * preferred date pattern, a space, and either "HH:mm" or "h:mm a" depending on the 24-hour
         * preference.
         */
        private VCalNode(vCalNodeType type, Summary summary, List<Description> description,
                         DateStart start, DurationProperty duration) {

            PreferencesHelper preferences = PreferencesHelper.getInstance();
            DateFormat dateFormat = new SimpleDateFormat(preferences.dateFormat);
            DateFormat timeFormat = new SimpleDateFormat(preferences.use24Format ? "HH:mm": "h:mm a");


            this.type = type;
            if (summary != null) {
                this.summary = summary.getValue();
            } else {
                this.summary = null;
            }
            if (start != null) {
                Date date = new Date(start.getValue().getTime());
                this.dateTime = dateFormat.format(date) + " " + timeFormat.format(date);
            } else {
                this.dateTime = null;
            }
            // Null entries are skipped and the rest are joined with a blank line. A list holding
            // only null therefore yields "" rather than null.
            if (description != null && !description.isEmpty()) {
                List<String> descriptionStrings = new ArrayList<>(description.size());
                for (Description item : description) {
                    if (item != null) descriptionStrings.add(item.getValue());
                }
                this.description = TextUtils.join("\n\n", descriptionStrings);
            } else {
                this.description = null;
            }
        }

        /**
         * Events come first, then to-dos, then journals, each in calendar order. Events and to-dos
         * wrap their single description in a list; journals pass their full description list.
         */
        public static List<VCalNode> fromCalendar(ICalendar cal) {
            List<VCalNode> nodes = new ArrayList<>();


            for (VEvent vEvent : cal.getEvents()) {
                List<Description> descriptions = new ArrayList<>();
                descriptions.add(ICalAccessors.eventDescription(vEvent));

                VCalNode node = new VCalNode(
                        vCalNodeType.EVENT,
                        ICalAccessors.eventSummary(vEvent),
                        descriptions, ICalAccessors.eventDateStart(vEvent),
                        ICalAccessors.eventDuration(vEvent)
                );

                nodes.add(node);
            }

            for (VTodo vTodo : cal.getTodos()) {
                List<Description> descriptions = new ArrayList<>();
                descriptions.add(ICalAccessors.todoDescription(vTodo));

                VCalNode node = new VCalNode(
                        vCalNodeType.TODO,
                        ICalAccessors.todoSummary(vTodo),
                        descriptions,
                        ICalAccessors.todoDateStart(vTodo),
                        ICalAccessors.todoDuration(vTodo)
                );

                nodes.add(node);
            }

            for (VJournal vJournal: cal.getJournals()) {

                VCalNode node = new VCalNode(
                        vCalNodeType.JOURNAL,
                        ICalAccessors.journalSummary(vJournal),
                        vJournal.getDescriptions(),
                        ICalAccessors.journalDateStart(vJournal),
                        null
                );
                nodes.add(node);
            }

            return nodes;
        }
    }

    /**
     * Original text size per view, so scaling always starts from the first size seen and repeated
     * calls don't compound.
     */
    private HashMap<View, Float> textSizeCache = new HashMap<>();

    public VCalView(Context context) {
        super(context);
        init(context);
    }

    private void addNode(VCalNode node) {
        View nodeView = View.inflate(getContext(), LayoutRes.item_vcal_node, null);

        TextView tvSummary = nodeView.findViewById(IdRes.summary);
        TextView tvDateTime = nodeView.findViewById(IdRes.datetime);
        TextView tvDescription = nodeView.findViewById(IdRes.description);
        ImageView imgNodeType = nodeView.findViewById(IdRes.typeImage);

        switch (node.type) {
            case JOURNAL:
                imgNodeType.setImageResource(DrawableRes.ic_journal);
                break;
            case TODO:
                imgNodeType.setImageResource(DrawableRes.ic_checklist);
                break;
            default:
                imgNodeType.setImageResource(DrawableRes.ic_event);
        }

        tvSummary.setText(node.summary);
        applyTextScale(tvSummary);

        tvDateTime.setText(node.dateTime);
        applyTextScale(tvDateTime);

        tvDescription.setText(node.description);
        applyTextScale(tvDescription);

        addView(nodeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        PreferencesHelper preferences = PreferencesHelper.getInstance();
        dateFormat = new SimpleDateFormat(preferences.dateFormat);
        timeFormat = new SimpleDateFormat(preferences.use24Format ? "HH:mm": "h:mm a");
    }

    private void applyTextScale(TextView textView) {
        Float property = textSizeCache.get(textView);
        if (property == null) {
            property = textView.getTextSize();
            textSizeCache.put(textView, property);
        }

        // textSize is a percentage. For example, 150 turns a cached 20 px into 30 px, set in
        // pixels to bypass a second density scaling.
        float scaleFactor = PreferencesHelper.getInstance().textSize / 100f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, property*scaleFactor);
    }

    /**
     * Each call appends the calendar's nodes after the children already present.
     */
    public void setVCal(ICalendar comps) {

        List<VCalNode> vCalNodes = VCalNode.fromCalendar(comps);

        for (VCalNode node : vCalNodes) {
            addNode(node);
        }
    }
}
