package com.jalmelio.sdk.statistics;

/**
 * One row of the statistics table: an event's proto bytes kept under a type (0 cache, 1 offline,
 * 2 delay).
 */
public class EventRecord {

    private final int id;
    private int type;
    private final byte[] content;

    /**
     * @param id the row id, 0 for a record not yet kept
     */
    public EventRecord(int id, int type, byte[] content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    /**
     * The row id.
     */
    public int getId() {
        return id;
    }

    /**
     * The type of the row.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The time from which the row may be reported: the rows this SDK keeps are due at once, the delay
     * of the delayed ones is the night polling's.
     */
    public long getTime() {
        return 0;
    }

    public byte[] getData() {
        return content;
    }
}
