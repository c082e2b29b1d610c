/*
 * Drives the app's hardware diagnose screens under Robolectric as a user would, and checks what
 * each screen starts, shows and stores. Each test first sets up the device through shadows:
 * sensors, system features, granted permissions, Wi-Fi scan results and a sticky battery
 * broadcast. It then builds a screen, taps a row or button, and follows the intent the screen
 * started by building that activity with open. Time moves only through idle, which advances the
 * main looper and lets background threads run between steps. Results are read from the next
 * started intent, the result page's views and the DiagnoseResultBean rows in UserCareDB.
 */
package com.ralsadex.usercare.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;
import com.ralsadex.usercare.business.diagnose.command.AudioTestCommand;
import com.ralsadex.usercare.business.diagnose.command.BatteryTempCommand;
import com.ralsadex.usercare.business.diagnose.command.BluetoothCommand;
import com.ralsadex.usercare.business.diagnose.command.CameraCommand;
import com.ralsadex.usercare.business.diagnose.command.CompassCommand;
import com.ralsadex.usercare.business.diagnose.command.FlashLedCommand;
import com.ralsadex.usercare.business.diagnose.command.GravityCommand;
import com.ralsadex.usercare.business.diagnose.command.LightCommand;
import com.ralsadex.usercare.business.diagnose.command.ProximityCommand;
import com.ralsadex.usercare.business.diagnose.command.SdCardCommand;
import com.ralsadex.usercare.business.diagnose.command.SimCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbChargerCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbCommand;
import com.ralsadex.usercare.business.diagnose.command.VibratorCommand;
import com.ralsadex.usercare.business.diagnose.command.VolumeCommand;
import com.ralsadex.usercare.business.diagnose.command.WifiCommand;
import com.ralsadex.usercare.business.diagnose.core.CommandFactory;
import com.ralsadex.usercare.service.BatteryTempCheckService;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.diagnose.HardwareDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.diagnose.KeysDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.diagnose.QuickDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.diagnose.SingleAutoDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.diagnose.SingleDiagnoseResultActivity;
import com.ralsadex.usercare.ui.activity.diagnose.mmitest.AllKeysDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.diagnose.mmitest.AllKeysDiagnoseGuide;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.activity.check.CheckAutoActivity;
import com.ralsadex.usercare.ui.activity.diagnose.DiagnoseAutoActivity;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseMainFragment;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.util.LoginPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hardware diagnostics by touch: the list from the home row, the quick test, single
 * tests with their result page, the sensor, USB and key tests, and the legacy auto-check screens.
 * The device's parts are set through Robolectric's shadows and its broadcasts sent as the system
 * sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HardwareDiagnoseTest.HearingMediaRecorder.class, HardwareDiagnoseTest.AudioParameters.class})
public class HardwareDiagnoseTest {

