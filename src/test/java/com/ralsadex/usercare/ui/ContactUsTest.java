/*
 * Exercises the contact-us screens in Robolectric. MainActivity launches ContactUsFragment or
 * ContactUsFragmentBB, and the FragmentContainerActivity it asked for is built from the recorded
 * intent. A simulated GPS location is then turned into a country by the HostGeocoder shadow. Each
 * step that waits on server replies or image loads calls settle(), which pumps the main looper for
 * about 1.2 seconds. From the contact screen the tests follow taps into the hotline,
 * repair-centre, email and chat screens, and they check dial intents, list rows and the chosen
 * continent and country. Other tests start fragments by class name or vary the SIM operator and
 * the network state.
 */
package com.ralsadex.usercare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.contact.LachatActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.fragment.contactus.ContactUsFragment;
import com.ralsadex.usercare.ui.fragment.contactus.ContactUsFragmentBB;
import com.ralsadex.usercare.ui.fragment.contactus.HotlineListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contact us (BB and global), hotlines, repair centres, the North-American screens and live chat
 * with the stand-in server and a location given as the host would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactUsTest.HostGeocoder.class)
public class ContactUsTest {

    /** The host's geocoder: every point in France (a box around it) is in FR, others nowhere. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (latitude > 42 && latitude < 51 && longitude > -5 && longitude < 8) {
                // Only the country code is filled in, yet the tests expect the spinner to show
                // France, so the screen works from this code alone.
                Address address = new Address(Locale.FRANCE);
                address.setCountryCode("FR");
                found.add(address);
            }
            // Outside the box the list is empty, not null.
            return found;
        }
    }

    private Application app;
    /**
     * A fully set-up MainActivity, rebuilt before each test; launch(main) starts screens from it
     * and next(main) reads the intents it started.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before MainActivity is built, because the home screen fetches data during setup
        // (see startHome in FaqTest).
        UserCareServer.start();
        app = MyApplication.getInstance();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the requests to the stand-in server and the image loads come back. */
    static void settle() throws InterruptedException {
        // Sixty rounds of idling the main looper and sleeping 20 ms give background replies about
        // 1.2 seconds to post back. Unlike waitFor in FaqTest, this waits a fixed time and checks
        // nothing.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Taps the view and starts the screen that this launches. */
    private static FragmentContainerActivity tap(Activity from, int view) throws InterruptedException {
        from.findViewById(view).performClick();
        // The click must start an activity from the same screen, since next reads that screen's
        // started intents.
        return next(from);
    }

    /** Starts the screen that {@code from} launched last. */
    private static FragmentContainerActivity next(Activity from) throws InterruptedException {
        // getNextStartedActivity also removes the intent it returns, so a later call yields the
        // activity started after it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the screen of the intent and lets it load. */
    static FragmentContainerActivity start(Intent intent) throws InterruptedException {
        // setup() runs create, start, post-create, resume and visible, so the fragment named in
        // the intent is attached before settle() lets its loads finish.
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /** The contact screen with location on and granted, the phone in Lyon. */
    private FragmentContainerActivity locatedContactScreen(boolean bb) throws InterruptedException {
        // Both location permissions are granted and GPS enabled before the screen is launched, so
        // the screen can take a location as soon as one arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (bb) {
            ContactUsFragmentBB.launch(main);
        } else {
            ContactUsFragment.launch(main);
        }
        FragmentContainerActivity contact = next(main);
        // The screen is built first and the location arrives afterwards, so the country comes from
        // geocoding this point; Lyon lies inside HostGeocoder's box and gives FR.
        locate(45.76, 4.84);
        return contact;
    }

    /** A fix of the phone at the point, as the GPS reports it. */
    private void locate(double latitude, double longitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The location is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the location to the listeners registered on the LocationManager;
        // settle() then lets geocoding and any reload finish.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    private static void assertDials(Activity from, String number) {
        // Reads the screen's next started intent, which must be ACTION_DIAL with the number
        // exactly as given, spaces included.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void theLocatedCountryIsChosenWithItsFlagAndRows() throws Exception {
        FragmentContainerActivity contact = locatedContactScreen(true);
        // FR from HostGeocoder is expected to appear as continent Europe and country France.
        assertEquals("Europe", ((Spinner) contact.findViewById(R.id.sp_continent)).getSelectedItem());
        assertEquals("France", ((Spinner) contact.findViewById(R.id.sp_country_region)).getSelectedItem());
        ImageView flag = (ImageView) contact.findViewById(R.id.iv_national_flag);
        // The flag must come from some resource other than ic_guojia_bg.
        assertNotEquals(R.drawable.ic_guojia_bg, shadowOf(flag.getDrawable()).getCreatedFromResId());
        for (int row : new int[] {R.id.item_layout_hotline, R.id.item_layout_repair_center, R.id.item_layout_email}) {
            assertTrue(contact.findViewById(row).isShown());
        }
        // The not-selected hint must be gone once a country is chosen.
        assertEquals(View.GONE, contact.findViewById(R.id.tv_contact_us_not_select_hint).getVisibility());
        contact.findViewById(R.id.item_layout_email).performClick();
        Intent email = shadowOf(contact).getNextStartedActivity();
        // The email row opens feedback with FragmentArgs in the args extra; its FeedbackType is
        // compared as a raw number.
        assertEquals(1048577, FragmentArgs.transToBundle((FragmentArgs) email.getSerializableExtra("args")).get("FeedbackType"));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry; null makes the
        // app see no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ContactUsFragmentBB.launch(main);
        FragmentContainerActivity contact = next(main);
        assertTrue(contact.findViewById(R.id.ll_contact_us_no_network).isShown());
        assertFalse(contact.findViewById(R.id.sp_continent).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry brings the continent spinner back only after the network is restored and settle()
        // has let the reload finish.
        contact.findViewById(R.id.tv_no_network_retry).performClick();
        settle();
        assertTrue(contact.findViewById(R.id.sp_continent).isShown());
    }

    @Test
    public void theCountrysHotlineIsListedAndATapDials() throws Exception {
        FragmentContainerActivity hotlines = tap(locatedContactScreen(true), R.id.item_layout_hotline);
        ListView list = (ListView) hotlines.findViewById(R.id.listView);
        // The row texts are compared through their list's toString, and the single French number
        // is expected.
        assertEquals("[+33 800 555 010]", StartTest.titles(list, R.id.call_number_tv).toString());
        // getView builds the row at position 1 outside the ListView and clicks its
        // hotline_click_ll directly, so the row never needs to be on screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.hotline_click_ll).performClick();
        assertDials(hotlines, "+33 800 555 010");
    }

    /** Picks the named entry of the spinner, as a tap in its list does. */
    private static void pick(Activity screen, int spinner, String entry) throws InterruptedException {
        Spinner list = (Spinner) screen.findViewById(spinner);
        // Matches with equals on the adapter item, so the entry text must be exact; settle() after
        // setSelection lets the rows or country list that depend on the pick reload.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.setSelection(i);
                settle();
                return;
            }
        }
        // A missing entry fails loudly instead of leaving the previous selection in place.
        throw new AssertionError(entry + " is not offered");
    }

    @Test
    public void canadaHasItsFlagAndHotline() throws Exception {
        FragmentContainerActivity contact = locatedContactScreen(true);
        // The continent is picked first, and Canada is then looked up among the countries offered
        // after that change.
        pick(contact, R.id.sp_continent, "North America");
        pick(contact, R.id.sp_country_region, "Canada");
        // a later fix, in Paris, keeps the country picked by hand
        locate(48.86, 2.35);
        // Paris also geocodes to FR, so the Canadian flag and hotline checked below show that the
        // hand-picked country survived the new location.
        ImageView flag = (ImageView) contact.findViewById(R.id.iv_national_flag);
        assertNotEquals(R.drawable.ic_guojia_bg, shadowOf(flag.getDrawable()).getCreatedFromResId());
        FragmentContainerActivity hotlines = tap(contact, R.id.item_layout_hotline);
        ListView list = (ListView) hotlines.findViewById(R.id.listView);
        assertEquals("[+1 800 555 0101]", StartTest.titles(list, R.id.call_number_tv).toString());
        // Launching with the codes NA and CA must give the same list as reaching it through the
        // screen.
        HotlineListFragment.launch(main, "NA", "CA");
        list = (ListView) next(main).findViewById(R.id.listView);
        assertEquals("[+1 800 555 0101]", StartTest.titles(list, R.id.call_number_tv).toString());
    }

    @Test
    public void repairCentresAreSortedByDistance() throws Exception {
        FragmentContainerActivity sites = tap(locatedContactScreen(true), R.id.item_layout_repair_center);
        ListView list = (ListView) sites.findViewById(R.id.service_sites_lv);
        // The phone is in Lyon, so the Lyon centre is expected to be listed ahead of Paris.
        assertEquals("[Lyon, Paris]", StartTest.titles(list, R.id.station_name_tv).toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.service_call_ll).performClick();
        assertDials(sites, "+33 4 55 55 01 00");
    }

    @Test
    public void theGlobalScreenOffersChatAndItsHotlineDials() throws Exception {
        // Set before the screen launches so the live chat row is shown.
        SettingUtility.getSetting("chat_supported").setValue("true");
        FragmentContainerActivity contact = locatedContactScreen(false);
        assertEquals("France", ((Spinner) contact.findViewById(R.id.sp_country_region)).getSelectedItem());
        assertTrue(contact.findViewById(R.id.item_layout_live_chat).isShown());
        // The chat row starts an activity whose data is the chat page URL with languageCode=en.
        contact.findViewById(R.id.item_layout_live_chat).performClick();
        assertEquals("http://chat.support.example/visitor/index?languageCode=en",
                shadowOf(contact).getNextStartedActivity().getDataString());
        TextView hotline = (TextView) contact.findViewById(R.id.item_layout_hotline).findViewById(R.id.tv_contact_us_item_title);
        assertEquals(contact.getString(R.string.service_title_hotline), hotline.getText().toString());
        FragmentContainerActivity hotlines = tap(contact, R.id.item_layout_hotline);
        ListView list = (ListView) hotlines.findViewById(R.id.listView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.hotline_click_ll).performClick();
        // The global screen dials the number without spaces, while the BB list above dials it with
        // the spaces it shows.
        assertDials(hotlines, "+33800555010");
        // a later fix, in Paris, keeps the country picked by hand
        pick(contact, R.id.sp_continent, "North America");
        pick(contact, R.id.sp_country_region, "Canada");
        locate(48.86, 2.35);
        // The country spinner still reads Canada after the Paris location, which HostGeocoder
        // turns into FR.
        assertEquals("Canada", ((Spinner) contact.findViewById(R.id.sp_country_region)).getSelectedItem());
    }

    private FragmentContainerActivity show(String fragment) throws InterruptedException {
        // FragmentContainerActivity is started directly, with the fragment's class name in the
        // className extra and no launching screen.
        return start(new Intent(app, FragmentContainerActivity.class).putExtra("className", fragment));
    }

    @Test
    public void theSimsCountryHotlineIsListedAfterASignedRequest() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The country comes from the SIM operator alone here, and this value is expected to give
        // the same French list as the Lyon location.
        shadowOf(tm).setSimOperator("20801");
        FragmentContainerActivity hotlines = show("com.ralsadex.usercare.ui.fragment.services.HotlineFragment");
        // show() has already settled once; this second settle() gives the hotline request another
        // 1.2 seconds.
        settle();
        ListView list = (ListView) hotlines.findViewById(R.id.listView);
        assertEquals("[+33 800 555 010]", StartTest.titles(list, R.id.call_number_tv).toString());
    }

