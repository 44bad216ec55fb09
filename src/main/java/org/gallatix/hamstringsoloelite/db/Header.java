package org.gallatix.hamstringsoloelite.db;

/**
 * A section header row shown between session rows. It is never stored. from and to are the
 * inclusive StartTime bounds of the header's day; both stay 0 for a header over all sessions.
 */
public class Header extends BaseDB {
    private String title;
    private long from;
    private long to;

    public Header(String title) {
        this.title = title;
    }

    public Header(String title, long from, long to) {
        this.title = title;
        this.from = from;
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
}
