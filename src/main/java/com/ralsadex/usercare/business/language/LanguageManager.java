/*
 * A singleton that stores the app's language choice in the "language" SharedPreferences file,
 * applies a locale to the resources configuration, and builds the language lists offered for
 * selection. Codes such as "fr_CA" become Locale objects through parseLocale. A null or empty
 * choice falls back to the system locale that saveSystemLocale stored as a Base64 string of a
 * serialized Locale. If none was stored, LocaleUtils.getDefaultLocale is used. Two code tables
 * feed the two list builders, and the null at the start of each stands for following the system.
 */
package com.ralsadex.usercare.business.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.language.bean.LocaleInfo;
import com.ralsadex.usercare.business.language.bean.LocaleInfoWithEn;
import com.ralsadex.usercare.util.LocaleUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

public class LanguageManager {
	/**
	 * Codes for getLocaleInfoListWithEn, in display order; unlike the other table it uses "es"
	 * rather than "es_ES" and also holds "ar" and "fa".
	 */
	private static final String[] LOCALE_CODES={
			null,"en_GB", "en", "ru", "es", "ar", "fr", "fr_CA", "pt","it", "gl", "de", "vi", "sv_SE", "hu", "el",
			"sq_AL","pt_BR", "bg", "ca", "zh_HK", "zh_CN", "zh_TW", "hr", "cs", "nl", "eu", "fa", "es_LA", "mk",
			"pl",   "ro", "sr", "sk", "sl", "tr", "uk", "da_DK", "fi_FI", "nb_NO", "th", "in", "ms", "lv_LV", "lt_LT","et_EE",

	};

	/**
	 * Codes for getLocaleInfoList, in display order; its leading null becomes the follow-system
	 * row.
	 */
	private static final String[] LOCALE_CODES_ALT={
			null,"en_GB", "en", "ru", "es_ES", "fr", "fr_CA", "pt","it", "gl", "de", "vi", "sv_SE", "hu", "el", "sq_AL",
			"pt_BR", "bg", "ca", "zh_HK", "zh_CN", "zh_TW", "hr", "cs", "nl", "eu", "es_LA", "mk",
			"pl",   "ro", "sr", "sk", "sl", "tr", "uk", "da_DK", "fi_FI", "nb_NO", "th", "in", "ms", "lv_LV", "lt_LT", "et_EE",
	};


	/**
	 * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
	 * class initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder
			{
				private static final LanguageManager INSTANCE=new LanguageManager();
			}

	public static LanguageManager getInstance(){return SingletonHolder.INSTANCE;}


	private LanguageManager(){}

	/**
	 * A null or empty lan_acr (parseLocale returns null for empty) applies the saved system
	 * locale; for example, "pt_BR" applies Locale("pt","BR",""). The locale is set through
	 * Configuration.locale and updateConfiguration on this context's resources.
	 */
	public void applyLanguage(Context context, String lan_acr){
		Resources resources=context.getResources();
		Configuration configuration=resources.getConfiguration();
		DisplayMetrics metrics=resources.getDisplayMetrics();
		Locale locale;
		if(lan_acr==null){
			locale = getSystemLocale(context);
		}else{
			locale=parseLocale(lan_acr);
			if(locale==null){
				locale = getSystemLocale(context);
			}
		}
		configuration.locale=locale;
		resources.updateConfiguration(configuration, metrics);
	}

	public void saveLanguage(Context context, String language){
		SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		// apply() writes to disk asynchronously, but the in-memory preferences change at once, so
		// getSavedLanguage sees the new value straight away.
		sp.edit().putString("selected_language",language).apply();
	}

