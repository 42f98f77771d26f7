/*
 * Robolectric tests drive RadiationActivity against a simulated magnetometer and media player.
 * They check the launcher entry, a one-time disclaimer dialog, status bands derived from field
 * magnitude, a remembered mute toggle, the missing-sensor exit, back-press interstitial handling,
 * sensor listening across pause and stop, and a manifest permission. Most tests start the screen
 * with launch() and feed readings through send(). Default shared preferences persist across
 * launches within a test, and the disclaimer and mute tests rely on that.
 */
package com.cyrenor.empdetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RadiationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final SensorManager sensors = context.getSystemService(SensorManager.class);

    @Before
    public void device() {
        // Registering a magnetic sensor gives getDefaultSensor a result; without it the activity
        // finishes at launch, as noMagnetometerLeavesWithAToast shows.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Every media source reports a 200 ms duration and no preparation delay, so the shadow
        // player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private ActivityController<RadiationActivity> launch() {
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(RadiationActivity.class).setup();
    }

    private void send(float x, float y, float z) {
        // The event reaches only listeners currently registered with the shadow manager, so an
        // activity that has unregistered sees nothing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {x, y, z}).build());
    }

    private int icon(RadiationActivity activity) {
        // Reads back the drawable resource the button background was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(activity.soundBtn.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherIntentOpensTheScreen() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(RadiationActivity.class.getName(), intent.getComponent().getClassName());
        RadiationActivity activity = Robolectric.buildActivity(RadiationActivity.class, intent).setup().get();
        for (int id : new int[] {R.id.textView, R.id.textView2, R.id.card_view2, R.id.valX, R.id.valY, R.id.valZ,
                R.id.sound, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void disclaimerShowsUntilAgreed() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("agreed", prefs.getString("agree", null));
        launch();
        // The second launch finds "agreed" in preferences and shows no dialog, so the latest
        // dialog is still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readingsFollowTheBands() {
        RadiationActivity activity = launch().get();
        String pulse = "Electromagnetic Pulse Detected", emp = "EMP Radiation Detected";
        // Each band edge is tested on both sides: 54 and 55, 89 and 90, 139 and 140.
        Object[][] bands = {{54, "Searching...", Color.WHITE}, {55, pulse, Color.RED}, {89, pulse, Color.RED},
            {90, emp, Color.RED}, {139, emp, Color.RED}, {140, "Very High Radidation Detected", Color.WHITE}};
        for (Object[] band : bands) {
            int m = (Integer) band[0];
            // The vector's length is sqrt(m² + 0.16), just above m, so the integer shown is m; for
            // m = 54 it is about 54.0015, shown as 54 µT.
            send(-0.6f * m, 0.8f * m, 0.4f);
            assertEquals(m + " \u00b5T", activity.magnitudeText.getText().toString());
            assertEquals(band[1], activity.statusText.getText().toString());
            assertEquals(band[2], activity.cardView.getCardBackgroundColor().getDefaultColor());
            // A beep is expected only in the two red bands.
            assertEquals("beep at " + m, band[1] == pulse || band[1] == emp, activity.mediaPlayer.isPlaying());
            // Pausing lets the next band's check see whether that reading starts playback itself.
            if (activity.mediaPlayer.isPlaying()) activity.mediaPlayer.pause();
        }
        // The last reading, m = 140, gives components -84, 112 and 0.4, shown as whole numbers.
        assertEquals("-84 112 0", activity.xval.getText() + " " + activity.yval.getText() + " " + activity.zval.getText());
    }

    @Test
    public void soundButtonMutesAndIsRemembered() {
        RadiationActivity activity = launch().get();
        activity.soundBtn.performClick();
        assertTrue(prefs.getBoolean("mutekey", false));
        assertEquals(R.drawable.ic_volume_off_black_24dp, icon(activity));
        // Sixty µT lies in the pulse band, which would beep if sound were on.
        send(60, 0, 0);
        assertFalse(activity.mediaPlayer.isPlaying());
        // A fresh activity reads the stored mute flag and starts with the muted icon.
        assertEquals(R.drawable.ic_volume_off_black_24dp, icon(launch().get()));
        activity.soundBtn.performClick();
        assertFalse(prefs.getBoolean("mutekey", true));
        assertEquals(R.drawable.ic_volume_up_black_24dp, icon(activity));
    }

    @Test
    public void noMagnetometerLeavesWithAToast() {
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        assertTrue(launch().get().isFinishing());
        assertEquals("Your device doesn't have Magnetometer Sensor!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheLoadedInterstitialElseLeaves() {
        RadiationActivity activity = launch().get();
        // The stub's show() clears the loaded flag and calls onAdClosed, so isLoaded being true
        // again means the close handler asked for a new ad.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue("a new interstitial is asked for", activity.interstitialAd.isLoaded());
        activity = launch().get();
        // An interstitial that was never loaded makes back press skip the ad and finish directly.
        activity.interstitialAd = new InterstitialAd(context);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingsComeBackAfterPauseAndAfterStop() {
        ActivityController<RadiationActivity> controller = launch();
        // While paused, the reading of 50 must leave the magnitude text empty.
        controller.pause();
        send(50, 0, 0);
        assertEquals("", controller.get().magnitudeText.getText().toString());
        controller.resume();
        send(60, 0, 0);
        assertEquals("60 \u00b5T", controller.get().magnitudeText.getText().toString());
        // A full stop and restart checks that listening resumes after onStop as well as after
        // onPause.
        controller.pause().stop().restart().start().resume();
        send(70, 0, 0);
        assertEquals("70 \u00b5T", controller.get().magnitudeText.getText().toString());
    }

    @Test
    public void manifestDeclaresTheNamedPermission() throws Exception {
        // The permission comes from the app's generated Manifest class and must be
        // signature-protected.
        PermissionInfo info = context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
