/*
 * Pull-parses the XML one start tag at a time. The first rec_paper tag switches on a flag that
 * stays on to the end of the document, and the first read_ tag after it supplies the result. For
 * <rec_paper><read_sentence total_score="3.5"> the result holds 3.5, and later read_ tags are
 * ignored.
 */
package com.prisania.abcplugin.eval.impl.iflytek.xml;

import android.util.Xml;

import com.prisania.abcplugin.eval.impl.iflytek.result.Result;
import com.prisania.abcplugin.eval.utils.EvalLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads iFlytek's evaluation XML: the total_score of the read_* element under rec_paper.
 */
public class XmlResultParser {
    private static final String TAG = "XmlResultParser";

    /**
     * Null when the text does not parse or holds no scored paper.
     */
    public Result parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean inPaper = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("rec_paper".equals(name)) {
                    inPaper = true;
                } else if (inPaper && name.startsWith("read_")) {
                    String score = parser.getAttributeValue(null, "total_score");
                    // A matching tag without total_score ends the parse with null instead of
                    // looking further.
                    if (score == null) {
                        return null;
                    }
                    Result result = new Result();
                    // A non-numeric score throws NumberFormatException, caught below, so the
                    // method returns null.
                    result.total_score = Float.parseFloat(score);
                    return result;
                }
            }
        } catch (Exception e) {
            EvalLog.logD(TAG, "parse error: " + e.getMessage());
        }
        return null;
    }
}
