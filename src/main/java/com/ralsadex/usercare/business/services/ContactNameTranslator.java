/*
 * A process-wide singleton that maps names from the server to display names and back again. show
 * finds a country's ISO code from its lowercased English name, building a table of every ISO
 * country on first use, and records each shown name against the name it came from; original reads
 * that record back. translateRegionCode keeps a separate record from displayed region names to
 * codes, which reverseRegionName checks first. The public methods are aliases of these two
 * directions, their Context arguments are ignored, and every shared map is read and written under
 * the instance lock.
 */
package com.ralsadex.usercare.business.services;

import android.content.Context;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the server's (English) country and region names in the user's language, and gives back
 * the server's name of a shown one. A country is translated through its ISO code; a name that is
 * not a known country (regions among them) is shown as it is. A region code that comes without its
 * name (the BB answer) is shown as the name of its string {@code contact_region_<code>}.
 */
public class ContactNameTranslator {

    private static final ContactNameTranslator instance = new ContactNameTranslator();

    /**
     * Maps each shown name to the server name it came from. Only show fills it, so a name can be
     * reversed only after it has been shown; when two names display the same, the last one wins.
     */
    private final Map<String, String> originalByShown = new HashMap<String, String>();
    /** Region codes by the name shown for them. */
    private final Map<String, String> codeByRegionName = new HashMap<String, String>();
    /**
     * Maps lowercased English country names to ISO codes. It is built on the first show and never
     * rebuilt; a name not found in it is shown unchanged.
     */
    private Map<String, String> codeByEnglishName;

    public static ContactNameTranslator getInstance() {
        return instance;
    }

    private synchronized String show(String name) {
        if (name == null) {
            return null;
        }
        if (codeByEnglishName == null) {
            codeByEnglishName = new HashMap<String, String>();
            for (String code : Locale.getISOCountries()) {
                codeByEnglishName.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH).toLowerCase(Locale.ENGLISH), code);
            }
        }
        // Trimming and lowercasing let " Germany" and "GERMANY" both find DE, which is then
        // displayed in the app's locale.
        String code = codeByEnglishName.get(name.trim().toLowerCase(Locale.ENGLISH));
        String shown = code == null ? name : new Locale("", code).getDisplayCountry(LocaleUtils.getLocale());
        // The untrimmed input is stored, so reversing gives back the server's exact string.
        originalByShown.put(shown, name);
        return shown;
    }

    private synchronized String original(String shown) {
        String original = originalByShown.get(shown);
        // A shown name that was never recorded passes through unchanged.
        return original == null ? shown : original;
    }

    public String translateRegionName(String region) {
        return show(region);
    }

    public String translateRegionName(String region, Context context) {
        return show(region);
    }

    public String toTranslatedRegion(String region, Context context) {
        return show(region);
    }

    public synchronized String translateRegionCode(String regionCode) {
        if (regionCode == null) {
            return null;
        }
        Context context = GlobalContext.getInstance();
        // Looks up a string resource named after the trimmed, lowercased code, so the code "EU "
        // looks for contact_region_eu. A result of 0 means there is no such resource, and the code
        // itself is shown.
        int name = context.getResources().getIdentifier("contact_region_" + regionCode.trim().toLowerCase(Locale.ENGLISH),
                "string", context.getPackageName());
        String shown = name == 0 ? regionCode : context.getString(name);
        // Recorded so that reverseRegionName can return this code for the displayed name.
        codeByRegionName.put(shown, regionCode);
        return shown;
    }

    public String translateCountryName(String country, Context context) {
        return show(country);
    }

    public String toTranslatedCountry(String country, Context context) {
        return show(country);
    }

    public String toDisplayName(String country, Context context) {
        return show(country);
    }

    /**
     * A null array gives an empty list. Elements are shown in order, and null elements stay null.
     */
    public Collection<String> translateNames(String[] countries, Context context) {
        Collection<String> shown = new ArrayList<String>();
        if (countries != null) {
            for (String country : countries) {
                shown.add(show(country));
            }
        }
        return shown;
    }

    /**
     * Region codes are tried first, then names recorded by show; anything else is returned as
     * given.
     */
    public synchronized String reverseRegionName(String shown, Context context) {
        String code = codeByRegionName.get(shown);
        return code == null ? original(shown) : code;
    }

    public String toOriginalRegion(String shown, Context context) {
        return original(shown);
    }

    public String reverseCountryName(String shown, Context context) {
        return original(shown);
    }

    public String toOriginalCountry(String shown, Context context) {
        return original(shown);
    }

    public String toCountryKey(String shown, Context context) {
        return original(shown);
    }
}
