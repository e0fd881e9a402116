package com.elnoren.reader.pdz.viewmodel;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.common.reader.core.model.CatalogInfo;
import app.common.reader.core.model.CatalogItem;

/**
 * The metadata XML the book parser answers for a pdz book: the title, one "pages" element per page
 * type (type, start, count) and one "catalog" element per catalog entry (title, level, type,
 * page).
 */
public class PdzMetadata {

    /** one range of pages of one type: start, start + 1, ..., start + count - 1 */
    public static class PageRange {
        public int type;
        public int start;
        public int count;
    }

    public String title;
    public final List<PageRange> pageRanges = new ArrayList<>();
    public final CatalogInfo catalog = new CatalogInfo();

    /**
     * The metadata read from the XML, or null when it holds no pages.
     */
    public static PdzMetadata parse(String xml) throws Exception {
        PdzMetadata metadata = new PdzMetadata();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("title".equals(name)) {
                    metadata.title = parser.nextText();
                } else if ("pages".equals(name)) {
                    PageRange range = new PageRange();
                    range.type = intAttr(parser, "type", 0);
                    range.start = intAttr(parser, "start", 1);
                    range.count = intAttr(parser, "count", 0);
                    if (range.count > 0) {
                        metadata.pageRanges.add(range);
                    }
                } else if ("catalog".equals(name)) {
                    metadata.catalog.add(new CatalogItem(parser.getAttributeValue(null, "title"),
                            intAttr(parser, "level", 0), intAttr(parser, "type", 6),
                            intAttr(parser, "page", 1)));
                }
            }
            event = parser.next();
        }
        return metadata.pageRanges.isEmpty() ? null : metadata;
    }

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
