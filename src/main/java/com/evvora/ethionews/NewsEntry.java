/*
 * Holds one parsed feed entry; text fields start as empty strings and items as an empty list, so a
 * fresh entry has no nulls.
 */
package com.evvora.ethionews;

import java.util.ArrayList;
import java.util.List;

final class NewsEntry {

    final FeedParser owner;

    String title;

    String link;

    String description;

    String date;

    List<String> items;

    NewsEntry(FeedParser owner) {
        this.owner = owner;

        this.title = "";
        this.link = "";
        this.description = "";
        this.date = "";
        this.items = new ArrayList<String>();
    }
}
