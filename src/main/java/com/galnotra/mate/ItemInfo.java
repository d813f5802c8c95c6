/*
 * Holds four text values (title, subtitle, note and link) behind plain getters and setters. The
 * fields are package-private, so code in this package can also read or write them directly.
 */
package com.galnotra.mate;

public class ItemInfo {

    String title;
    String subtitle;
    String note;
    String link;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
