/*
 * Shows live magnetometer readings. The activity registers for magnetic field events, computes
 * each sample's vector length, rounds it, and sorts it into four bands. Each band sets the status
 * text and card colour, and the middle two bands also beep. The "mutekey" preference is toggled by
 * the sound button and read on every event. The "agree" preference decides whether the disclaimer
 * appears at start. Back press shows an interstitial when one is loaded, and closing that ad
 * finishes the activity.
 */
package com.cyrenor.empdetector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class RadiationActivity extends AppCompatActivity implements SensorEventListener{
    /**
     * Obtained in onCreate and used by every lifecycle method that registers or unregisters this
     * listener.
     */
    SensorManager sensorManager;
    /**
     * Stays null when the device reports no magnetic field sensor.
     */
    Sensor magnetometer;
    Button helpBtn;
    TextView magnitudeText, statusText, xval, yval, zval;
    CardView cardView;
    /**
     * Axis values of the latest sample, overwritten on each event.
     */
    Float x, y, z;
    Button soundBtn;
    /**
     * One player created in onCreate serves every beep and is released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    Double magnitude;
    /**
     * Loaded in onCreate, shown from onBackPressed, and requested again after each close.
     */
    InterstitialAd interstitialAd;
    ProgressiveGauge pg;
    @Override
    protected void onStart() {
        super.onStart();
        // Any stored value other than "agreed", including the default when unset, shows the
        // dialog, so it reappears on every start until accepted.
        if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agree", "not agreed").equals("agreed")){
            AlertDialog.Builder alert = new AlertDialog.Builder(RadiationActivity.this);
            alert.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so the agree button is the only way to close it, and that button
            // records consent.
            alert.setCancelable(false);
            alert.setTitle("Disclaimer");
            alert.setMessage("The app uses your magnetometer sensor to detect Electromagnetic Pulse (emp radiation). The results may vary due to sensor quality. The app beeps when there is an emp radiation activity. It may beep on metals too. Follow the instructions and use as directed.");
            alert.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes synchronously, so the next onStart already reads "agreed".
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("agree", "agreed").commit();
                    dialog.dismiss();
                }
            });

            // The created dialog is discarded; show() builds and displays its own.
            alert.create();
            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radiation);
        magnitudeText = findViewById(R.id.textView);
        statusText = findViewById(R.id.textView2);
        xval = findViewById(R.id.valX);
        yval = findViewById(R.id.valY);
        zval = findViewById(R.id.valZ);
        // MediaPlayer.create returns a prepared player, so start() can be called later without a
        // prepare step.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        cardView = findViewById(R.id.card_view2);
        soundBtn = findViewById(R.id.sound);
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag and the icon together, so the icon always shows the state
                // after the click.
                if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey", false)){
                    soundBtn.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey", true).commit();
                }else{
                    soundBtn.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey", false).commit();

                }
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!= null){
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // The third argument is a sampling period in microseconds, so 1000 asks for roughly
            // one event per millisecond, as a hint to the platform.
            sensorManager.registerListener(this, magnetometer, 1000);

        }else{
            Toast.makeText(this, "Your device doesn't have Magnetometer Sensor!", Toast.LENGTH_LONG).show();
            // Calls the superclass directly, so leaving here never goes through this class's
            // interstitial path.
            super.onBackPressed();
        }

        //checking the preferences to show and hide sound muting
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey", false)){
            soundBtn.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
        }else{
            soundBtn.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
        }

        //adMob interstitial loading
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Completes the back navigation that onBackPressed diverted to the ad; zero
                // animation ids suppress the transition.
                RadiationActivity.this.finish();
                RadiationActivity.this.overridePendingTransition(0,0);
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

        interstitialAd.loadAd(adRequest);
    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        // For this sensor type the three values are field strength in microtesla along the device
        // axes.
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        // Euclidean length, e.g. x=60, y=80, z=0 gives 100, which rounds to m=100 and falls in the
        // 90–139 band.
        magnitude = Math.sqrt((x * x)+(y*y)+(z*z));
        long m = Math.round(magnitude);
        magnitudeText.setText(m+" \u00b5T");
        xval.setText(String.valueOf(Math.round(x)));
        yval.setText(String.valueOf(Math.round(y)));
        zval.setText(String.valueOf(Math.round(z)));

        // Bands on the rounded value: below 55 idle, 55–89 and 90–139 red with beep, 140 and up
        // white without beep; e.g. 30,40,0 gives 50 and shows "Searching...".
        if(m < 55 ){

            statusText.setText("Searching...");
            cardView.setCardBackgroundColor(Color.WHITE);

        }else if(m >=55 && m < 90){
            statusText.setText("Electromagnetic Pulse Detected");
            // The mute flag is read on every event, so a button toggle takes effect on the next
            // sample.
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey", false)) {
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }
            cardView.setCardBackgroundColor(Color.RED);
        }else if(m >=90 && m < 140){
            statusText.setText("EMP Radiation Detected");
            cardView.setCardBackgroundColor(Color.RED);
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey", false)) {
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }
        }else if(m >=140){
            statusText.setText("Very High Radidation Detected");
            cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public void onBackPressed(){
        // The ad close handler then finishes the activity, so back still leaves, just after the
        // ad.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the listener removed in onPause, after a pause alone and after a stop.
        sensorManager.registerListener(this, magnetometer, 1000);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor events while the activity is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        // Released after the listener is removed, so no later event reaches start() on a released
        // player.
        mediaPlayer.release();
    }
}
