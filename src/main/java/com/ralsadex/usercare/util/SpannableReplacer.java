/*
 * Replaces every occurrence of a plain character sequence in a SpannableStringBuilder and copies
 * spans along with the untouched stretches. The constructor fixes the source and its length.
 * replaceAll stores and null-checks the arguments, then performReplacement scans with
 * indexOfTarget and builds a new builder only when a match exists. replaceAll returns that
 * builder, or the source itself when there is none.
 */
package com.ralsadex.usercare.util;

import android.text.SpannableStringBuilder;

public class SpannableReplacer {
    private CharSequence target;
    private CharSequence replacement;
    /**
     * Taken once in the constructor and used as the end of the final copied stretch, so the source
     * must keep this length until replaceAll runs.
     */
    private int sourceLength = -1;
    /**
     * Reset to null at the start of each replacement. It is still null afterwards when nothing
     * matched or the target was empty.
     */
    private SpannableStringBuilder result = null;
    private SpannableStringBuilder source;

    public SpannableReplacer(SpannableStringBuilder builder){
        source=builder;
        sourceLength=builder.length();
    }

    public  SpannableStringBuilder replaceAll(CharSequence target_,
                                              CharSequence replacement_) {

        //配置参数
        storeTargetAndReplacement(target_, replacement_);
        performReplacement();
        // With no match the same source object is returned, so callers cannot assume they received
        // a copy.
        return result == null ? source : result;
    }


    /**
     * Stores <code>target</code> and <code>replacement</code>, rejecting null values.
     */
    private void storeTargetAndReplacement(CharSequence target, CharSequence replacement) {
        if (target == null) {
            throw new NullPointerException("target == null");
        }
        if (replacement == null) {
            throw new NullPointerException("replacement == null");
        }
        this.target = target;
        this.replacement = replacement;
    }

    /**
     * Replaces every occurrence of <code>target</code> with <code>replacement</code>.
     * On return, <code>result</code> contains the result string if any match was found.
     */
    private void performReplacement() {


        // indexOfTarget finds an empty target at the start position itself. Without this return
        // the scan would keep finding it at j and never advance.
        result = null;
        if (target.length() == 0) {
            return;
        }
        int j = 0; //start of substring not yet copied

        while (true) {
            int i = indexOfTarget(source,target, j);
            if (i == -1) {
                //不存在的情况
            } else {
                if (result == null) {
                    result = new SpannableStringBuilder();
                }
                // Copies the stretch from the previous match up to this one, spans included, then
                // the replacement. For example, source a-b-c with target - and replacement +
                // matches at 1 and 3, appending a+ and then b+; the tail c is added after the
                // loop, giving a+b+c.
                result.append(source, j, i);
                result.append(replacement);
                // Scanning resumes after the match, so matches never overlap. With aaa and target
                // aa, only the first two characters are replaced.
                j = i + target.length();
            }

            if (i == -1) {
                break;
            }
        }

        if (result != null) {
            result.append(source, j, this.sourceLength);
        }

    }



    /**
     * Searches like String.indexOf. A negative start is clamped to 0. A start at or past the end
     * gives the length for an empty target and -1 otherwise. Each position holding the target's
     * first character is then checked against the rest of the target.
     */
    public int indexOfTarget(SpannableStringBuilder spannableStringBuilder,
                             CharSequence target_, int start) {

        if (start >= spannableStringBuilder.length()) {
            return (target_.length() == 0) ? spannableStringBuilder.length() : -1;
        }
        if (start < 0) {
            start = 0;
        }

        if (target_.length() == 0) {
            return start;
        }

        char first = target_.charAt(0);
        // The last index at which the whole target still fits; for a length of 5 and a target
        // length of 2 that is 3.
        int max = (spannableStringBuilder.length() - target_.length());

        for (int i = start; i <= max; i++) {
            /* Look for first character. */
            if (spannableStringBuilder.charAt(i) != first) {
                while (++i <= max && spannableStringBuilder.charAt(i) != first) {
                    continue;
                }
            }

            /* Found first character, now look at the rest of the target */
            if (i <= max) {
                int j = i + 1;
                // end is one past the last character to compare, which is i plus the target
                // length.
                int end = j + target_.length() - 1;
                for (int k = 1; j < end && spannableStringBuilder.charAt(j) == target_.charAt(k); j++, k++) {
                    continue;
                }
                if (j == end) {
                    /* Found whole string. */
                    return i;
                }
            }
        }

        return -1;
    }
}
