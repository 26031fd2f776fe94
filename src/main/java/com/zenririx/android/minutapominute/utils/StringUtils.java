package com.zenririx.android.minutapominute.utils;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.TextView;

public class StringUtils {

    /**
     * True for a non-empty string of digits only, such as an id taken from a URL path.
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host of a URL ("www.example.com" for "https://www.example.com/a"), or null when the
     * text has none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Shows a text that may carry simple HTML (for example a bold e-mail address) in one colour,
     * the given one, over all of it, parts in bold or in links included. Line breaks of the text
     * stay, although HTML would fold them into spaces.
     */
    public static void showColoredText(TextView textView, String text, int color) {
        String html = text == null ? "" : text.replace("\n", "<br>");
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }
}
