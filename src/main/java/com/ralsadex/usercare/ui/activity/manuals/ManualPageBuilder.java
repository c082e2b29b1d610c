/*
 * Builds the styled body text for manual entries, plus pictures or a button for a few of them,
 * from an item string id and a group string id. Each build method appends localized strings to a
 * SpannableStringBuilder and formats in placeholder tags made of T_A_G plus a number. It then
 * finds those tags with indexOf and either covers one with an icon ImageSpan, or bolds the text
 * between a pair and deletes the pair. createItemView puts the text in a vertical layout, and
 * getItemText returns it with the spans dropped. The constructor must run first, because it sets
 * the drawable provider, version strings and image-loader settings that the builders and loaders
 * read.
 */
package com.ralsadex.usercare.ui.activity.manuals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.imageaware.ImageViewAware;
import com.ralsadex.common.imageloader.core.listener.SimpleImageLoadingListener;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.BitmapUtil;
import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.Downloader;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.DrawableProvider;
import com.ralsadex.usercare.util.DrawableProviderFactory;
import com.ralsadex.usercare.util.VersionStrings;

public class ManualPageBuilder {
    /**
     * Prefix of every placeholder tag, and also the log tag. With a number appended it becomes
     * "T-A-G1", which is six characters long, so a span over tags 1 to 9 ends at start +
     * T_A_G.length() + 1. Two-digit tags such as "T-A-G10" are seven characters, so their spans
     * end at + 2 instead.
     */
    private static final String T_A_G = "T-A-G";
    /**
     * Every string lookup, resource read, view creation and activity launch in the instance
     * methods goes through this context. The static helpers receive a context as a parameter
     * instead.
     */
    private Context context = null;
    /**
     * Source of per-device icon resource ids, home-screen image ids and model checks.
     * DrawableProviderFactory creates it in the constructor, and any builder that places a
     * provider icon or branches on a model reads it.
     */
    private DrawableProvider drawableProvider;
    /**
     * Gives the device-dependent string resource ids used by the screen-unlock and system-update
     * builders on the _android5 path.
     */
    private VersionStrings versionStrings;

    /**
     * Options for the ImageLoader path of loadImage. initDisplayOptions builds them once from the
     * constructor.
     */
    private DisplayImageOptions displayOptions;
    /**
     * When true, createItemView passes each picture's resource id, turned into a decimal string,
     * to loadImage. When false, it decodes the bitmap right away with BitmapUtil and sets it on
     * the view.
     */
    private boolean useUrlImages = true;
    /**
     * Chooses between the two loaders inside loadImage: BitmapLoader with imageConfig while true,
     * ImageLoader with displayOptions while false.
     */
    private boolean useBitmapLoader = true;
    /**
     * Filled by initImageConfig. Its downloader class is ResourceImageDownloader, which reads the
     * "url" string back as a resource id.
     */
    private ImageConfig imageConfig = null;

