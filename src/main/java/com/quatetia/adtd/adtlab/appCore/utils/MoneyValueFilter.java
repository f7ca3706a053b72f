package com.quatetia.adtd.adtlab.appCore.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts unsigned decimals with at most `digits` places after the point, 2 by default.
 */
public class MoneyValueFilter extends DigitsKeyListener {

    private int digits = 2;

    public MoneyValueFilter() {
        // false means no sign, true means a decimal point is allowed.
        super(false, true);
    }

    public void setDigits(int d) {
        digits = d;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // The base filter first strips disallowed characters, and its output replaces the typed
        // range.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        if(out != null) {
            source = out;
            start = 0;
            end = out.length();
        }
        int len = end - start;
        if(len == 0) return source;
        int dlen = dest.length();
        // Find the position of the decimal . or begin of numeric value
        for(int i = 0; i < dstart; i++) {
            // The point is left of the cursor, so check the fraction length. Typing one more digit
            // at the end of "1.23" gives 2 + 1 = 3 > 2, and "" rejects the edit.
            if(dest.charAt(i) == '.') {
                i++;
                return  dlen-i + len <= digits ? new SpannableStringBuilder(source, start, end) : "";
            }
        }
        // Find the position of the decimal . or the end of numeric value
        for(int i = start; i < end; i++) {
            // The typed text holds the point. Characters after it plus the existing text after
            // dend must fit in `digits`.
            if(source.charAt(i) == '.') {
                i++;
                return  dlen - dend + (end-i) <= digits ? new SpannableStringBuilder(source, start, end) : "";
            }
        }
        // reached the end of numeric value
        return new SpannableStringBuilder(source, start, end);
    }
}
