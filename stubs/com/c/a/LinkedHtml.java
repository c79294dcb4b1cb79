// Stand-in for the text library's comment-to-HTML linker (obfuscated com.c.a.d), which no registry serves.
package com.c.a;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns plain comment text into HTML: special characters escaped, line breaks kept, web addresses as links. */
public class LinkedHtml {
    private static final Pattern WEB_ADDRESS = Pattern.compile("\\b(?:https?://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?)\\]'}]");

    public String toHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        Matcher matcher = WEB_ADDRESS.matcher(text);
        int start = 0;
        while (matcher.find()) {
            html.append(escape(text.substring(start, matcher.start())));
            String address = matcher.group();
            String href = address.startsWith("www.") ? "http://" + address : address;
            html.append("<a href=\"").append(escape(href)).append("\">").append(escape(address)).append("</a>");
            start = matcher.end();
        }
        html.append(escape(text.substring(start)));
        return html.toString();
    }

    private static String escape(String text) {
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