    /**
     * Only one group id is handled: six strings on separate lines, with a blank line before the
     * sixth. Any other id leaves the builder empty, and it is styled and returned empty.
     */
    private CharSequence buildGeneralOperationText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.general_operation_g1) {
            spb.append(context.getString(R.string.general_operation_g1_c1));
            spb.append("\n");
            spb.append(context.getString(R.string.general_operation_g1_c2));
            spb.append("\n");
            spb.append(context.getString(R.string.general_operation_g1_c3));
            spb.append("\n");
            spb.append(context.getString(R.string.general_operation_g1_c4));
            spb.append("\n");
            spb.append(context.getString(R.string.general_operation_g1_c5));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.general_operation_g1_c6));
        }

        // Runs after every append so the size and color spans reach the end of the text. Both
        // spans are exclusive at their ends, so text appended after this call would not receive
        // them.
        applyDefaultStyle(context, spb);
        
        return spb;
    }

    /**
     * Handles four home-screen groups. The _android5 variants are plain text. The older variants
     * put the settings icon, and for one group a hide icon, over format tags. The lint suppression
     * covers the String.format calls that feed tags into these resource patterns.
     */
    @SuppressLint("StringFormatMatches")
    private CharSequence buildHomeScreenText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.home_screen_g1) {
            spb.append(context.getString(R.string.home_screen_g1_c1));
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.home_screen_g2) {
            // This group's pictures are not built here; createItemView adds them under the text
            // for the same group id.
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.home_screen_g2_c1_android5));
                spb.append("\n");
                applyDefaultStyle(context, spb);
            } else {
                spb.append(context.getString(R.string.home_screen_g2_c1));
                spb.append("\n");
                // Styles the first line before the formatted line is added. Those spans stop at
                // the current end, so the second applyDefaultStyle at the end is what covers the
                // icon line.
                applyDefaultStyle(context, spb);
                // The resource is a format pattern whose single argument is the tag "T-A-G1". The
                // tag text marks where the settings icon is drawn.
                spb.append(String.format(context.getString(R.string.home_screen_g2_c2), T_A_G + 1));
                // Example: if the formatted text puts "T-A-G1" at index 42, start is 42 and end is
                // 42 + 5 + 1 = 48. That range is exactly the tag's six characters, which the
                // ImageSpan then draws over.
                int start = spb.toString().indexOf(T_A_G + 1);
                int end = start + T_A_G.length() + 1;
                // indexOf returns -1 when the translated pattern lacks the tag. This check decides
                // whether the icon span is set at all.
                if (isValidSpan(start, end)) {
                    // loadIconDrawable scales the icon to 32dp tall with its aspect ratio kept, so
                    // it fits within a line of text.
                    ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSettingsIcon()));
                    spb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spb.append("\n");
                applyDefaultStyle(context, spb);
            }
        } else if (groupStringId == R.string.home_screen_g3) {
            // Two tags go into one pattern: tag 1 gets the settings icon and tag 2 the hide icon.
            // Both are located before any span is set, and setting a span does not change the
            // text, so both indexes stay valid.
            spb.append(String.format(context.getString(R.string.home_screen_g3_c1), T_A_G + 1, T_A_G + 2));

            int s = spb.toString().indexOf(T_A_G + 1);
            int s1 = spb.toString().indexOf(T_A_G + 2);
            // The second argument is a dummy 0 here and in most single-tag checks in this class,
            // so only the tag position is tested. The span end comes from the tag length instead.
            if (isValidSpan(s, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSettingsIcon()));
                spb.setSpan(span, s, s + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isValidSpan(s1, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.ic_hide));
                spb.setSpan(span, s1, s1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            applyDefaultStyle(context, spb);

        } else if (groupStringId == R.string.home_screen_g4) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.home_screen_g4_c1_android5), T_A_G + 1));
                spb.append(context.getString(R.string.home_screen_g4_c2_android5));
                applyDefaultStyle(context, spb);
            } else {
                // Older-release wording: the settings icon is drawn over tag 1, then a space
                // rather than a newline joins the second sentence to the same paragraph.
                spb.append(String.format(context.getString(R.string.home_screen_g4_c1), T_A_G + 1));
                int g4 = spb.toString().indexOf(T_A_G + 1);
                if (isValidSpan(g4, 0)) {
                    ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSettingsIcon()));
                    spb.setSpan(span, g4, g4 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spb.append(" ");
                spb.append(context.getString(R.string.home_screen_g4_c2));
                applyDefaultStyle(context, spb);
            }
        }
        return spb;
    }

    /**
     * Builds one notification group with three lines: an intro, a quick-settings line that gets an
     * icon only on the older path, and a line with the status-bar icon.
     */
    private CharSequence buildNotificationPanelText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.notification_g1) {
            spb.append(context.getString(R.string.notification_g1_c1));
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                // String.format is called with no arguments, so the pattern only goes through
                // format-escape processing.
                spb.append(String.format(context.getString(R.string.notification_g1_c2_android5)));
            } else {
                spb.append(String.format(context.getString(R.string.notification_g1_c2), T_A_G + 1));
                int st = spb.toString().indexOf(T_A_G + 1);
                if (isValidSpan(st, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, R.drawable.ic_notify_quicksettings_normal));
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            spb.append("\n");
            // Tag 2 is used rather than tag 1 because a tag covered by an ImageSpan stays in the
            // text. On the older path "T-A-G1" is still present, and indexOf would find that
            // earlier copy again.
            spb.append(String.format(context.getString(R.string.notification_g1_c3), T_A_G + 2));
            int st = spb.toString().indexOf(T_A_G + 2);

            if (isValidSpan(st, 0)) {

                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getStatusBarIcon()));

                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A single styling pass over the finished text covers both branches and all three lines.
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * Tags 1 and 2 bracket a phrase that is emphasized at the end. The remaining lines, icons and
     * emphasis are added only when both tags are found; otherwise the result is the first
     * formatted line alone, with no spans.
     */
    private CharSequence buildQuickSettingText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.quick_setting_g1) {
            spb.append(String.format(context.getString(R.string.quick_setting_g1_c1), T_A_G + 1, T_A_G + 2));
            int s1 = spb.toString().indexOf(T_A_G + 1);
            int e1 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(s1, e1)) {
                spb.append("\n");
                if (SkillResources.isAndroid5OrLater()) {
                    spb.append(String.format(context.getString(R.string.quick_setting_g1_c2_android5)));
                } else {
                    // Tag 3 is used here because tags 1 and 2 are still in the text at this point;
                    // they are removed only at the end.
                    spb.append(String.format(context.getString(R.string.quick_setting_g1_c2), T_A_G + 3));
                    int st = spb.toString().indexOf(T_A_G + 3);
                    if (isValidSpan(st, 0)) {
                        ImageSpan span = new ImageSpan(
                                loadIconDrawable(context, R.drawable.ic_notify_quicksettings_normal));
                        spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.quick_setting_g1_c3), T_A_G + 4));
                int st = spb.toString().indexOf(T_A_G + 4);
                // The provider's quick-settings icon is drawn over tag 4 on both release paths.
                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getQuickSettingIcon()));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spb.append("\n");
                // applyHighlightStyle first gives the whole current text the default style, then
                // darkens and bolds s1..e1. At this point that range runs from the start of tag 1
                // to the start of tag 2.
                applyHighlightStyle(context, spb, s1, e1);
                // The closing tag is deleted before the opening one. Deleting tag 1 first would
                // shift tag 2 left by six characters and make e1 stale. SpannableStringBuilder
                // moves existing spans with each edit. Example: s1 = 10 and e1 = 30 leave the
                // emphasis on 10..24, the fourteen characters that were between the tags, and icon
                // spans after e1 move left by twelve.
                spb.replace(e1, e1 + T_A_G.length() + 1, "");
                spb.replace(s1, s1 + T_A_G.length() + 1, "");
            }
        }
        return spb;
    }

    /**
     * One group only. The _android5 path formats eight tags into a device-specific pattern from
     * versionStrings; applyNumberedTagStyle then bolds the text between tags 1-2, 3-4, 5-6 and 7-8
     * and deletes all eight.
     */
    private CharSequence buildScreenUnlockText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.screen_unlock_g1) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(versionStrings.getScreenUnlockTextId()), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                // Styles before the tags are removed. Deleting characters inside the styled range
                // shrinks the spans along with the text, so they still cover everything.
                applyDefaultStyle(context, spb);
                applyNumberedTagStyle(context, spb, 8);
            } else {
                spb.append(context.getString(R.string.screen_unlock_g1_c1));
                applyDefaultStyle(context, spb);
            }
        }
        return spb;
    }

    /**
     * Search group: an intro line, a line with the provider's search icon over tag 1, and closing
     * text that is one string on the _android5 path and two lines on the older path.
     */
    private CharSequence buildGoogleSearchText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.google_search_g1) {
            spb.append(context.getString(R.string.google_search_g1_c1));
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.google_search_g1_c2), T_A_G + 1));
            int st = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st, 0)) {

                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSearchIcon()));

                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.google_search_g1_c3_android5));

            } else {
                spb.append(context.getString(R.string.google_search_g1_c3));
                spb.append("\n");
                spb.append(context.getString(R.string.google_search_g1_c4));
            }
        }
        // Applied once at the end so the icon line and the closing lines are styled alike.
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * The g1 and g1_android5 ids build the same five lines, apart from the fourth string. g2 and
     * g3 use numbered bold tags on the newer path and a highlighted paragraph or bracketed phrase
     * on the older one.
     */
    private CharSequence buildGoogleAccountText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.google_account_g1) {
            spb.append(context.getString(R.string.google_account_g1_c1));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c2));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c3));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c4));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c5));
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.google_account_g1_android5) {
            spb.append(context.getString(R.string.google_account_g1_c1));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c2));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c3));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c4_android5));
            spb.append("\n");
            spb.append(context.getString(R.string.google_account_g1_c5));
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.google_account_g2) {
            applyDefaultStyle(context, spb);
            spb.append(context.getString(R.string.google_account_g2_c1));
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.google_account_g2_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                applyNumberedTagStyle(context, spb, 8);
            } else {
                // The position is taken before the append, so st..length covers exactly the new
                // paragraph, and only that paragraph gets the emphasis.
                int st = spb.toString().length();
                spb.append(context.getString(R.string.google_account_g2_c2));
                applyHighlightStyle(context, spb, st, spb.toString().length());
            }
        } else if (groupStringId == R.string.google_account_g3) {
            if (SkillResources.isAndroid5OrLater()) {
                applyDefaultStyle(context, spb);
                spb.append(context.getString(R.string.google_account_g3_c1));
                spb.append("\n");
                // Ten tags, giving five bold pairs. "T-A-G1" is also the start of "T-A-G10", so
                // indexOf for tag 1 returns whichever of the two appears first in the formatted
                // text.
                spb.append(String.format(context.getString(R.string.google_account_g3_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8, T_A_G + 9, T_A_G + 10));
                applyNumberedTagStyle(context, spb, 10);
                spb.append("\n\n");
                // s1 is taken after the blank line, so the bold range covers only the heading
                // string appended next.
                int s1 = spb.length();
                spb.append(context.getString(R.string.google_account_g3_c2_c1_android5));
                applyBoldStyle(context, spb, s1, spb.length());
                spb.append("\n\n");
                // Tag numbers start again at 1. The earlier applyNumberedTagStyle call has already
                // deleted every pair it found valid, so these new tags are what indexOf finds.
                spb.append(String.format(context.getString(R.string.google_account_g3_c2_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                applyNumberedTagStyle(context, spb, 8);
                if (drawableProvider.isModelA() || drawableProvider.isModelB() || drawableProvider.isModelG()) {
                    // On these three models the text from one character before the last '>' up to,
                    // but not including, the final character is cut. Example: length 60 with the
                    // last '>' at 50 removes 49..58, which keeps the '>' only if it was the last
                    // character.
                    int index = spb.toString().lastIndexOf(">");
                    int length = spb.toString().length();
                    spb.replace(index - 1, length - 1, "");
                }
                // The two sync lines are added only when DeviceUtils reports no sync support and
                // the model is not C, B or G. They reuse tags 3 and 4 because the numbered tags
                // above are already gone.
                if (!DeviceUtils.isSyncSupported() && !drawableProvider.isModelC()
                        && !drawableProvider.isModelB() && !drawableProvider.isModelG()) {
                    spb.append("\n");
                    spb.append(String.format(context.getString(R.string.google_account_g3_c3), T_A_G + 3));
                    int s2 = spb.toString().indexOf(T_A_G + 3);
                    if (isValidSpan(s2, 0)) {
                        ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSyncIcon1()));
                        spb.setSpan(span, s2, s2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spb.append("\n");
                    spb.append(String.format(context.getString(R.string.google_account_g3_c4), T_A_G + 4));
                    int s3 = spb.toString().indexOf(T_A_G + 4);
                    if (isValidSpan(s3, 0)) {
                        ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSyncIcon2()));
                        spb.setSpan(span, s3, s3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                spb.append(context.getString(R.string.google_account_g3_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.google_account_g3_c2), T_A_G + 1, T_A_G + 2));
                int s1 = spb.toString().indexOf(T_A_G + 1);
                int e1 = spb.toString().indexOf(T_A_G + 2);
                // These lines go at the end of the builder, after s1 and e1 were recorded, so both
                // positions stay valid for the highlight and the tag removal below.
                if (!DeviceUtils.isSyncSupported()) {
                    spb.append("\n");
                    spb.append(String.format(context.getString(R.string.google_account_g3_c3), T_A_G + 3));
                    int s2 = spb.toString().indexOf(T_A_G + 3);
                    if (isValidSpan(s2, 0)) {
                        // The older path uses fixed green and grey sync icons instead of the
                        // provider's icons.
                        ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.ic_sync_green_holo));
                        spb.setSpan(span, s2, s2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spb.append("\n");
                    spb.append(String.format(context.getString(R.string.google_account_g3_c4), T_A_G + 4));
                    int s3 = spb.toString().indexOf(T_A_G + 4);
                    if (isValidSpan(s3, 0)) {
                        ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.ic_sync_grey_holo));
                        spb.setSpan(span, s3, s3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Closing tag first, then opening tag, for the same index-shift reason as in the
                // quick-settings group. The highlight shrinks onto the phrase that was between
                // them.
                if (isValidSpan(s1, e1)) {
                    applyHighlightStyle(context, spb, s1, e1);
                    spb.replace(e1, e1 + T_A_G.length() + 1, "");
                    spb.replace(s1, s1 + T_A_G.length() + 1, "");
                }
            }
        }
        return spb;
    }

    /**
     * Three application groups. They mix bold numbered tags (_android5), a bold paragraph (older),
     * and provider icons over tags 7, 8 and 2, numbers chosen so they never collide with the bold
     * tags in the same builder.
     */
    private CharSequence buildApplicationsText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.applicatons_g1) {
            applyDefaultStyle(context, spb);
            spb.append(context.getString(R.string.applicatons_g1_c1));
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.applicatons_g1_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6));
                applyNumberedTagStyle(context, spb, 6);
            } else {
                // Position before and after the append, so the bold covers exactly this paragraph.
                int st = spb.toString().length();
                spb.append(context.getString(R.string.applicatons_g1_c2));
                int end = spb.toString().length();
                applyBoldStyle(context, spb, st, end);
            }
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.applicatons_g1_c3));
        } else if (groupStringId == R.string.applicatons_g2) {
            applyDefaultStyle(context, spb);
            if (SkillResources.isAndroid5OrLater()) {
                // Six tags give three bold pairs, which applyNumberedTagStyle removes before the
                // next line adds its own tags 1 to 6.
                spb.append(String.format(context.getString(R.string.applicatons_g2_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6));
                applyNumberedTagStyle(context, spb, 6);
            } else {
                // The older path puts the settings icon over tag 1. That tag stays in the text,
                // which is why the icon tags further down are numbered 7 and 8.
                spb.append(String.format(context.getString(R.string.applicatons_g2_c1), T_A_G + 1));
                int st = spb.toString().indexOf(T_A_G + 1);
                if (isValidSpan(st, 0)) {
                    ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSettingsIcon()));
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spb.append("\n");
                spb.append(context.getString(R.string.applicatons_g2_c2));
            }
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                // Arguments are in the order 1, 2, 7, 3, 4, 5, 6, 8. Tags 1 to 6 become three bold
                // pairs and are deleted. Tags 7 and 8 stay for the icons, whose positions are
                // looked up afterwards so they match the final text.
                spb.append(String.format(context.getString(R.string.applicatons_g2_c3_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 7, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 8));
                applyNumberedTagStyle(context, spb, 6);
            } else {
                // The older pattern takes only tags 7 and 8, so the one lookup below serves both
                // paths.
                spb.append(String.format(context.getString(R.string.applicatons_g2_c3), T_A_G + 7, T_A_G + 8));
            }
            int st1 = spb.toString().indexOf(T_A_G + 7);
            int st2 = spb.toString().indexOf(T_A_G + 8);
            if (isValidSpan(st1, 0)) {

                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getApplicationIcon1()));
                spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isValidSpan(st2, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getApplicationIcon2()));
                spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (groupStringId == R.string.applicatons_g3) {
            spb.append(context.getString(R.string.applicatons_g3_c1));
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.applicatons_g3_c2_android5), T_A_G + 1));
            } else {
                spb.append(String.format(context.getString(R.string.applicatons_g3_c2), T_A_G + 1));
            }
            int st = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st, 0)) {

                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getSettingsIcon()));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");

            spb.append(context.getString(R.string.applicatons_g3_c3));

            // The fourth line is left out for two specific project names checked through
            // SkillResources.isProject.
            if (!SkillResources.isProject(context, "PIXI3_3.5")
                    && !SkillResources.isProject(context, "Pixi3-4")) {
                spb.append("\n");
                if (SkillResources.isAndroid5OrLater()) {
                    spb.append(context.getString(R.string.applicatons_g3_c4_android5));
                } else {
                    spb.append(context.getString(R.string.applicatons_g3_c4));
                }
            }

            if (SkillResources.isAndroid5OrLater()) {
                spb.append("\n");
                // Tag 2 is used because tag 1, covered by the settings icon above, is still in the
                // text.
                spb.append(String.format(context.getString(R.string.applicatons_g3_c5_android5),
                        T_A_G + 2));
                int st1 = spb.toString().indexOf(T_A_G + 2);
                if (isValidSpan(st1, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getApplicationIcon3()));
                    spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            // One styling pass at the end covers every line of this group.
            applyDefaultStyle(context, spb);
        }
        return spb;
    }

    /**
     * Phone icons prefer the icon of the installed dialer or contacts package, scaled by
     * sizeDrawable. When DeviceUtils returns null, the provider's bundled resource covers the tag
     * instead.
     */
    private CharSequence buildPhoneCallText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.phone_call_g1) {
            spb.append(context.getString(R.string.phone_call_g1_c1));
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.phone_call_g1_c2), T_A_G + 1));
            int st = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st, 0)) {
                ImageSpan span;
                Drawable dialerIcon = DeviceUtils.getAppIcon(context, "com.android.dialer");
                if (dialerIcon != null) {
                    span = new ImageSpan(sizeDrawable(context, dialerIcon));
                } else {
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getDialerIcon()));
                }
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.phone_call_g1_c3), T_A_G + 2));
            // The same st variable is reused for tag 2, which is looked up in the whole text built
            // so far.
            st = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st, 0)) {
                ImageSpan span;
                Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                if (contactsIcon != null) {
                    span = new ImageSpan(sizeDrawable(context, contactsIcon));
                } else {
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                }
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(context.getString(R.string.phone_call_g1_c4));
            spb.append("\n");
            spb.append(context.getString(R.string.phone_call_g1_c5));
        } else if (groupStringId == R.string.phone_call_g2) {
            // One pattern with two tags: tag 1 gets the contacts icon and tag 2 the fixed
            // video-call icon. Both are located before any span is set.
            spb.append(String.format(context.getString(R.string.phone_call_g2_c1), T_A_G + 1, T_A_G + 2));
            int st = spb.toString().indexOf(T_A_G + 1);
            int st1 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st, 0)) {
                ImageSpan span;
                Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                if (contactsIcon != null) {
                    span = new ImageSpan(sizeDrawable(context, contactsIcon));
                } else {
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                }
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isValidSpan(st1, 0)) {

                ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.ic_dial_action_video_call));
                spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Styled once at the end, so the result is the same whichever group was built.
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * Contact groups combine bold numbered tags with icon tags. The icon tags are numbered above
     * the bold tags (9 to 12) or after them (4 and 5) so each number occurs once in the builder.
     */
    private CharSequence buildContactsText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.contacts_g1) {
            if (SkillResources.isAndroid5OrLater()) {
                applyDefaultStyle(context, spb);
                spb.append(context.getString(R.string.contacts_g1_c1));
                spb.append("\n");
                // Eleven arguments: tags 1 to 8 form four bold pairs, and tags 9, 10 and 11 mark
                // the contacts icon and two provider icons.
                spb.append(String.format(context.getString(R.string.contacts_g1_c3_android5),
                        T_A_G + 1, T_A_G + 2, T_A_G + 9, T_A_G + 3, T_A_G + 4, T_A_G + 10, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8, T_A_G + 11));
                // The numbered tags are removed before tags 9 to 11 are located, so those
                // positions already match the final text.
                applyNumberedTagStyle(context, spb, 8);
                int st1 = spb.toString().indexOf(T_A_G + 9);
                int st2 = spb.toString().indexOf(T_A_G + 10);
                int st3 = spb.toString().indexOf(T_A_G + 11);
                if (isValidSpan(st1, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isValidSpan(st2, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getContactsIcon1()));
                    // Tags 10 and 11 are seven characters long, hence + 2. Example: "T-A-G10"
                    // found at 80 is covered by 80..87.
                    spb.setSpan(span, st2, st2 + T_A_G.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (isValidSpan(st3, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getContactsIcon2()));
                    spb.setSpan(span, st3, st3 + T_A_G.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                spb.append(context.getString(R.string.contacts_g1_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.contacts_g1_c3),
                        T_A_G + 1, T_A_G + 2, T_A_G + 3));
                // The older pattern has three icon tags and no bold pairs. All three are found
                // before any span is set.
                int st1 = spb.toString().indexOf(T_A_G + 1);
                int st2 = spb.toString().indexOf(T_A_G + 2);
                int st3 = spb.toString().indexOf(T_A_G + 3);
                if (isValidSpan(st1, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isValidSpan(st2, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getContactsIcon1()));
                    spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isValidSpan(st3, 0)) {

                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getContactsIcon2()));
                    spb.setSpan(span, st3, st3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spb.append("\n");
                spb.append(context.getString(R.string.contacts_g1_c4));
                spb.append("\n");
                // Tags 4 and 5 are used because tags 1 to 3 are still in the text under their
                // icons.
                spb.append(String.format(context.getString(R.string.contacts_g1_c5), T_A_G + 4, T_A_G + 5));
                st1 = spb.toString().indexOf(T_A_G + 4);
                st2 = spb.toString().indexOf(T_A_G + 5);

                if (isValidSpan(st1, 0)) {
                    ImageSpan span;
                    Drawable dialerIcon = DeviceUtils.getAppIcon(context, "com.android.dialer");
                    if (dialerIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, dialerIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getDialerIcon()));
                    }
                    spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (isValidSpan(st2, 0)) {
                    ImageSpan span = new ImageSpan(
                            loadIconDrawable(context, drawableProvider.getContactsIcon2()));
                    spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                applyDefaultStyle(context, spb);
            }
        } else if (groupStringId == R.string.contacts_g4) {

            applyDefaultStyle(context, spb);
            // Twelve arguments: tags 1 to 10 give five bold pairs, and 11 and 12 mark the dialer
            // and contacts icons. Both icon tags have two digits, so their spans end at + 2.
            spb.append(String.format(context.getString(R.string.contacts_g4_c1_android5), T_A_G + 1, T_A_G + 2, T_A_G + 11,
                    T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8, T_A_G + 9, T_A_G + 10, T_A_G + 12));
            applyNumberedTagStyle(context, spb, 10);
            int st1 = spb.toString().indexOf(T_A_G + 11);
            int st2 = spb.toString().indexOf(T_A_G + 12);
            if (isValidSpan(st1, 0)) {
                ImageSpan span;
                Drawable dialerIcon = DeviceUtils.getAppIcon(context, "com.android.dialer");
                if (dialerIcon != null) {
                    span = new ImageSpan(sizeDrawable(context, dialerIcon));
                } else {
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getDialerIcon()));
                }

                spb.setSpan(span, st1, st1 + T_A_G.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isValidSpan(st2, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon2()));
                spb.setSpan(span, st2, st2 + T_A_G.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (groupStringId == R.string.contacts_g2) {
            if (SkillResources.isAndroid5OrLater()) {
                applyDefaultStyle(context, spb);
                spb.append(context.getString(R.string.contacts_g2_c1_android5));
                spb.append("\n");
                // Tag 9 is covered before applyNumberedTagStyle runs. This works because
                // SpannableStringBuilder moves a span left when text before it is deleted, so the
                // icon stays on its tag.
                spb.append(String.format(context.getString(R.string.contacts_g2_c2_android5), T_A_G + 1,
                        T_A_G + 2, T_A_G + 9, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                int st = spb.toString().indexOf(T_A_G + 9);

                if (isValidSpan(st, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                applyNumberedTagStyle(context, spb, 8);
            } else {
                spb.append(context.getString(R.string.contacts_g2_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.contacts_g2_c2), T_A_G + 1, T_A_G + 2,
                        T_A_G + 3));
                int st = spb.toString().indexOf(T_A_G + 1);
                int s = spb.toString().indexOf(T_A_G + 2);
                int s1 = spb.toString().indexOf(T_A_G + 3);

                if (isValidSpan(st, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Here the highlighted phrase is bracketed by tags 2 and 3, because tag 1 carries
                // the contacts icon. Tag 3 is deleted first so s stays valid.
                if (isValidSpan(s, s1)) {
                    applyHighlightStyle(context, spb, s, s1);
                    spb.replace(s1, s1 + T_A_G.length() + 1, "");
                    spb.replace(s, s + T_A_G.length() + 1, "");
                }

            }

        } else if (groupStringId == R.string.contacts_g3) {
            spb.append(context.getString(R.string.contacts_g3_c1));
            // s marks the end of the heading. On the older path the text from here to the end of
            // the formatted line is highlighted.
            int s = spb.toString().length();

            if (SkillResources.isAndroid5OrLater()) {
                applyDefaultStyle(context, spb);
                spb.append(String.format(context.getString(R.string.contacts_g3_c2_android5), T_A_G + 1,
                        T_A_G + 2, T_A_G + 9, T_A_G + 3, T_A_G + 4, T_A_G + 10, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                // A newline is inserted one character before tag 9, so the icon starts on its own
                // line. Example: tag 9 at 40 gives st = 39; after the insert the tag sits at 41,
                // so the span runs from st + 2 = 41 to st + 5 + 3 = 47, the six tag characters.
                int st = spb.toString().indexOf(T_A_G + 9) - 1;
                spb.insert(st, "\n");
                // Tag 10 is looked up after the insert, so its position already includes the extra
                // newline.
                int st2 = spb.toString().indexOf(T_A_G + 10);
                if (isValidSpan(st + 1, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st + 2, st + T_A_G.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isValidSpan(st2, 0)) {
                    ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.ic_launcher_edit));
                    spb.setSpan(span, st2, st2 + T_A_G.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Tags 1 to 8 are removed last, and the icon spans set above move with the deleted
                // text.
                applyNumberedTagStyle(context, spb, 8);
            } else {
                spb.append(String.format(context.getString(R.string.contacts_g3_c2), T_A_G + 1));
                int st = spb.toString().indexOf(T_A_G + 1);

                if (isValidSpan(st, 0)) {
                    ImageSpan span;
                    Drawable contactsIcon = DeviceUtils.getAppIcon(context, "com.android.contacts");
                    if (contactsIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, contactsIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getContactsIcon()));
                    }
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int s1 = spb.toString().length();
                applyHighlightStyle(context, spb, s, s1);
            }
            // The closing string follows a blank line on both paths.
            spb.append("\n");

            spb.append("\n");
            spb.append(context.getString(R.string.contacts_g3_c3));
        }
        return spb;
    }

    /**
     * One email group. On the _android5 path the arguments are in the order 1, 2, 5, 3, 4: tags 1
     * to 4 make two bold pairs, and tag 5, looked up after they are removed, gets the email app
     * icon.
     */
    private CharSequence buildEmailText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.email_g1) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.email_g1_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.email_g1_c2_android5),
                        T_A_G + 1, T_A_G + 2, T_A_G + 5, T_A_G + 3, T_A_G + 4));
                applyDefaultStyle(context, spb);
                applyNumberedTagStyle(context, spb, 4);
                int st = spb.toString().indexOf(T_A_G + 5);

                if (isValidSpan(st, 0)) {
                    ImageSpan span;
                    // Prefers the installed email package's icon and falls back to the provider's
                    // resource when DeviceUtils returns null.
                    Drawable emailIcon = DeviceUtils.getAppIcon(context, "com.android.email");
                    if (emailIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, emailIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getEmailIcon()));
                    }
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
            } else {
                spb.append(context.getString(R.string.email_g1_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.email_g1_c2), T_A_G + 1));
                int st = spb.toString().indexOf(T_A_G + 1);

                if (isValidSpan(st, 0)) {
                    ImageSpan span;
                    Drawable emailIcon = DeviceUtils.getAppIcon(context, "com.android.email");
                    if (emailIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, emailIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context, drawableProvider.getEmailIcon()));
                    }
                    spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spb.append("\n");
                spb.append(context.getString(R.string.email_g1_c3));
                // On the older path the styling comes after the closing line so it covers all
                // three lines.
                applyDefaultStyle(context, spb);
            }

        }

        return spb;
    }

    /**
     * Four camera and gallery groups. Icons come from an installed gallery activity or package
     * when available, otherwise from provider resources. The _android5 paths bold phrases
     * bracketed by tags.
     */
    private CharSequence buildCameraGalleryText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.camera_gallery_g1) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.camera_gallery_g1_c1_android5));
            } else {
                spb.append(context.getString(R.string.camera_gallery_g1_c1));
            }
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.camera_gallery_g2) {
            spb.append(String.format(context.getString(R.string.camera_gallery_g2_c1), T_A_G + 1));
            int st = spb.toString().indexOf(T_A_G + 1);

            if (isValidSpan(st, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context,
                        drawableProvider.getCameraGalleryIcon()));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.camera_gallery_g3) {
            applyDefaultStyle(context, spb);
            spb.append(String.format(context.getString(R.string.camera_gallery_g3_c1), T_A_G + 1));
            int s1 = spb.toString().indexOf(T_A_G + 1);

            if (isValidSpan(s1, 0)) {
                ImageSpan span;
                // Asks for the icon of one activity in the package rather than the package icon,
                // since an activity can declare its own icon.
                Drawable cameraIcon = DeviceUtils.getActivityIcon(context, "com.android.gallery3d",
                        "com.android.camera.CameraLauncher");
                if (cameraIcon != null) {
                    // ALIGN_BASELINE puts the icon's bottom on the text baseline instead of the
                    // ImageSpan default of the line's bottom.
                    span = new ImageSpan(sizeDrawable(context, cameraIcon), ImageSpan.ALIGN_BASELINE);
                } else {
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getGalleryIcon()),
                            ImageSpan.ALIGN_BASELINE);
                }
                spb.setSpan(span, s1, s1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (SkillResources.isAndroid5OrLater()) {
                // The newline is added to the pattern itself. Tags 3 and 4 bracket a bold phrase
                // and are deleted end-first; tag 2, for the camera icon, is located after both are
                // gone.
                spb.append(String.format("\n" + context.getString(R.string.camera_gallery_g3_c2_android5), 
                        T_A_G + 3, T_A_G + 4, T_A_G + 2));
                int s = spb.toString().indexOf(T_A_G + 3);
                int e = spb.toString().indexOf(T_A_G + 4);
                applyBoldStyle(context, spb, s, e);
                spb.replace(e, e + T_A_G.length() + 1, "");
                spb.replace(s, s + T_A_G.length() + 1, "");
            } else {
                spb.append(String.format(context.getString(R.string.camera_gallery_g3_c2), T_A_G + 2));
            }
            // One lookup serves both paths, because both patterns put the camera icon on tag 2.
            int st = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, drawableProvider.getCameraIcon()));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (groupStringId == R.string.camera_gallery_g4) {
            applyDefaultStyle(context, spb);
            if (SkillResources.isAndroid5OrLater()) {
                // Arguments in the order 3, 1, 2, 4. With num = 2 only tags 1 and 2 are a bold
                // pair; tags 3 and 4 stay to carry the gallery and camera icons.
                spb.append(String.format(context.getString(R.string.camera_gallery_g4_c1_android5), T_A_G + 3, T_A_G + 1, T_A_G + 2, T_A_G + 4));
                applyNumberedTagStyle(context, spb, 2);
                int s1 = spb.toString().indexOf(T_A_G + 3);
                int s2 = spb.toString().indexOf(T_A_G + 4);
                
                if (isValidSpan(s1, 0)) {
                    ImageSpan span;
                    Drawable cameraIcon = DeviceUtils.getActivityIcon(context, "com.android.gallery3d",
                            "com.android.camera.CameraLauncher");
                    if (cameraIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, cameraIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context,
                                drawableProvider.getGalleryIcon()));
                    }

                    spb.setSpan(span, s1, s1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                if (isValidSpan(s2, 0)) {
                    ImageSpan span;
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getCameraIcon()));
                    spb.setSpan(span, s2, s2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                if (drawableProvider.isModelD()) {
                    // On model D everything after the last ')' is cut. Example: length 120 with
                    // the last ')' at 99 removes 100..120, so the text ends with the ')'.
                    int index = spb.toString().lastIndexOf(")");
                    int length = spb.length();
                    spb.replace(index + 1, length, "");
                }
                
            } else {
                
                spb.append(String.format(context.getString(R.string.camera_gallery_g4_c1), T_A_G + 1, T_A_G + 2));
                int s1 = spb.toString().indexOf(T_A_G + 1);
                int s2 = spb.toString().indexOf(T_A_G + 2);
                if (isValidSpan(s1, 0)) {
                    ImageSpan span;
                    // The older path asks for the package's app icon rather than one activity's
                    // icon.
                    Drawable cameraIcon = DeviceUtils.getAppIcon(context, "com.android.gallery3d");
                    if (cameraIcon != null) {
                        span = new ImageSpan(sizeDrawable(context, cameraIcon));
                    } else {
                        span = new ImageSpan(loadIconDrawable(context,
                                drawableProvider.getGalleryIcon()));
                    }

                    spb.setSpan(span, s1, s1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isValidSpan(s2, 0)) {
                    ImageSpan span;
                    span = new ImageSpan(loadIconDrawable(context, drawableProvider.getCameraIcon()));
                    spb.setSpan(span, s2, s2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spb;
    }

    /**
     * Browser group: intro, a line with the website icon over tag 1, and a closing line, styled
     * once at the end.
     */
    private CharSequence buildBrowserText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.browser_g1) {
            spb.append(context.getString(R.string.browser_g1_c1));
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.browser_g1_c2), T_A_G + 1));
            int t1 = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(t1, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, R.drawable.website));
                spb.setSpan(span, t1, t1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spb.append("\n");
            spb.append(context.getString(R.string.browser_g1_c4));
            applyDefaultStyle(context, spb);
        }
        return spb;
    }

    /**
     * The third string is emphasized from its recorded start to the end of the text.
     * createItemView adds a button under this group that opens the scheduling screen.
     */
    private CharSequence buildSchedulePowerText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.schedule_power_g1) {
            spb.append(context.getString(R.string.schedule_power_g1_c1));
            spb.append("\n");
            spb.append(context.getString(R.string.schedule_power_g1_c2));
            spb.append("\n");
            int s = spb.toString().length();
            spb.append(context.getString(R.string.schedule_power_g1_c3));

            applyHighlightStyle(context, spb, s, spb.toString().length());
        }
        
        return spb;
    }

    /**
     * On the _android5 path three bold pairs are formatted in. On the older path the second string
     * is highlighted as a whole. createItemView adds a button that opens display settings.
     */
    private CharSequence buildFontSizeText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.font_size_g1) {
            spb.append(context.getString(R.string.font_size_g1_c1));
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.font_size_g1_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6));
                applyNumberedTagStyle(context, spb, 6);
            } else {
                int s  = spb.toString().length();
                spb.append(context.getString(R.string.font_size_g1_c2));
                applyHighlightStyle(context, spb, s, spb.toString().length());
            }
        }
        return spb;
    }

    /**
     * Two strings separated by a blank line, styled once.
     */
    private CharSequence buildScreenshotText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.screenshot_g1) {
            spb.append(context.getString(R.string.screenshot_g1_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.screenshot_g1_c2));
            applyDefaultStyle(context, spb);
        }
        return spb;
    }

    /**
     * Accepts either group id. The second paragraph appears only when DeviceUtils finds a
     * companion package installed, checked with the application context from GlobalContext rather
     * than the field.
     */
    private CharSequence buildOneTouchText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.one_touch_g1 || groupStringId == R.string.one_touch_g1_android5) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.one_touch_g1_c1_android5), T_A_G + 1, T_A_G + 2));
                applyNumberedTagStyle(context, spb, 2);
            } else {
                spb.append(context.getString(R.string.one_touch_g1_c1));
            }
            
            if (DeviceUtils.isAppInstalled(GlobalContext.getInstance().getApplicationContext(),
                    "com.ralsadex.smartsuite")) {
                spb.append("\n");
                spb.append("\n");
                spb.append(context.getString(R.string.one_touch_g1_c2));
            }
        }
        return spb;
    }

    /**
     * The numbered tags are removed before the closing lines are appended, so those lines cannot
     * be mistaken for tags.
     */
    private CharSequence buildFactoryDataResetText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.factory_data_g1) {
            applyDefaultStyle(context, spb);
            spb.append(context.getString(R.string.factory_data_g1_c1));
            spb.append("\n");
            spb.append("\n");
           
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.factory_data_g1_c2_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6));
                applyNumberedTagStyle(context, spb, 6);
            } else {
                spb.append(context.getString(R.string.factory_data_g1_c2));
            }
            
            spb.append("\n");
            spb.append(context.getString(R.string.factory_data_g1_c3));
            spb.append("\n");
            spb.append("\n");
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.factory_data_g1_c4_android5));
            } else {
                spb.append(context.getString(R.string.factory_data_g1_c4));
            }
        }
        return spb;
    }

    /**
     * The first paragraph is skipped for one exact model string returned by DeviceUtils.getModel,
     * which is logged before the check.
     */
    private CharSequence buildSystemUpdatesText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.system_updates_g1) {
            applyDefaultStyle(context, spb);
            String model = DeviceUtils.getModel();
            NLog.i(T_A_G, "phone model = %s,", model);
            if (!"TCL T500L".equals(model)) {
                spb.append(context.getString(R.string.system_updates_g1_c1));
                spb.append("\n");
                spb.append("\n");
            }
            spb.append(context.getString(R.string.system_updates_g1_c2));
            spb.append("\n");
            
            if (SkillResources.isAndroid5OrLater()) {
                // The pattern id comes from versionStrings, so the text can differ per device.
                // Eight tags give four bold pairs.
                spb.append(String.format(context.getString(versionStrings.getSystemUpdatesTextId()), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6, T_A_G + 7, T_A_G + 8));
                applyNumberedTagStyle(context, spb, 8);
            } else {
                // Start and end are recorded around the append, so the highlight covers exactly
                // the third string.
                int s = spb.toString().length();
                spb.append(context.getString(R.string.system_updates_g1_c3));
                int end = spb.toString().length();
                applyHighlightStyle(context, spb, s, end);
            }
            
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.system_updates_g1_c4));
        }
        return spb;
    }

    /**
     * The _android5 path formats three separate patterns, each numbering its tags from 1. This
     * works because each applyNumberedTagStyle call deletes its pairs before the next pattern is
     * appended.
     */
    private CharSequence buildUsbDebugText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.usb_debug_g1) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.usb_debug_g1_c1));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.usb_debug_g1_c2_android5), 
                        T_A_G +1, T_A_G + 2, T_A_G + 3, T_A_G + 4, T_A_G + 5, T_A_G + 6));
                applyNumberedTagStyle(context, spb, 6);
                spb.append("\n");
                spb.append(context.getString(R.string.usb_debug_g1_c3_android5));
                spb.append("\n");
                spb.append(context.getString(R.string.usb_debug_g1_c4_android5));
                spb.append("\n");
                spb.append(String.format(context.getString(R.string.usb_debug_g1_c5_android5), 
                        T_A_G + 1, T_A_G + 2, T_A_G + 3, T_A_G + 4));
                applyNumberedTagStyle(context, spb, 4);

                spb.append("\n");
                spb.append(String.format(context.getString(R.string.usb_debug_g1_c6_android5),  T_A_G + 1, T_A_G + 2));
                applyNumberedTagStyle(context, spb, 2);
            } else {
                spb.append(context.getString(R.string.usb_debug_g1_c1));
                spb.append("\n");
                spb.append(context.getString(R.string.usb_debug_g1_c2));
            }
        }
        // The single styling pass at the end also runs for an unmatched group id, on an empty
        // builder.
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * The second group puts bare tags on their own lines for large pictures and uses in-line tags
     * for small 32dp icons. The third group is a long numbered list with icons in its last three
     * entries.
     */
    private CharSequence buildVrIntroductionText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.item_vr_introduction_g1) {
            spb.append(context.getString(R.string.item_vr_introduction_g1_c1));
        } else if (groupStringId == R.string.item_vr_introduction_g2) {
            spb.append(context.getString(R.string.item_vr_introduction_g2_c1));
            spb.append("\n");
            // A bare tag on its own line becomes a picture scaled by loadScaledIconDrawable to fit
            // the screen width less 200 pixels.
            spb.append(T_A_G + 1);
            int st = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st, 0)) {
                ImageSpan span = new ImageSpan(loadScaledIconDrawable(context,
                        R.drawable.item_vr_introduction_g2_c1_icon1));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_introduction_g2_c2), T_A_G + 4));
            spb.append("\n");
            spb.append(T_A_G + 2);
            // Tag 4 is located after tag 2 is appended. The order of these lookups does not
            // matter, because each tag number appears once in the builder.
            int st4 = spb.toString().indexOf(T_A_G + 4);
            if (isValidSpan(st4, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_introduction_g2_c2_icon));
                spb.setSpan(span, st4, st4 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int st1 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st1, 0)) {
                ImageSpan span = new ImageSpan(loadScaledIconDrawable(context,
                        R.drawable.item_vr_introduction_g2_c2_icon1));
                spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g2_c3));
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_introduction_g2_c4), T_A_G + 5));
            spb.append("\n");
            spb.append(T_A_G + 6);
            int st5 = spb.toString().indexOf(T_A_G + 5);
            if (isValidSpan(st5, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context,
                        R.drawable.item_vr_introduction_g2_c4_icon1));
                spb.setSpan(span, st5, st5 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int st6 = spb.toString().indexOf(T_A_G + 6);
            if (isValidSpan(st6, 0)) {
                ImageSpan span = new ImageSpan(loadScaledIconDrawable(context,
                        R.drawable.item_vr_introduction_g2_c4_icon2));
                spb.setSpan(span, st6, st6 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g2_c5));
            spb.append("\n");
            spb.append(T_A_G + 7);
            int st7 = spb.toString().indexOf(T_A_G + 7);
            if (isValidSpan(st7, 0)) {
                ImageSpan span = new ImageSpan(loadScaledIconDrawable(context,
                        R.drawable.item_vr_introduction_g2_c5_icon1));
                spb.setSpan(span, st7, st7 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (groupStringId == R.string.item_vr_introduction_g3) {
            spb.append(context.getString(R.string.item_vr_introduction_g3_c1));
            spb.append("\n");
            // In the third group, tag numbers 2 to 6 in the later entries stay distinct from tag
            // 1, which is still in the text under its icon.
            spb.append(String.format(context.getString(R.string.item_vr_introduction_g3_c2), T_A_G + 1));
            int st = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_introduction_g3_c2_icon1));
                spb.setSpan(span, st, st + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n4));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n5));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n6));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n7));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_introduction_g3_c3_n8));
            spb.append("\n");
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_introduction_g3_c3_n9), T_A_G + 2,
                    T_A_G + 3));
            int st2 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st2, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, 
                        R.drawable.item_vr_introduction_g3_c3_n9_icon1));
                spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int st3 = spb.toString().indexOf(T_A_G + 3);
            if (isValidSpan(st3, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, 
                        R.drawable.item_vr_introduction_g3_c3_n9_icon2));
                spb.setSpan(span, st3, st3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append("\n");
            spb.append(
                    String.format(context.getString(R.string.item_vr_introduction_g3_c3_n10), T_A_G + 4,
                            T_A_G + 5));
            int st4 = spb.toString().indexOf(T_A_G + 4);
            if (isValidSpan(st4, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, 
                        R.drawable.item_vr_introduction_g3_c3_n10_icon1));
                spb.setSpan(span, st4, st4 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int st5 = spb.toString().indexOf(T_A_G + 5);
            if (isValidSpan(st5, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, 
                        R.drawable.item_vr_introduction_g3_c3_n10_icon2));
                spb.setSpan(span, st5, st5 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append("\n");
            spb.append(
                    String.format(context.getString(R.string.item_vr_introduction_g3_c3_n11), T_A_G + 6));
            int st6 = spb.toString().indexOf(T_A_G + 6);
            if (isValidSpan(st6, 0)) {
                ImageSpan span = new ImageSpan(loadIconDrawable(context, 
                        R.drawable.item_vr_introduction_g3_c3_n11_icon1));
                spb.setSpan(span, st6, st6 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // Styled once after every branch so all groups get the same size and color.
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * Groups g2 and g3 reuse strings from other groups' resources (launching g3_c1 and storage
     * g1_c7). g4 and g5 share most of their patterns and differ in their first line and icon
     * resources.
     */
    private CharSequence buildVrLaunchingText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.item_vr_launching_g1) {
            spb.append(context.getString(R.string.item_vr_launching_g1_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g1_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g1_c3));
        } else if (groupStringId == R.string.item_vr_launching_g2) {
            spb.append(context.getString(R.string.item_vr_launching_g3_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c7));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g2_c3));
        } else if (groupStringId == R.string.item_vr_launching_g3) {
            spb.append(context.getString(R.string.item_vr_launching_g3_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c7));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g2_c7));
        } else if (groupStringId == R.string.item_vr_launching_g4) {
            spb.append(context.getString(R.string.item_vr_launching_g4_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c3));
            spb.append("\n");
            // In g4 each of five lines carries one icon tag, numbered 1 to 5 in order, so each
            // indexOf finds the tag just appended.
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c4), T_A_G + 1));
            int st1 = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st1, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g4_c4_icon1));
                spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c5), T_A_G + 2));
            int st2 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st2, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g4_c5_icon1));
                spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g4_c6), T_A_G + 3));
            int st3 = spb.toString().indexOf(T_A_G + 3);
            if (isValidSpan(st3, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g4_c6_icon1));
                spb.setSpan(span, st3, st3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c7), T_A_G + 4));
            int st4 = spb.toString().indexOf(T_A_G + 4);
            if (isValidSpan(st4, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g4_c7_icon1));
                spb.setSpan(span, st4, st4 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c8), T_A_G + 5));
            int st5 = spb.toString().indexOf(T_A_G + 5);
            if (isValidSpan(st5, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g4_c8_icon1));
                spb.setSpan(span, st5, st5 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (groupStringId == R.string.item_vr_launching_g5) {
            spb.append(context.getString(R.string.item_vr_storage_g1_c6));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c3));
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c4), T_A_G + 1));
            int st1 = spb.toString().indexOf(T_A_G + 1);
            if (isValidSpan(st1, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g5_c4_icon1));
                spb.setSpan(span, st1, st1 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c5), T_A_G + 2));
            int st2 = spb.toString().indexOf(T_A_G + 2);
            if (isValidSpan(st2, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g5_c5_icon1));
                spb.setSpan(span, st2, st2 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c6), T_A_G + 3));
            int st3 = spb.toString().indexOf(T_A_G + 3);
            if (isValidSpan(st3, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g5_c6_icon1));
                spb.setSpan(span, st3, st3 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c7), T_A_G + 4));
            int st4 = spb.toString().indexOf(T_A_G + 4);
            if (isValidSpan(st4, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g5_c7_icon1));
                spb.setSpan(span, st4, st4 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spb.append("\n");
            spb.append(String.format(context.getString(R.string.item_vr_launching_g5_c8), T_A_G + 5));
            int st5 = spb.toString().indexOf(T_A_G + 5);
            if (isValidSpan(st5, 0)) {
                ImageSpan span = new ImageSpan(
                        loadIconDrawable(context, R.drawable.item_vr_launching_g5_c8_icon1));
                spb.setSpan(span, st5, st5 + T_A_G.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * Storage groups are plain paragraphs separated by blank lines, several taken from other
     * groups' resources. No tags or icons are involved.
     */
    private CharSequence buildVrStorageText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        if (groupStringId == R.string.item_vr_storage_g1) {
            spb.append(context.getString(R.string.item_vr_storage_g1_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c4));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c5));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c6));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c7));
        } else if (groupStringId == R.string.item_vr_storage_g2) {
            spb.append(context.getString(R.string.item_vr_storage_g2_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g2_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g2_c3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g2_c4));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g3_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c7));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g2_c7));

        } else if (groupStringId == R.string.item_vr_storage_g3) {
            spb.append(context.getString(R.string.item_vr_storage_g3_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g1_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g3_c3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g4_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c2));
        } else if (groupStringId == R.string.item_vr_storage_g4) {
            spb.append(context.getString(R.string.item_vr_storage_g4_c1));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g4_c2));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g4_c3));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_storage_g4_c4));
            spb.append("\n");
            spb.append("\n");
            spb.append(context.getString(R.string.item_vr_launching_g5_c2));
        }
        applyDefaultStyle(context, spb);
        return spb;
    }

    /**
     * Public, unlike the other builders. The usb_debug_g1 id is handed to buildUsbDebugText, and
     * groups g5, g7, g8 and g9 return their single string with no style spans.
     */
    public CharSequence buildTroubleShootingText(int groupStringId) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        if (groupStringId == R.string.trouble_shooting_g1) {
            // Models E and F get an alternate first string.
            if (drawableProvider.isModelE() || drawableProvider.isModelF()) {
                spb.append(context.getString(R.string.trouble_shooting_g1_c1_8s));
            } else {
                spb.append(context.getString(R.string.trouble_shooting_g1_c1));
            }
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.trouble_shooting_g2) {
            applyDefaultStyle(context, spb);

            String model = DeviceUtils.getModel();
            NLog.i(T_A_G, "phone model = %s,", model);
            // Skips the first string for the same exact model string that buildSystemUpdatesText
            // checks, after logging the model.
            if (!"TCL T500L".equals(model)) {
                spb.append(context.getString(R.string.trouble_shooting_g2_c1));
                spb.append("\n");
            }

            if (SkillResources.isAndroid5OrLater()) {
                spb.append(String.format(context.getString(R.string.trouble_shooting_g2_c3_android5),
                        T_A_G + 1, T_A_G + 2));
                // applyBlueTagStyle colors the text between tags 1 and 2 instead of bolding it,
                // then deletes both tags.
                applyBlueTagStyle(context, spb, 2);
            } else {
                spb.append(context.getString(R.string.trouble_shooting_g2_c3));
            }

            spb.append("\n");
            spb.append(context.getString(R.string.trouble_shooting_g2_c4));
            spb.append("\n");
            spb.append(context.getString(R.string.trouble_shooting_g2_c5));

        } else if (groupStringId == R.string.trouble_shooting_g3) {

            spb.append(context.getString(R.string.trouble_shooting_g3_c1));
            spb.append("\n");
            spb.append(context.getString(R.string.trouble_shooting_g3_c2));
            spb.append("\n");
            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.trouble_shooting_g4) {
            if (SkillResources.isAndroid5OrLater()) {
                spb.append(context.getString(R.string.trouble_shooting_g4_c3));
                spb.append("\n");
                spb.append(context.getString(R.string.trouble_shooting_g4_c4_android5));
                spb.append("\n");
                spb.append("\n");
                spb.append(context.getString(R.string.trouble_shooting_g4_c5_android5));
            } else {
                spb.append(context.getString(R.string.trouble_shooting_g4_c3));
                spb.append("\n");
                spb.append(context.getString(R.string.trouble_shooting_g4_c4));
                spb.append("\n");
                spb.append("\n");
                spb.append(context.getString(R.string.trouble_shooting_g4_c5));
            }

            applyDefaultStyle(context, spb);
        } else if (groupStringId == R.string.usb_debug_g1) {
            // Returns the USB builder's result directly; the local builder is discarded.
            return buildUsbDebugText(R.string.usb_debug_g1);
        } else if (groupStringId == R.string.trouble_shooting_g5) {
            spb.append(context.getString(R.string.trouble_shooting_g5_c1));
        } else if (groupStringId == R.string.trouble_shooting_g6) {
            // Four tags give two bold pairs; no default style is applied to this group.
            spb.append(String.format(context.getString(R.string.trouble_shooting_g6_c1), T_A_G+ 1, T_A_G + 2, T_A_G + 3, T_A_G + 4));
            applyNumberedTagStyle(context, spb, 4);
        } else if (groupStringId == R.string.trouble_shooting_g7) {
            spb.append(context.getString(R.string.trouble_shooting_g7_c1));
        } else if (groupStringId == R.string.trouble_shooting_g8) {
            spb.append(context.getString(R.string.trouble_shooting_g8_c1));
        } else if (groupStringId == R.string.trouble_shooting_g9) {
            spb.append(context.getString(R.string.trouble_shooting_g9_c1));
        }
        return spb;
    }

    /**
     * Order matters: drawableProvider and versionStrings must exist before any build method runs,
     * and both image configurations must be ready before createItemView calls loadImage.
     */
    public ManualPageBuilder(Context context) {
        this.context = context;
        drawableProvider = DrawableProviderFactory.createDrawableProvider(context);
        versionStrings = new VersionStrings(context);
        initDisplayOptions();
        initImageConfig();
    }

    /**
     * RGB_565 uses two bytes per pixel with no alpha channel, half the memory of ARGB_8888. Images
     * are cached in memory and on disk, and EXACTLY is the scale type.
     */
    private void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        displayOptions = builder.build();
    }

    /**
     * dataUrl is a drawable resource id written in decimal. The BitmapLoader path turns it back
     * into a bitmap through ResourceImageDownloader.
     */
    private void loadImage(ImageView img, String dataUrl) {
        if (useBitmapLoader) {
            loadWithBitmapLoader(img, dataUrl);
        } else {
            try {
                ImageLoader.getInstance().displayImage(dataUrl, new ImageViewAware(img),
                        displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // On failure the view shows the same placeholder image that
                                // initImageConfig sets for the BitmapLoader path.
                                if (view instanceof ImageView) {
                                    ((ImageView) view).setImageResource(R.drawable.bg_timeline_loading);
                                }
                            }
                        });
            } catch (Exception e1) {
            }
        }
    }

    /**
     * One placeholder serves for both the loading and the failed state. Setting the downloader
     * class makes BitmapLoader read the decimal "url" as a resource id.
     */
    private void initImageConfig() {
        imageConfig = new ImageConfig();
        imageConfig.setLoadfaildBitmapRes(R.drawable.bg_timeline_loading);
        imageConfig.setLoadingBitmapRes(R.drawable.bg_timeline_loading);
        imageConfig.setDownloaderClass(ResourceImageDownloader.class);
    }

    /**
     * Makes BitmapLoader's download step read app resources. The url is a decimal resource id,
     * such as the string made from "" + a drawable id, decoded and then re-encoded to bytes. A
     * non-numeric url makes Integer.parseInt throw NumberFormatException out of downloadBitmap.
     * Resources come from GlobalContext because this nested class is static and holds no context.
     */
    public static class ResourceImageDownloader implements Downloader {
        @Override
        public byte[] downloadBitmap(String url, ImageConfig config) throws Exception {
            int id = Integer.parseInt(url);
            return BitmapUtil.Bitmap2Bytes(BitmapFactory.decodeResource(
                    GlobalContext.getInstance().getResources(), id));
        }
    }

    private void loadWithBitmapLoader(ImageView img, String dataUrl) {

        // The first argument is passed as null; imageConfig supplies the placeholders and the
        // resource downloader.
        BitmapLoader.getInstance().display(null, dataUrl, img, imageConfig);
    }

    /**
     * Returns a new vertical LinearLayout whose first child is the TextView with the built text.
     * Some home-screen groups add pictures below it, and the schedule-power and font-size groups
     * add a button. An unknown item id leaves the TextView empty.
     */
    public View createItemView(int itemStringId, int groupStringId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This one LayoutParams object, match-parent wide and wrap-content tall, is passed to each
        // picture or button added below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        layout.addView(tv);

        if (itemStringId == R.string.item_general_operation) {
            tv.setText(buildGeneralOperationText(groupStringId));
        } else if (itemStringId == R.string.item_home_screen) {
            tv.setText(buildHomeScreenText(groupStringId));
            if (groupStringId == R.string.home_screen_g2) {
                if (SkillResources.isAndroid5OrLater()) {
                    ImageView img = new ImageView(context);
                    if (useUrlImages) {
                        // The resource id is turned into a decimal string because loadImage takes
                        // a url, and ResourceImageDownloader parses it back.
                        loadImage(img, "" + drawableProvider.getHomeScreenImage1());
                    } else {
                        img.setImageBitmap(BitmapUtil.getFromDrawableAsBitmap(drawableProvider.getHomeScreenImage1()));
                    }
                    layout.addView(img, lp);
                    
                    img = new ImageView(context);
                    // Marshmallow and later show the provider's third image; releases before that
                    // show the second.
                    if (SkillResources.isMarshmallowOrLater()) {
                        if (useUrlImages) {
                            loadImage(img, "" + drawableProvider.getHomeScreenImage3());
                        } else {
                            img.setImageBitmap(BitmapUtil.getFromDrawableAsBitmap(drawableProvider.getHomeScreenImage3()));
                        }
                    } else {
                        if (useUrlImages) {
                            loadImage(img, "" + drawableProvider.getHomeScreenImage2());
                        } else {
                            img.setImageBitmap(BitmapUtil.getFromDrawableAsBitmap(drawableProvider.getHomeScreenImage2()));
                        }
                    }
                    
                    layout.addView(img, lp);
                    LinearLayout.LayoutParams imageViewLayoutParam = (LinearLayout.LayoutParams) img.getLayoutParams();
                    imageViewLayoutParam.setMargins(0, 10, 0, 0);
                    
                } else {
                    // On the older path a single picture follows the text.
                    ImageView img = new ImageView(context);
                    if (useUrlImages) {
                        loadImage(img, "" + drawableProvider.getHomeScreenImage());
                    } else {
                        img.setImageBitmap(BitmapUtil.getFromDrawableAsBitmap(drawableProvider.getHomeScreenImage()));
                    }
                    layout.addView(img, lp);
                }
            } else if (groupStringId == R.string.home_screen_g3) {
                ImageView img = new ImageView(context);
                if (useUrlImages) {
                    loadImage(img, "" + R.drawable.home_screen_photo_wall);
                } else {
                    img.setImageBitmap(BitmapUtil.getFromDrawableAsBitmap(R.drawable.home_screen_photo_wall));
                }
                layout.addView(img, lp);
            }
        } else if (itemStringId == R.string.item_notification_pannel) {
            tv.setText(buildNotificationPanelText(groupStringId));
        } else if (itemStringId == R.string.item_quick_setting) {
            tv.setText(buildQuickSettingText(groupStringId));
        } else if (itemStringId == R.string.item_screen_unlock) {
            tv.setText(buildScreenUnlockText(groupStringId));
        } else if (itemStringId == R.string.item_google_search) {
            tv.setText(buildGoogleSearchText(groupStringId));
        } else if (itemStringId == R.string.item_google_account) {
            tv.setText(buildGoogleAccountText(groupStringId));
        } else if (itemStringId == R.string.item_applications) {
            tv.setText(buildApplicationsText(groupStringId));
        } else if (itemStringId == R.string.item_phone_call) {
            tv.setText(buildPhoneCallText(groupStringId));
        } else if (itemStringId == R.string.item_contacts) {
            tv.setText(buildContactsText(groupStringId));
        } else if (itemStringId == R.string.item_email) {
            tv.setText(buildEmailText(groupStringId));
        } else if (itemStringId == R.string.item_camera_gallery) {
            tv.setText(buildCameraGalleryText(groupStringId));
        } else if (itemStringId == R.string.item_browser) {
            tv.setText(buildBrowserText(groupStringId));
        } else if (itemStringId == R.string.item_schedule_power) {
            tv.setText(buildSchedulePowerText(groupStringId));
            if (groupStringId == R.string.schedule_power_g1) {
                Button btn = new Button(context);
                // 48dp and 250dp are converted to pixels using the display density; at density 2.0
                // that gives 96 and 500. The int cast drops any fraction.
                int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context
                        .getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context
                        .getResources().getDisplayMetrics());
                lp.topMargin = marginTop;
                lp.width = width;
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_medium));
                btn.setText(R.string.schedule_power_g1_set);
                // The button does not take focus.
                btn.setFocusable(false);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // First tries an intent action for a scheduled power on/off screen. If no
                        // activity handles it, startActivity throws, and the explicit component in
                        // another package below is tried instead.
                        intent.setAction("android.settings.SCHPWRONOFF");
                        // FLAG_ACTIVITY_NEW_TASK is needed when the stored context is not an
                        // Activity. Each launch failure is printed and otherwise ignored.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent2 = new Intent();
                                intent2.setClassName("com.mediatek.schpwronoff",
                                        "com.mediatek.schpwronoff.AlarmClock");
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent2);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                layout.addView(btn, lp);
            }
        } else if (itemStringId == R.string.item_font_size) {
            tv.setText(buildFontSizeText(groupStringId));
            if (groupStringId == R.string.font_size_g1) {
                Button btn = new Button(context);
                int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context
                        .getResources().getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context
                        .getResources().getDisplayMetrics());

                lp.topMargin = marginTop;
                lp.width = width;

                btn.setText(R.string.font_size_g1_set);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_medium));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens the display screen of the system settings package by explicit
                        // component. A missing activity only prints the exception.
                        intent.setClassName("com.android.settings", "com.android.settings.DisplaySettings");
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                layout.addView(btn, lp);
            }
        } else if (itemStringId == R.string.item_screenshot) {
            tv.setText(buildScreenshotText(groupStringId));
        } else if (itemStringId == R.string.item_one_touch_center) {
            tv.setText(buildOneTouchText(groupStringId));
        } else if (itemStringId == R.string.item_factory_data_reset) {
            tv.setText(buildFactoryDataResetText(groupStringId));
        } else if (itemStringId == R.string.item_system_updates) {
            tv.setText(buildSystemUpdatesText(groupStringId));
        } else if (itemStringId == R.string.item_usb_debug) {
            tv.setText(buildUsbDebugText(groupStringId));
        } else if (itemStringId == R.string.TROUBLE_SHOOTING_ITEM_ID
                || itemStringId == R.string.category_trouble_shooting) {
            tv.setText(buildTroubleShootingText(groupStringId));
        } else if (itemStringId == R.string.item_vr_introduction) {
            // VR产品介绍
            tv.setText(buildVrIntroductionText(groupStringId));
        } else if (itemStringId == R.string.item_vr_launching) {
            // VR产品启动
            tv.setText(buildVrLaunchingText(groupStringId));
        } else if (itemStringId == R.string.item_vr_storage) {
            // VR产品存储
            tv.setText(buildVrStorageText(groupStringId));
        }

        return layout;
    }

    /**
     * Same dispatch as createItemView, but returns plain text. toString keeps characters and drops
     * spans, so tags hidden only by ImageSpans remain as literal "T-A-G" text, while tags removed
     * by the tag-style helpers do not. An unknown item id returns "".
     */
    public String getItemText(int itemStringId, int groupStringId) {
        String text = "";
        if (itemStringId == R.string.item_general_operation) {
            text = buildGeneralOperationText(groupStringId).toString();
        } else if (itemStringId == R.string.item_home_screen) {
            text = buildHomeScreenText(groupStringId).toString();
        } else if (itemStringId == R.string.item_notification_pannel) {
            text = buildNotificationPanelText(groupStringId).toString();
        } else if (itemStringId == R.string.item_quick_setting) {
            text = buildQuickSettingText(groupStringId).toString();
        } else if (itemStringId == R.string.item_screen_unlock) {
            text = buildScreenUnlockText(groupStringId).toString();
        } else if (itemStringId == R.string.item_google_search) {
            text = buildGoogleSearchText(groupStringId).toString();
        } else if (itemStringId == R.string.item_google_account) {
            if (groupStringId == R.string.google_account_g3) {
                // Prepending "" produces the same string as the else branch.
                text = "" + buildGoogleAccountText(groupStringId).toString();
            } else {
                text = buildGoogleAccountText(groupStringId).toString();
            }
        } else if (itemStringId == R.string.item_applications) {
            text = buildApplicationsText(groupStringId).toString();
        } else if (itemStringId == R.string.item_phone_call) {
            text = buildPhoneCallText(groupStringId).toString();
        } else if (itemStringId == R.string.item_contacts) {
            text = buildContactsText(groupStringId).toString();
        } else if (itemStringId == R.string.item_email) {
            text = buildEmailText(groupStringId).toString();
        } else if (itemStringId == R.string.item_camera_gallery) {
            text = buildCameraGalleryText(groupStringId).toString();
        } else if (itemStringId == R.string.item_browser) {
            text = buildBrowserText(groupStringId).toString();
        } else if (itemStringId == R.string.item_schedule_power) {
            text = buildSchedulePowerText(groupStringId).toString();
        } else if (itemStringId == R.string.item_font_size) {
            text = buildFontSizeText(groupStringId).toString();
        } else if (itemStringId == R.string.item_screenshot) {
            text = buildScreenshotText(groupStringId).toString();
        } else if (itemStringId == R.string.item_one_touch_center) {
            text = buildOneTouchText(groupStringId).toString();
        } else if (itemStringId == R.string.item_factory_data_reset) {
            text = buildFactoryDataResetText(groupStringId).toString();
        } else if (itemStringId == R.string.item_system_updates) {
            text = buildSystemUpdatesText(groupStringId).toString();
        } else if (itemStringId == R.string.item_usb_debug) {
            text = buildUsbDebugText(groupStringId).toString();
        } else if (itemStringId == R.string.TROUBLE_SHOOTING_ITEM_ID
                || itemStringId == R.string.category_trouble_shooting) {
            text = buildTroubleShootingText(groupStringId).toString();
        } else if (itemStringId == R.string.item_vr_introduction) {
            text = buildVrIntroductionText(groupStringId).toString();
        } else if (itemStringId == R.string.item_vr_launching) {
            text = buildVrLaunchingText(groupStringId).toString();
        } else if (itemStringId == R.string.item_vr_storage) {
            text = buildVrStorageText(groupStringId).toString();
        }
        return text;

    }

    /**
     * Finds the item's index in SkillResources.generalSkillIds and returns the group-id array at
     * that index of generalSkillGroups. Example: an item at index 3, with at least four group
     * arrays, returns generalSkillGroups[3]. If the item is absent or the index is out of range,
     * the troubleshooting item id returns troubleShootingGroup, and anything else returns an empty
     * array.
     */
    public int[] getGroupIds(int itemStrId) {
        int index = -1;
        // Nothing is looked up when the groups table is null; an empty array is returned.
        if (SkillResources.generalSkillGroups != null) {
            for (int i = 0; i < SkillResources.generalSkillIds.length; i++) {
                if (SkillResources.generalSkillIds[i] == itemStrId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < SkillResources.generalSkillGroups.length) {
                return SkillResources.generalSkillGroups[index];
            } else if (itemStrId == R.string.TROUBLE_SHOOTING_ITEM_ID) {
                return SkillResources.troubleShootingGroup;
            }
        }

        return new int[] {};
    }

    /**
     * Static counterpart of getGroupIds that returns how many groups an item has. It returns 0
     * when the id table is null, when the item is not found and is not the troubleshooting item,
     * or when troubleShootingGroup is null.
     */
    public static int countGroups(int itemStrId) {
        int index = -1;
        if (SkillResources.generalSkillIds != null) {
            for (int i = 0; i < SkillResources.generalSkillIds.length; i++) {
                if (SkillResources.generalSkillIds[i] == itemStrId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && SkillResources.generalSkillGroups != null
                    && index < SkillResources.generalSkillGroups.length) {
                return SkillResources.generalSkillGroups[index].length;
            } else if (itemStrId == R.string.TROUBLE_SHOOTING_ITEM_ID) {
                if (SkillResources.troubleShootingGroup != null) {
                    return SkillResources.troubleShootingGroup.length;
                } else {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Gives the whole current text the medium text size, in pixels because the dip flag is false,
     * and the back54 color. The spans are exclusive at both ends, so later appends stay unstyled
     * until this runs again.
     */
    public static void applyDefaultStyle(Context context, Spannable spb) {
        spb.setSpan(
                new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(
                        R.dimen.text_size_medium), false), 0, spb.toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.text_color_back54)), 0, spb.toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Restyles the whole text with the defaults, then layers the darker back87 color and bold over
     * s..end. An invalid range leaves only the default style.
     */
    public static void applyHighlightStyle(Context context, Spannable spb, int s, int end) {
        applyDefaultStyle(context, spb);
        if (isValidSpan(s, end)) {
            spb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                    R.color.text_color_back87)), s, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spb.setSpan(new StyleSpan(Typeface.BOLD), s, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Same emphasis as applyHighlightStyle without the default-style pass, so the rest of the text
     * keeps whatever spans it already has.
     */
    public static void applyBoldStyle(Context context, Spannable spb, int s, int end) {
        if (isValidSpan(s, end)) {
            spb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                    R.color.text_color_back87)), s, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spb.setSpan(new StyleSpan(Typeface.BOLD), s, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Pairs tags 1-2, 3-4 and so on up to num, bolds the text between each pair, then deletes both
     * tags. Example: "A T-A-G1boldT-A-G2 B" bolds 2..12, removing tag 2 at 12..18 and then tag 1
     * at 2..8 leaves "A bold B" with the bold on 2..6. spb must really be a SpannableStringBuilder
     * or the casts throw ClassCastException.
     */
    public static void applyNumberedTagStyle(Context context, Spannable spb, int num) {
        int i = 1;
        int j= 2;
        while (i <= num) {
            String tag1 = T_A_G + i;
            String tag2 = T_A_G + j;
            
            int start = spb.toString().indexOf(tag1);
            int end = spb.toString().indexOf(tag2);
            
            // applyBoldStyle runs the same validity check, so a pair with a missing tag is neither
            // bolded nor removed.
            applyBoldStyle(context, spb, start, end);
            if (isValidSpan(start, end)) {
                ((SpannableStringBuilder) spb).replace(end, end + tag2.length(), "");
                ((SpannableStringBuilder) spb).replace(start, start + tag1.length(), "");

            }
            
            i += 2;
            j += 2;
        }
    }
            
    /**
     * Same pairing and end-first removal as applyNumberedTagStyle, but the text between the tags
     * is colored blue_toolbar instead of bolded and darkened.
     */
    public static void applyBlueTagStyle(Context context, Spannable spb, int num) {
        int i = 1;
        int j= 2;
        while (i <= num) {
            String tag1 = T_A_G + i;
            String tag2 = T_A_G + j;
            
            int start = spb.toString().indexOf(tag1);
            int end = spb.toString().indexOf(tag2);
            
            if (isValidSpan(start, end)) {
                spb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.blue_toolbar)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((SpannableStringBuilder) spb).replace(end, end + tag2.length(), "");
                ((SpannableStringBuilder) spb).replace(start, start + tag1.length(), "");

            }
            
            i += 2;
            j += 2;
        }
    }

    /**
     * Scales a resource drawable to 32dp tall with its width scaled by the intrinsic aspect ratio.
     * Example: a 48x24 drawable at density 2.0 gets height 64 and width applyDimension(32 * 48 /
     * 24 = 64dp) = 128 pixels.
     */
    @SuppressWarnings("deprecation")
    private static Drawable loadIconDrawable(Context context, int resource) {
        Drawable drawable = context.getResources().getDrawable(resource);

        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context
                .getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f
                * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), context.getResources()
                .getDisplayMetrics());

        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
    
    /**
     * Keeps the intrinsic size unless the width exceeds the screen width less 200 pixels, and then
     * scales both sides down proportionally. Example: screen 1080 gives a maximum of 880, so a
     * 1000x500 drawable becomes 880x440.
     */
    @SuppressWarnings("deprecation")
    private static Drawable loadScaledIconDrawable(Context context, int resource) {
        Drawable drawable = context.getResources().getDrawable(resource);
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        // The 200 is a pixel amount, not dp, so the margin it leaves is a smaller share of wider
        // screens.
        int maxWidth = screenWidth - 200;

        if (width > maxWidth) {
            height = (int) ((float) maxWidth / width * height);
            width = maxWidth;
        }

        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Same 32dp-tall, aspect-preserving bounds as loadIconDrawable, for a drawable already
     * obtained from DeviceUtils. It sets the bounds on the drawable passed in and returns that
     * same object.
     */
    private static Drawable sizeDrawable(Context context, Drawable drawable) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context
                .getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f
                * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), context.getResources()
                .getDisplayMetrics());

        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Delegates to ValidationUtils.areNonNegative. Callers pass indexOf results, which are -1 for
     * a missing tag, and use 0 as the second argument when only one position matters.
     */
    public static boolean isValidSpan(int start, int end) {
        return ValidationUtils.areNonNegative(start, end);
    }
}
