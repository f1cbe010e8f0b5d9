/*
 * Parses the firmware XML with a pull parser in a single forward pass. Each firmware start tag
 * starts a new FirmwareInfo that is added to the list at once. The name, url, md5 and log tags
 * that follow then fill that same object in place.
 */
package com.brarero.fhp2.xml;

import android.util.Xml;

import com.brarero.fhp2.model.FirmwareInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads device_firmware.xml:
 * &lt;firmwares&gt;&lt;firmware&gt;&lt;name/&gt;&lt;url/&gt;&lt;md5/&gt;&lt;log/&gt;&lt;/firmware&gt;...&lt;/firmwares&gt;
 */
public class PullXMLReader {

    /**
     * @return the firmwares, or null when the file cannot be read
     */
    public static List<FirmwareInfo> readFirmwareXML(InputStream inputStream) {
        // Stays empty, not null, when the document holds no firmware tags.
        List<FirmwareInfo> list = new ArrayList<>();
        FirmwareInfo info = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter, because text is pulled by nextText inside the matching
                // case.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Tags with no case here, such as the firmwares root, are skipped.
                switch (parser.getName()) {
                    case "firmware":
                        info = new FirmwareInfo();
                        list.add(info);
                        break;
                    case "name":
                        // A child tag that comes before any firmware tag hits a null info and
                        // throws, and the catch below then returns null.
                        info.setName(parser.nextText());
                        break;
                    case "url":
                        info.setUrl(parser.nextText());
                        break;
                    case "md5":
                        info.setMd5(parser.nextText());
                        break;
                    case "log":
                        info.setLog(parser.nextText());
                        break;
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Entries already parsed are thrown away, so callers must treat null differently from
            // an empty list.
            return null;
        }
        return list;
    }
}
