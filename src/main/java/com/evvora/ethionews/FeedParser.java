/*
 * Walks the XML once with a pull parser and keeps at most one open entry. An item start tag opens
 * it, known child tags fill its fields, and the item end tag appends it to the result in document
 * order. Tags outside any item, such as the channel's own title, are skipped.
 */
package com.evvora.ethionews;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a podcast's RSS feed into one NewsEntry per item: its title, link, description, date and
 * the URLs of its enclosures.
 */
final class FeedParser {

    List<NewsEntry> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(in, null);
        List<NewsEntry> entries = new ArrayList<NewsEntry>();
        NewsEntry entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    // A second item start before the first one ends drops the unfinished first
                    // entry.
                    entry = new NewsEntry(this);
                } else if (entry != null) {
                    // Each enclosure adds its url attribute, so an item with two enclosures gets
                    // two URLs.
                    if ("enclosure".equals(name))
                        entry.items.add(parser.getAttributeValue(null, "url"));
                    else if ("title".equals(name))
                        entry.title = parser.nextText();
                    else if ("link".equals(name))
                        entry.link = parser.nextText();
                    else if ("description".equals(name))
                        entry.description = parser.nextText();
                    else if ("pubDate".equals(name))
                        entry.date = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && entry != null) {
                // Clearing the entry keeps tags between items from writing into the finished one.
                entries.add(entry);
                entry = null;
            }
        }
        return entries;
    }
}
