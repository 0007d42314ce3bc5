package com.evvora.ethionews;

import java.util.ArrayList;
import java.util.List;

final class NewsEntry {

    final FeedParser owner;

    String title;

    String link;

    String description;

    String date;

    List items;

    /**
     * Every text field starts as an empty string and items as an empty list, so a new entry has no
     * null fields.
     */
    private NewsEntry(FeedParser owner) {
        super();

        this.owner = owner;

        this.title = "";
        this.link = "";
        this.description = "";
        this.date = "";
        this.items = new ArrayList();
    }

    /**
     * The byte argument is ignored.
     */
    NewsEntry(FeedParser owner, byte unused) {
        this(owner);
    }
}