    /** A microphone that hears sound: its peak amplitude is well above the app's reference. */
    @Implements(MediaRecorder.class)
    public static class HearingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            // The same peak comes back on every poll, so the microphone test hears sound however
            // often and however long it samples.
            return 20000;
        }
    }

    /**
     * The audio service takes a parameter list with or without its closing ';', as a device's does
     * (Robolectric's own shadow insists on it).
     */
    @Implements(AudioManager.class)
    public static class AudioParameters extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // Only a missing ';' is added: "a=1" reaches Robolectric's shadow as "a=1;", while
            // "a=1;" passes through unchanged, so no list ever ends in ";;".
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    // The running application, looked up once per test; the helpers take system services, strings
    // and permission grants from it.
    private Application app;

    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
        // With no vibrator reported, the Vibration item is left off the hardware list, which the
        // list test checks.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
    }

    /** Lets the main looper's clock run on, giving background threads a moment at each step. */
    private static void idle(long millis) throws InterruptedException {
        // Runs ceil(millis / 100) steps of 100 ms each: idle(3100) moves the looper clock 3100 ms
        // in 31 steps, idle(50) still moves it a whole 100 ms, and idle(0) does nothing.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the looper's clock; this short real sleep is what gives work on
            // other threads time to post its next step to the main looper.
            Thread.sleep(5);
        }
    }

    private void addSensor(int type) {
        // sendSensorValue finds the sensor through getDefaultSensor, so a type must be added here
        // before any values of it are sent.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
    }

    private void sendSensorValue(int type, float value) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The value goes in the first slot with the other two at zero, and it reaches only
        // listeners that the code under test has registered with this SensorManager.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(new float[] {value, 0, 0})
                .setTimestamp(System.nanoTime()).build());
    }

    private void sendBattery(int tenthsOfDegree, int plugged, int status) {
        // The broadcast is sticky, so a receiver registered later, such as a battery test started
        // after this call, still gets the latest state at once. The temperature is in tenths of a
        // degree Celsius: 300 is 30.0 and 550 is 55.0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails with both class names when the screen started a different activity; when nothing
        // was started, the intent is null and the lookup throws instead. setup runs the activity
        // through create, start and resume before it is returned.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The hardware test screen, reached from the home row as a user reaches it. */
    private HardwareDiagnoseActivity openFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the home screen a second of looper time to fill its list before the rows are read.
        idle(1000);
        ListView rows = (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A fresh row view is built from the adapter only to read its title; the click below
            // goes to the laid-out child at the same position.
            TextView title = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.main_menuTitle);
            if (title != null && "Hardware test".contentEquals(title.getText())) {
                Thread.sleep(600);
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        // Only a matching row is clicked, so if no row reads "Hardware test", no intent was
        // started and open fails.
        return open(HardwareDiagnoseActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The item rows of a diagnose list, laid out on a phone-wide screen. */
    private static List<View> rows(RecyclerView list) {
        // A RecyclerView makes child views only when it is laid out; measuring 1080 wide and up to
        // 20000 high gives views to rows up to that total height, so lookups see more than the
        // first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that hold the item's tap target count as item rows; other children of
            // the list are left out.
            if (list.getChildAt(i).findViewById(R.id.lay_diagnose_item) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_diagnose_name)).getText().toString();
    }

    /** Taps the row of the named item, on the row's own tap target. */
    private static void tap(HardwareDiagnoseActivity screen, String item) {
        for (View row : rows((RecyclerView) screen.findViewById(R.id.recycler_view))) {
            if (item.equals(name(row))) {
                View target = row.findViewById(R.id.lay_diagnose_item);
                // A height of zero would mean the row was never laid out and could not be tapped
                // on a device, so the test fails here rather than making a click no user could
                // make.
                assertTrue(target.getHeight() > 0);
                target.performClick();
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    private String nameOf(DiagnoseItem item) {
        // Items are matched on their displayed name, read from the string resource, because the
        // rows show only text.
        return app.getString(item.mNameRes);
    }

    private HardwareDiagnoseActivity hardwareTest() {
        return Robolectric.buildActivity(HardwareDiagnoseActivity.class).setup().get();
    }

    @Test
    public void theListFollowsTheDeviceAndAMissingPermissionIsAskedFor() throws Exception {
        // Light is added and Proximity is not, so only the first is listed; the front-camera
        // feature puts Camera_front on the list.
        addSensor(Sensor.TYPE_LIGHT);
        // a magnetometer without the orientation sensor that the compass test listens to
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        HardwareDiagnoseActivity screen = openFromHome();
        List<String> names = new ArrayList<String>();
        for (View row : rows((RecyclerView) screen.findViewById(R.id.recycler_view))) {
            names.add(name(row));
        }
        assertTrue(names.toString(), names.contains(nameOf(DiagnoseItem.Camera_front)) && names.contains(nameOf(DiagnoseItem.Light)));
        assertFalse(names.toString(), names.contains(nameOf(DiagnoseItem.Proximity)));
        assertFalse(names.toString(), names.contains(nameOf(DiagnoseItem.Vibration)));
        assertFalse(names.toString(), names.contains(nameOf(DiagnoseItem.Compass)));

        // CAMERA is not granted yet, so the tap shows an explanation dialog instead of starting
        // the test.
        tap(screen, nameOf(DiagnoseItem.Camera_front));
        // Runs the tap's posted work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains(app.getString(R.string.permission_camera)));
        // The positive button is what makes the screen request the permission from the system.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer a permission request by itself, so the grant is applied and
        // the screen's callback is called by hand with the request code it used; the screen then
        // starts the single test.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent single = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleAutoDiagnoseActivity.class.getName(), single.getComponent().getClassName());
        // The single test learns which item to run from the serializable "DiagnoseItem" extra.
        assertEquals(DiagnoseItem.Camera_front, single.getSerializableExtra("DiagnoseItem"));
    }

    @Test
    public void theQuickTestRunsEveryItemToOneStoredRow() throws Exception {
        // Everything the quick test's items need is set up before the screen opens: audio output,
        // every permission asked for, a battery at 30.0 degrees, one Wi-Fi network in range, and
        // Bluetooth off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.GET_ACCOUNTS);
        // the earpiece plays the app's 30 s test melody
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        sendBattery(300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "", -50, 2412)));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so the end of the test can check that it is off again.
        assertFalse(bluetooth.isEnabled());

        HardwareDiagnoseActivity screen = hardwareTest();
        Button start = (Button) screen.findViewById(R.id.btn_quick_test);
        assertEquals("Quick test", start.getText().toString());
        start.performClick();
        // getDiagnoseItems gives the items the quick test runs; their count is compared with the
        // rows listed once the run ends.
        QuickDiagnoseActivity quick = open(QuickDiagnoseActivity.class, shadowOf(screen).getNextStartedActivity());
        List<DiagnoseItem> items = QuickDiagnoseActivity.getDiagnoseItems();
        // Up to 400 rounds of 100 ms, 40 s of looper time in all, ending early once the success
        // list exists, which the test takes as the end of the run.
        for (int i = 0; i < 400 && quick.findViewById(R.id.recycler_view_success) == null; i++) {
            idle(100);
            // Round five falls inside the run, so Back is tried while items are still being
            // tested.
            if (i == 5) {
                // Back asks whether to leave; dismissing the question with Back goes on testing
                quick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                ShadowAlertDialog.getLatestAlertDialog().cancel();
            }
            // the system's answers: Bluetooth came on, a Wi-Fi scan is done
            if (bluetooth.isEnabled()) {
                // Sent only while the adapter reports itself enabled, that is after the Bluetooth
                // test turned it on, and again each round until the adapter is off.
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            }
            // Sent every round, so a Wi-Fi scan started at any point is answered within 100 ms of
            // looper time.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // The extra second lets the screen finish its last updates before its views are read.
        idle(1000);
        assertEquals("100", ((TextView) quick.findViewById(R.id.tv_percent)).getText().toString());
        int listed = 0;
        for (int id : new int[] {R.id.recycler_view_error, R.id.recycler_view_not_found,
                R.id.recycler_view_no_permission, R.id.recycler_view_success}) {
            RecyclerView.Adapter<?> list = ((RecyclerView) quick.findViewById(id)).getAdapter();
            // Each adapter holds one row besides its items, so one is taken off: an adapter of
            // count 4 lists 3 items, and a list with no adapter adds none. The sum must equal the
            // number of items run.
            listed += list == null ? 0 : list.getItemCount() - 1;
        }
        assertEquals(items.size(), listed);
        List<DiagnoseResultBean> stored = UserCareDB.getDB().selectAll(DiagnoseResultBean.class);
        // The whole run stores a single row, with one field per item.
        assertEquals(1, stored.size());
        assertEquals("Success", stored.get(0).mSpeaker);
        assertEquals("Success", stored.get(0).mBattery);
        assertEquals("Success", stored.get(0).mWIFI);
        assertEquals("Success", stored.get(0).mBluetooth);
        // the Bluetooth test put the adapter back as it found it
        assertFalse(bluetooth.isEnabled());
    }

    /** Taps the item whose test runs in a fragment of its own, and opens that fragment's screen. */
    private Activity openFragment(HardwareDiagnoseActivity screen, DiagnoseItem item) {
        tap(screen, nameOf(item));
        return open(FragmentContainerActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** The result page that the screen opened, with the result it was given. */
    private static DiagnoseResult resultPage(Activity from, DiagnoseItem item) {
        // Takes the next started activity, so each call uses it up; a second call on the same
        // screen sees the one after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SingleDiagnoseResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item, next.getSerializableExtra("DiagnoseItem"));
        return (DiagnoseResult) next.getSerializableExtra("DiagnoseResult");
    }

    /** The battery's single test, tapped on the list, with the battery at the temperature. */
    private SingleAutoDiagnoseActivity batteryTestAt(int tenthsOfDegree) {
        // Sent before the screen is built so the battery test reads the sticky state when it
        // starts; a later change would need a new broadcast.
        sendBattery(tenthsOfDegree, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        HardwareDiagnoseActivity screen = hardwareTest();
        tap(screen, nameOf(DiagnoseItem.Battery));
        return open(SingleAutoDiagnoseActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSingleTestShowsItsResultPageAndRetries() throws Exception {
        // 55 C is out of the battery's range
        SingleAutoDiagnoseActivity single = batteryTestAt(550);
        // 3.5 s of looper time lets the single test end and open its result page.
        idle(3500);
        SingleDiagnoseResultActivity result = open(SingleDiagnoseResultActivity.class, shadowOf(single).getNextStartedActivity());
        assertEquals("Problem found", ((TextView) result.findViewById(R.id.tv_diagnose_result)).getText().toString());
        // The failure is also stored, under the battery's field of the one row.
        assertEquals("Failed", UserCareDB.getDB().selectAll(DiagnoseResultBean.class).get(0).mBattery);
        // the battery test also starts the day's temperature log
        List<String> services = new ArrayList<String>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.contains(BatteryTempCheckService.class.getName()));
        TextView retry = (TextView) result.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Retry", retry.getText().toString());
        // Retry starts the same single test again for the same item, rather than going back to the
        // list.
        retry.performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(SingleAutoDiagnoseActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(DiagnoseItem.Battery, again.getSerializableExtra("DiagnoseItem"));
    }

    @Test
    public void aSingleTestsPercentRisesOneStepPerRadarTurn() throws Exception {
        SingleAutoDiagnoseActivity single = batteryTestAt(300);
        // the radar starts after 500 ms and turns half a circle, one step of 15, in 45 frames of 8 ms
        idle(1000);
        // 500 + 45 × 8 = 860 ms, which falls inside the second of idle, so one turn has ended; a
        // second turn cannot end before 860 + 360 = 1220 ms, so the percent is exactly one step.
        assertEquals("15", ((TextView) single.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void lightProximityAndMicrophonePassAndReportingAProblemFails() throws Exception {
        addSensor(Sensor.TYPE_LIGHT);
        addSensor(Sensor.TYPE_PROXIMITY);
        // The microphone test records, so RECORD_AUDIO is granted; HearingMediaRecorder then
        // supplies the sound it listens for.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HardwareDiagnoseActivity screen = hardwareTest();

        Activity light = openFragment(screen, DiagnoseItem.Light);
        // One reading is sent while the light test listens; after 3.1 s its result page has been
        // started.
        sendSensorValue(Sensor.TYPE_LIGHT, 120);
        idle(3100);
        assertEquals(DiagnoseResult.Success, resultPage(light, DiagnoseItem.Light));

        Activity proximity = openFragment(screen, DiagnoseItem.Proximity);
        sendSensorValue(Sensor.TYPE_PROXIMITY, 5);
        // Two readings that differ, 5 then 0, reach the proximity test's listener one after the
        // other.
        sendSensorValue(Sensor.TYPE_PROXIMITY, 0);
        idle(3100);
        assertEquals(DiagnoseResult.Success, resultPage(proximity, DiagnoseItem.Proximity));

        Activity microphone = openFragment(screen, DiagnoseItem.Microphone);
        idle(3100);
        assertEquals(DiagnoseResult.Success, resultPage(microphone, DiagnoseItem.Microphone));

        // The same Light screen is opened again, this time ended by the user's report: no time
        // passes, and the result is Error at once.
        Activity reported = openFragment(screen, DiagnoseItem.Light);
        TextView report = (TextView) reported.findViewById(R.id.btn_diagnose_user_report);
        assertEquals("Report a problem", report.getText().toString());
        report.performClick();
        assertEquals(DiagnoseResult.Error, resultPage(reported, DiagnoseItem.Light));
    }

    @Test
    public void usbAndChargerAreFoundFromThePlugState() throws Exception {
        HardwareDiagnoseActivity screen = hardwareTest();
        Activity usb = openFragment(screen, DiagnoseItem.USB);
        // The state is sent after the USB screen has opened; as a sticky broadcast it also stays
        // for the charger screen until it is replaced.
        sendBattery(300, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        idle(3100);
        assertEquals(DiagnoseResult.Success, resultPage(usb, DiagnoseItem.USB));

        Activity charger = openFragment(screen, DiagnoseItem.USB_charger);
        sendBattery(300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(3100);
        // While unplugged, the charger test keeps waiting: after 3.1 s it has still started no
        // result page.
        assertEquals(null, shadowOf(charger).getNextStartedActivity());
        sendBattery(300, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        idle(100);
        // Plugging in AC ends the wait, and the result page follows within 100 ms.
        assertEquals(DiagnoseResult.Success, resultPage(charger, DiagnoseItem.USB_charger));
    }

    @Test
    public void withoutAKeyboardTheThreeKeysAreTested() throws Exception {
        HardwareDiagnoseActivity screen = hardwareTest();
        // Without a qwerty keyboard, the Keys row opens the three-key screen.
        tap(screen, nameOf(DiagnoseItem.Keys));
        KeysDiagnoseActivity keys = open(KeysDiagnoseActivity.class, shadowOf(screen).getNextStartedActivity());
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Button noChange = (Button) keys.findViewById(R.id.btn_diagnose_no_change);
        assertEquals("No change", noChange.getText().toString());
        // Volume up was pressed while it was the current key; No change then marks the next key,
        // volume down, as failed, and the Back press passes the last one, as the expected list
        // shows.
        noChange.performClick();
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(600);
        SingleDiagnoseResultActivity result = open(SingleDiagnoseResultActivity.class, shadowOf(keys).getNextStartedActivity());
        ViewGroup rows = (ViewGroup) result.findViewById(R.id.lay_diagnose_result_desc);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.iv_key_result);
            // A row counts as passed when its icon was made from ic_done_green; any other icon
            // counts as failed.
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_key_result)).getText() + " "
                    + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_done_green ? "passed" : "failed"));
        }
        assertEquals("[Volume up key passed, Volume down key failed, Back key passed]", texts.toString());
        assertEquals("Failed", UserCareDB.getDB().selectAll(DiagnoseResultBean.class).get(0).mKeys);
    }

    @Test
    public void withAKeyboardEveryKeyIsTestedAndAFailedKeyIsNamed() throws Exception {
        // Adds the qwerty keyboard qualifier to the configuration, so the same Keys row opens the
        // all-keys guide instead.
        RuntimeEnvironment.setQualifiers("+qwerty");
        HardwareDiagnoseActivity screen = hardwareTest();
        tap(screen, nameOf(DiagnoseItem.Keys));
        AllKeysDiagnoseGuide guide = open(AllKeysDiagnoseGuide.class, shadowOf(screen).getNextStartedActivity());
        guide.findViewById(R.id.iv_all_keys_guide_next).performClick();
        guide.findViewById(R.id.bt_all_keys_guide_ok).performClick();
        AllKeysDiagnoseActivity all = open(AllKeysDiagnoseActivity.class, shadowOf(guide).getNextStartedActivity());

        all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        // A full press, down then up, marks the key: Q is key_btn_8 and turns green.
        all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
        Button q = (Button) all.findViewById(R.id.key_btn_8);
        assertEquals("Q", q.getText().toString());
        assertEquals(Color.GREEN, q.getCurrentTextColor());

        all.findViewById(R.id.button_common_fail).performClick();
        // After Fail, a long click on key_btn_29 and then Pass end the test with Error, and the
        // description names Z.
        all.findViewById(R.id.key_btn_29).performLongClick();
        all.findViewById(R.id.button_common_pass).performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(SingleDiagnoseResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DiagnoseResult.Error, next.getSerializableExtra("DiagnoseResult"));
        assertEquals("[A problem was found with: Z]",
                java.util.Arrays.toString(next.getStringArrayExtra("ResultsDescArrayString")));
    }

    @Test
    public void eachItemCreatesItsOwnCommandAndKeysHaveNone() {
        Object[][] expected = {
                {DiagnoseItem.Camera_front, CameraCommand.class}, {DiagnoseItem.Camera_rear, CameraCommand.class},
                {DiagnoseItem.Flash, FlashLedCommand.class}, {DiagnoseItem.Speaker, AudioTestCommand.class},
                {DiagnoseItem.Vibration, VibratorCommand.class}, {DiagnoseItem.WIFI, WifiCommand.class},
                {DiagnoseItem.SIM_card, SimCommand.class}, {DiagnoseItem.SD_card, SdCardCommand.class},
                {DiagnoseItem.Compass, CompassCommand.class}, {DiagnoseItem.Battery, BatteryTempCommand.class},
                {DiagnoseItem.Bluetooth, BluetoothCommand.class}, {DiagnoseItem.USB, UsbCommand.class},
                {DiagnoseItem.USB_charger, UsbChargerCommand.class}, {DiagnoseItem.Microphone, VolumeCommand.class},
                {DiagnoseItem.Gravity, GravityCommand.class}, {DiagnoseItem.Light, LightCommand.class},
                {DiagnoseItem.Proximity, ProximityCommand.class}};
        // Every item but one must be in the table, so adding an item to DiagnoseItem without a row
        // here breaks this count. The odd one out is Keys, which is checked below.
        assertEquals(DiagnoseItem.values().length - 1, expected.length);
        for (Object[] pair : expected) {
            // The item's name is the failure message, so a wrong mapping says which item it
            // belongs to.
            assertEquals(pair[0].toString(), pair[1], CommandFactory.createCommand(((DiagnoseItem) pair[0]).mType).getClass());
        }
        try {
            // Keys has no command: the factory must refuse its type with IllegalArgumentException,
            // and reaching the next line fails the test.
            CommandFactory.createCommand(DiagnoseItem.Keys.mType);
            throw new AssertionError("the keys have screens of their own, not a command");
        } catch (IllegalArgumentException expectedError) {
            // keys are tested on their own screens
        }
    }

    @Test
    public void theLegacyAutoCheckScreensOpenAndRun() throws Exception {
        // The container builds the fragment named in its "className" extra.
        Activity tabs = Robolectric.buildActivity(FragmentContainerActivity.class, new Intent(app, FragmentContainerActivity.class)
                .putExtra("className", DiagnoseMainFragment.class.getName())).setup().get();
        idle(500);
        assertEquals("Automatic test", ((TextView) tabs.findViewById(android.R.id.text1)).getText().toString());

        // The first check is marked done and the resources are loaded before the list is built,
        // because the list reads both.
        LoginPrefs.setFirstCheck(false);
        SkillResources.loadResources(app);
        DiagnoseAutoActivity list = Robolectric.buildActivity(DiagnoseAutoActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.contentListView);
        // The adapter holds one row more than there are auto-check ids; the row at position 0
        // carries the start button.
        assertEquals(1 + SkillResources.diagnoseAutoIds.length, rows.getAdapter().getCount());
        TextView start = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.start_auto_diagnose);
        assertEquals("Start test", start.getText().toString());
        start.performClick();
        // The check is started for a result, so its result code reaches the list when it ends.
        Intent check = shadowOf(list).getNextStartedActivityForResult().intent;
        CheckAutoActivity checking = open(CheckAutoActivity.class, check);
        // the check animation runs by the clock and starts each part's test in turn, Bluetooth first
        View svg = checking.findViewById(R.id.svgView);
        // Each round draws the check view into an off-screen frame, so whatever the view does when
        // drawn runs along with the clock.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Up to 400 rounds, 40 s of looper time, stopping once the check state stored under "11"
        // reads 3, the value the assert below requires.
        for (int i = 0; i < 400 && LoginPrefs.getCheckDeviceState("11") != 3; i++) {
            svg.draw(new Canvas(frame));
            idle(100);
            Thread.sleep(20);
            if (bluetooth.isEnabled()) {
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            }
        }
        assertEquals(3, LoginPrefs.getCheckDeviceState("11"));
        // leaving the check tells the list to reload the states
        checking.finish();
        assertEquals(2, shadowOf(checking).getResultCode());
    }
}
