package com.jalmelio.sdk.statistics;

import com.jalmelio.sdk.statistics.pb.model.Event;
import com.jalmelio.sdk.statistics.storage.StatisticsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The events a strategy reports at once, with the rows that keep them in the database. A batch has the
 * type of its strategy: new events are kept under it and due rows of it are reloaded.
 */
public class EventBatch {

    private static final int TYPE_OFFLINE = 1;
    private static final int PAGE_SIZE = 50;

    private final int type;
    private final List<Event> events = new ArrayList<>();
    private List<EventRecord> records = new ArrayList<>();

    public EventBatch(int type, Event... events) {
        this.type = type;
        for (Event event : events) {
            this.events.add(event);
            this.records.add(new EventRecord(0, type, event.toBytes()));
        }
    }

    public List<Event> getEvents() {
        return events;
    }

    public int countRecords(int type) {
        return new StatisticsDao().countByType(type);
    }

    /**
     * Inserts the records, each under its type.
     */
    public void insertRecords() {
        new StatisticsDao().insertRecords(records);
    }

    /**
     * Writes the records' types to their rows.
     */
    public void updateTypes() {
        new StatisticsDao().updateTypes(records);
    }

    /**
     * Removes the rows of the reported records.
     */
    public void deleteRecords() {
        new StatisticsDao().deleteRecords(records);
    }

    /**
     * Gives the records the offline type, to be reported when the network returns.
     */
    public void markForOffline() {
        for (EventRecord record : records) {
            record.setType(TYPE_OFFLINE);
        }
    }

    /**
     * Loads the next due rows of the batch's type in place of its contents.
     *
     * @return false when there are none
     */
    public boolean reloadIfDue() {
        records = new StatisticsDao().queryDue(type, PAGE_SIZE);
        events.clear();
        for (EventRecord record : records) {
            events.add(new Event(record.getData()));
        }
        return !records.isEmpty();
    }
}
