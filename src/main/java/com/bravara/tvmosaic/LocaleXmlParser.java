/*
 * Parses one language XML stream in a single pull-parser pass, filling the public fields as tags
 * arrive: the language tag gives name and code, and each string tag adds its id and text to
 * strings. Callers check valid before using the result.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads one language file:
 * &lt;language name="English" code="en"&gt;&lt;string id="IDS_..."&gt;text&lt;/string&gt;...&lt;/language&gt;
 */
public class LocaleXmlParser {

    private static final String TAG = "LocaleXmlParser";

    public boolean valid = false;
    public String name = null;
    public String code = null;
    public HashMap<String, String> strings = new HashMap<>();

    public LocaleXmlParser(InputStream stream, String path) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            // Only start tags are handled; nextText consumes a string element's text and end tag,
            // so the loop resumes after it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if ("language".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "name");
                    code = parser.getAttributeValue(null, "code");
                } else if ("string".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    String text = parser.nextText();
                    // A string without an id is skipped, and a repeated id keeps its later text.
                    if (id != null)
                        strings.put(id, text);
                }
            }
            valid = name != null && code != null;
        } catch (Exception ex) {
            Log.w(TAG, "Cannot read language file " + path, ex);
        }
    }
}
