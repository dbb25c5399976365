package com.daldario.cloud.integration.bot.utils;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class LinkedArticleHandler {

    public static final String LinkedArticle = "nanoreplinkid";

    private static String JavascriptTag = "javascript:void(0)";

    private static final String S_IFRAME = "<iframe";
    private static final String LT_IFRAME = "&lt;iframe";
    private static final String IFRAME_E = "/iframe>";
    private static final String IFRAME_GT = "/iframe&gt;";

    /**
     * The decoded copy is only used for parsing. Edits are applied to the original data, so the
     * returned string keeps its own escaping except where replacements were made.
     */
    public static String updateLinkedArticles(String data) {
        String result = String.copyValueOf(data.toCharArray())
                .replace("&lt;", "<")
                .replace("&gt;", ">");
        // Wrapping text that does not start with a tag in <p> gives the parser a leading element
        // instead of bare text.
        if (!result.startsWith("<")){
            result="<p>"+result+"</p>";
        }
        // &nbsp; is not one of XML's predefined entities, so it is stripped before parsing.
        result=result.replace("&nbsp;", "");
        // The source of the iframe being parsed, and how many iframes before it stay in data.
        Uri videoUri = null;
        int keptIframes = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // More than one attribute is required, because a linked article needs both
                        // an href and a link id.
                        if (parser.getName().equalsIgnoreCase("a") && parser.getAttributeCount() > 1) {
                            String href = parser.getAttributeValue(null, "href");
                            String linkId = getAttrIgnoreCase(parser, LinkedArticle);
                            //LinkedArticle url correction
                            if (href != null && linkId != null && href.equals(JavascriptTag) && linkId.matches("[0-9]+") && linkId.length() > 2) {//Is LinkedArticle
                                data = data.replaceFirst(Pattern.quote("\"" + href + "\""), LinkedArticle + "://" + linkId);
                            }
                        }
                        if (parser.getName().equalsIgnoreCase("iframe")) {
                            parser.getColumnNumber();
                            String src = getAttrIgnoreCase(parser, "src");
                            try {
                                // Each iframe has only its own source; the END_TAG branch reads it.
                                videoUri = src != null ? Uri.parse(src) : null;
                            } catch (NullPointerException e) {
                                Log.d("", "");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("iframe")
                                && videoUri != null
                                && "www.youtube.com".equals(videoUri.getHost())) {
                            String text ="<a href=" + videoUri.toString() + "><img src=\"http://img.youtube.com/vi/"
                                    + videoUri.getLastPathSegment() + "/0.jpg\"/></a><p></p>";

                            // The raw tag is looked up first and the escaped tag only if it is
                            // absent. The iframes kept so far are skipped, so the one found is the
                            // one ending here, and its end is looked up after its start.
                            String tag = data.contains(S_IFRAME) ? S_IFRAME : LT_IFRAME;
                            int start = data.indexOf(tag);
                            for (int i = 0; i < keptIframes && start > -1; i++) {
                                start = data.indexOf(tag, start + 1);
                            }

                            int end = data.indexOf(IFRAME_E, start);
                            if (end == -1) {
                                end = data.indexOf(IFRAME_GT, start);
                                if (end != -1) {
                                    end += IFRAME_GT.length();
                                }
                            } else {
                                end += IFRAME_E.length();
                            }
                            if (start > -1 && end > -1) {
                                // Only this iframe is swapped; an identical one later is swapped
                                // when it ends.
                                data = data.substring(0, start) + text + data.substring(end);
                            }
                        } else if (parser.getName().equalsIgnoreCase("iframe")) {
                            keptIframes++;
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // On a parse error the data edited up to that point is returned.
            e.printStackTrace();
        }


        return data;
    }

    /**
     * Returns the value of the first attribute whose name matches without regard to case, or null
     * if there is none.
     */
    private static String getAttrIgnoreCase(XmlPullParser parser, String attrName) {

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if (name.equalsIgnoreCase(attrName)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
