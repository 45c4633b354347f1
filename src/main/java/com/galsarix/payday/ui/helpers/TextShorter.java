/*
 * Turns HTML into plain text and keeps at most the given number of space-separated words, adding
 * "..." when words were cut.
 */
package com.galsarix.payday.ui.helpers;

import android.text.Html;

public class TextShorter {
    public static String stripOfHtmlAndGetOnlyFewWords(String text, int numberOfWords){
        String trimmedTextHtml = Html.fromHtml(text).toString();
        // Splitting on single spaces means runs of spaces give empty words that still count: "a
        // b" with 2 gives "a".
        String[] words = trimmedTextHtml.split(" ");

        String trimmedText = "";
        int i = 0;
        for(i = 0; i<numberOfWords && i<words.length; i++){
            trimmedText +=
                    words[i]
                            .replace("\n", "")
                            .replace("\r", "")
                            +" ";
        }

        trimmedText = trimmedText.trim();
        // Here i stops at numberOfWords when words remain. "a b c" with 2 gives "a b...", and with
        // 0 any text gives "...".
        if(i < words.length)
            trimmedText += "...";

        return trimmedText;
    }

}
