/*
 * Orders messages by date for export, reading the sort direction from the exporter's preferences
 * on every comparison.
 */
package app.sharing;

import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.Comparator;

class DateComparator implements Comparator<Message> {
    final ExportTask task;

    DateComparator(ExportTask task) {
        this.task = task;
    }

    @Override
    public int compare(Message m1, Message m2) {
        // Direction 0 puts the newest message first; any other value puts the oldest first.
        if (task.exporter.preferences.sortDirection == 0)
            return m2.date.compareTo(m1.date);
        else
            return m1.date.compareTo(m2.date);
    }
}
