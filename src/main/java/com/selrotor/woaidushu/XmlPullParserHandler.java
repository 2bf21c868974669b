package com.selrotor.woaidushu;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a book's index, as the book site serves it:
 * <pre>
 * &lt;index&gt;
 *   &lt;chapter&gt;&lt;title&gt;第一章&lt;/title&gt;&lt;number&gt;0&lt;/number&gt;&lt;/chapter&gt;
 * &lt;/index&gt;
 * </pre>
 * Each chapter becomes a map with "title" and "number", the byte offset of its heading in the
 * text file.
 */
public class XmlPullParserHandler {

	/**
	 * A malformed or empty file ends the list where the error stands, so the caller, which only
	 * catches IOException, keeps the chapters read before it.
	 */
	public ArrayList<HashMap<String, String>> parse(InputStream is) throws IOException {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = null;
		String text = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					text = "";
					if (tag.equals("chapter")) {
						item = new HashMap<String, String>();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (eventType == XmlPullParser.END_TAG && item != null) {
					if (tag.equals("chapter")) {
						items.add(item);
						item = null;
					} else if (tag.equals("title") || tag.equals("number")) {
						item.put(tag, text.trim());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			is.close();
		}
		return items;
	}
}