    @Test
    public void anUnknownMccOffersTheCountrySwitch() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An operator code the app does not map leads to a dialog with a country spinner instead
        // of a list; four countries are expected in it.
        shadowOf(tm).setSimOperator("99901");
        show("com.ralsadex.usercare.ui.fragment.services.HotlineFragment");
        settle();
        Spinner countries = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.lay_hotline_spinner);
        assertEquals(4, countries.getAdapter().getCount());
    }

    @Test
    public void northAmericanRowsCallAndOpenTheMap() throws Exception {
        FragmentContainerActivity hotlines = show("com.ralsadex.usercare.ui.fragment.services.NAHotlineFragment");
        View call = hotlines.findViewById(R.id.selected_call_usa_ll);
        // The call row's first child holds its label, which is checked against nasp_call_usa
        // before the row is tapped.
        assertEquals(hotlines.getString(R.string.nasp_call_usa), ((TextView) ((ViewGroup) call).getChildAt(0)).getText());
        call.performClick();
        assertDials(hotlines, "+18005550100");
        FragmentContainerActivity sites = show("com.ralsadex.usercare.ui.fragment.services.NAGlobalServiceStatFragment");
        sites.findViewById(R.id.selected_map_canada_ll).performClick();
        // The map row opens a geo: URI at 0,0 with the centre's address percent-encoded in the q
        // parameter.
        assertEquals("geo:0,0?q=repair%20centre%2C%20Toronto%2C%20ON", shadowOf(sites).getNextStartedActivity().getData().toString());
    }

    @Test
    public void liveChatOpensTheChatPage() throws Exception {
        LachatActivity chat = Robolectric.buildActivity(LachatActivity.class).setup().get();
        // LachatActivity and LaChatFragment each load a different chat page into their faq_web
        // WebView, and getLastLoadedUrl shows which page each one loaded.
        assertEquals("http://chat.vendor.example/visitor/index?languageCode=en",
                shadowOf((WebView) chat.findViewById(R.id.faq_web)).getLastLoadedUrl());
        FragmentContainerActivity americas = show("com.ralsadex.usercare.ui.fragment.services.LaChatFragment");
        assertEquals("http://support.example/phplivechat_Americas/phplive.php?d=0&locale=mx",
                shadowOf((WebView) americas.findViewById(R.id.faq_web)).getLastLoadedUrl());
    }
}
