package com.ralsadex.library.common.settings;

import android.content.Context;
import android.util.Xml;

import com.ralsadex.framework.log.NLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, loaded once from the asset {@value #SETTINGS_ASSET}: each
 * {@code <setting type value description>} with its {@code <extra type value>} children.
 * {@link #SETTING_MAP_INIT} turns true when the load has ended.
 */
public class SettingUtility {

    private static final String TAG = "SettingUtility";

    static final String SETTINGS_ASSET = "settings.xml";

    public static volatile boolean SETTING_MAP_INIT = false;

    private static final Map<String, Setting> settings = new HashMap<String, Setting>();

    /**
     * Reads the settings file; a file that can't be read leaves the settings empty.
     */
    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Setting current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("setting".equals(parser.getName())) {
                    current = new Setting();
                    fill(current, parser);
                    settings.put(current.getType(), current);
                } else if ("extra".equals(parser.getName()) && current != null) {
                    SettingExtra extra = new SettingExtra();
                    fill(extra, parser);
                    current.getExtras().put(extra.getType(), extra);
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e);
        } finally {
            SETTING_MAP_INIT = true;
        }
    }

    private static void fill(SettingBean bean, XmlPullParser parser) {
        bean.setType(parser.getAttributeValue(null, "type"));
        bean.setValue(parser.getAttributeValue(null, "value"));
        bean.setDescription(parser.getAttributeValue(null, "description"));
    }

    /**
     * @return the setting, or null when the file has none under that key
     */
    public static Setting getSetting(String key) {
        return settings.get(key);
    }

    /**
     * @return the setting's value, or null
     */
    public static String getStringSetting(String key) {
        Setting setting = settings.get(key);
        return setting == null ? null : setting.getValue();
    }
}
