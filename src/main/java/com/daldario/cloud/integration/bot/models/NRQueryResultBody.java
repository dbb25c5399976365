/*
 * Splits a text on the first start tag and first end tag of its extra data. For
 * "a<nanorepextradata>x</nanorepextradata>b", extraData becomes "x" and body becomes "ab". Without
 * both tags the text is kept whole as body, and extraData stays null.
 */
package com.daldario.cloud.integration.bot.models;

@Deprecated
public class NRQueryResultBody {

    private final String startTag = "<nanorepextradata>";
    private final String endTag = "</nanorepextradata>";
    private String body;
    private String extraData;

    public NRQueryResultBody(String body) {
        int extraDataStart = body.indexOf(startTag);
        int extraDataEnd = body.indexOf(endTag);
        if (extraDataStart != -1 && extraDataEnd != -1) {
            this.extraData = body.substring(extraDataStart + startTag.length(), extraDataEnd);
            String bodyBegin = body.substring(0, extraDataStart);
            String bodyEnd = body.substring(extraDataEnd + endTag.length());
            this.body = bodyBegin + bodyEnd;
        } else {
            this.body = body;
        }
    }

    public String getBody() {
        return body;
    }

    public String getExtraData() {
        return extraData;
    }
}