	public String getSavedLanguage(Context context){
		// A null context returns "en". When nothing has been saved, the result falls back to the
		// app-wide context's current locale string, such as "en_US", not that of the given
		// context.
		String string= "en";
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
			string= sp.getString("selected_language", AppEnvironment.getAppContext().getResources().getConfiguration().locale.toString());
		}
		return string;
	}

	/**
	 * Save the locale setting
	 * @param context
     * @param isCheck
     */
	public void saveIsSetSystemLocale(Context context, boolean isCheck){
		SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		sp.edit().putBoolean("is_set_system_locale", isCheck).apply();
	}

	/**
	 * Check the isSetLocale
	 * @return
     */
	public boolean isSetSystemLocale(Context context){
		// A null context reads as false, as does a key that was never written.
		Boolean isSetSystemLocale = false ;
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
			isSetSystemLocale= sp.getBoolean("is_set_system_locale", false);
		}
		return isSetSystemLocale;
	}

	/**
	 * Save the system language
	 * @param context
	 * @param locale
     */
	public void saveSystemLocale(Context context, Locale locale){
		try {

			// The Locale is Java-serialized and Base64-encoded because SharedPreferences cannot
			// hold the object itself, and getSystemLocale reverses the same steps. Unlike the
			// other savers, commit() writes synchronously.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(locale);
			SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);

			String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("system_locale", productBase64);
			editor.commit();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Obtain the saved system locale, or the default locale if none is saved
	 * @param context
	 * @return
     */
	public Locale getSystemLocale(Context context){
		Locale  locale = null ;
		try {

			SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
			// When nothing is stored, no object stream can be read; the IOException is caught,
			// locale stays null, and the default locale below is returned.
			String systemLocale = sp.getString("system_locale", "");
			byte[] productBytes = Base64.decodeBase64(systemLocale.getBytes());

			ByteArrayInputStream bais = new ByteArrayInputStream(productBytes);
			ObjectInputStream ois = new ObjectInputStream(bais);

			locale = (Locale)ois.readObject();

		}catch (IOException e){
			e.printStackTrace();
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}
		if (locale == null){
			locale = LocaleUtils.getDefaultLocale();
		}
		return locale;
	}
	public List<LocaleInfo> getLocaleInfoList(Context context) {
		// Each code becomes one LocaleInfo; the null code parses to null and takes the localized
		// follow-system label from resources.
		final String[] localeCodes = LOCALE_CODES_ALT;
		List<LocaleInfo> list = new ArrayList<LocaleInfo>();
		for(String loc:localeCodes) {
			LocaleInfo info = new LocaleInfo();
			info.localeString = loc;
			Locale locale = parseLocale(loc);
			if(locale == null) {
				info.displayName = context.getResources().getString(R.string.menu_follow_system);
			}
			else {
				// Each language is named in its own language by the platform's locale data, with
				// the first letter capitalized.
				info.displayName = capitalizeFirst(locale.getDisplayName(locale));
				NLog.i("LanguagesController", " displayName = %s ",
						info.displayName + " short name:" + loc);
				// This test matches the computed display name, so it depends on the device's
				// locale data. On a match it replaces both the stored code and the shown name.
				if("Espa\u00f1ol (Laos)".equals(info.displayName)) { // change es_LA  Espa\u00f1ol (Laos) to Espa\u00f1ol (Latin) ,change es_LA to es_ES
					info.localeString = "es_ES";
					info.displayName = "Espa\u00f1ol (Latin)";
				}else if("en_GB".equalsIgnoreCase(loc)){
					info.displayName = "English (UK)";
				}else if("Espa\u00f1ol (Espa\u00f1a)".equals(info.displayName)){
					info.displayName = "Espa\u00f1ol";
				}
				// fixed native display names for these locales
				else if ("sq_AL".equalsIgnoreCase(loc)) {
					info.displayName = "Shqip";
				}else if ("sv_SE".equalsIgnoreCase(loc)){
					info.displayName = "Svenska";
				}else if ("da_DK".equalsIgnoreCase(loc)){
					info.displayName = "Dansk";
				}else if ("fi_FI".equalsIgnoreCase(loc)){
					info.displayName = "Suomi";
				}else if ("nb_NO".equalsIgnoreCase(loc)){
					info.displayName = "Norsk";
				}else if ("lv_LV".equalsIgnoreCase(loc)){
					info.displayName = "Latvie\u0161u";
				}else if ("lt_LT".equalsIgnoreCase(loc)){
					info.displayName = "Lietuvi\u0173";
				}else if ("et_EE".equalsIgnoreCase(loc)){
					info.displayName = "Eesti";
				}
			}

			list.add(info);
		}
		return list;
	}

	public List<LocaleInfoWithEn> getLocaleInfoListWithEn() {
		// Each code yields one LocaleInfoWithEn with a native and an English name. The null code
		// leaves both names unset, because equalsIgnoreCase(null) is false for every branch below.
		final List<String> localeCodes = Arrays.asList(LOCALE_CODES);
		List<LocaleInfoWithEn> list = new ArrayList<LocaleInfoWithEn>();
		for(String loc:localeCodes) {
			LocaleInfoWithEn info = new LocaleInfoWithEn();
			info.localeString = loc;
			Locale locale = parseLocale(loc);
			if(locale != null) {
				info.displayName = capitalizeFirst(locale.getDisplayName(locale));
				info.displayNameEn = capitalizeFirst(locale.getDisplayName(Locale.ENGLISH));
				NLog.i("LanguagesController", " displayName = %s ",
						info.displayName + " short name:" + loc);
				if("Espa\u00f1ol (Laos)".equals(info.displayName)) { // change es_LA  Espa\u00f1ol (Laos) to Espa\u00f1ol (Latin)
					info.displayName = "Espa\u00f1ol (Latin)";
				}
			}
			// Simplified Chinese
			if("zh_CN".equalsIgnoreCase(loc)) {
				info.displayName = "\u4e2d\u6587\uff08\u7b80\u4f53\uff09";
				info.displayNameEn = "China_new";
			}
			// Traditional Chinese
			else if("zh_HK".equalsIgnoreCase(loc) || "zh_TW".equalsIgnoreCase(loc)) {
				info.displayName = "\u4e2d\u6587\uff08\u7e41\u4f53\uff09";
				info.displayNameEn = "China_old";
			// fixed native and English display names for these locales
			}else if ("sq_AL".equalsIgnoreCase(loc)) {
				info.displayName = "Shqip";
				info.displayNameEn = "Albanian";
			}else if ("sv_SE".equalsIgnoreCase(loc)){
				info.displayName = "Svenska";
				info.displayNameEn = "Swedish";
			}else if ("da_DK".equalsIgnoreCase(loc)){
				info.displayName = "Dansk";
				info.displayNameEn = "Danish";
			}else if ("fi_FI".equalsIgnoreCase(loc)){
				info.displayName = "Suomi";
				info.displayNameEn = "Finnish";
			}else if ("nb_NO".equalsIgnoreCase(loc)){
				info.displayName = "Norsk";
				info.displayNameEn = "Norwegian";
			}else if ("lv_LV".equalsIgnoreCase(loc)){
				info.displayName = "Latvie\u0161u";
				info.displayNameEn = "Latvian";
			}else if ("lt_LT".equalsIgnoreCase(loc)){
				info.displayName = "Lietuvi\u0173";
				info.displayNameEn = "Lithuanian";
			}else if ("et_EE".equalsIgnoreCase(loc)){
				info.displayName = "Eesti";
				info.displayNameEn = "Estonian";
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Splits on "_" into at most three parts: "fr_CA" gives Locale("fr","CA",""), "en" gives
	 * Locale("en","",""), and "a_b_c_d" keeps "c_d" as the variant. Null or empty input returns
	 * null, which callers read as following the system.
	 */
	public static Locale parseLocale(String loc) {
		Locale ret;
		if(TextUtils.isEmpty(loc)) {
			ret = null;
		}
		else {
			String[] arr = loc.split(  "_", 3);
			String lang = "";
			String country = "";
			String variation = "";
			
			// For non-empty input, split returns at least one element, so lang is always set; any
			// missing parts stay empty strings.
			if(arr.length >= 1) {
				lang = arr[0];
			}
			if(arr.length >= 2) {
				country = arr[1];
			}
			if(arr.length >= 3) {
				variation = arr[2];
			}
			
			ret = new Locale(lang, country, variation);
		}
		return ret;
	}

	/**
	 * str must be non-empty, or charAt(0) throws. replaceFirst treats the first character as a
	 * regex, which for a letter matches the first character itself, so "français" becomes
	 * "Français".
	 */
	public String capitalizeFirst(String str) {
		char[] characters = {str.charAt(0)};
		String temp = new String(characters);
		return str.replaceFirst(temp, temp.toUpperCase());
	}
}
