/*
 * Runs a simulated miner screen in which no hashing takes place. A Timer runs GenerateTask every
 * 1.8 seconds on its own thread. While the start button is in its STOP state and a network is
 * active, each tick adds a fixed 0.00000001 to the shared StaticVariable.coin, saves it to
 * preferences and posts the new total and a random speed to the UI thread. The start button
 * listener flips GenerateTask.started. Drawer items for the other screens, the back-button dialog
 * and the start button all go through showFullscreenAds, which loads an interstitial and opens the
 * chosen screen, if any, once the ad closes or fails to load.
 */
package com.beldelia.bitcoinminer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private AdView adView;
    /**
     * Feeds only the random speed text shown while running.
     */
    final Random myRandom = new Random();
    private InterstitialAd admobInterstitial;
    private TextView txtCoin, txtSpeed;
    private Button btnStart;

    /**
     * Created once with the activity and scheduled in initView. A TimerTask can be scheduled only
     * once, so initView must not run twice on the same instance.
     */
    GenerateTask genTask = new GenerateTask();
    Timer timeoutTimer;

    /**
     * Always shows seven decimals, so 0.0000123 prints as "0.0000123". A single 0.00000001 step is
     * below that precision, so the shown total moves only after several ticks.
     */
    DecimalFormat format = new DecimalFormat("0.0000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initView();

        // Must follow initView, which is where btnStart is looked up.
        btnStart.setOnClickListener(btnStart_OnClick);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void initView() {
        txtCoin = (TextView) findViewById(R.id.txtCoin);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        btnStart = (Button) findViewById(R.id.btnStart);

        // The first tick comes after 1 second and the following ones every 1.8 seconds. They run
        // on the Timer's background thread, so GenerateTask has to hop to the UI thread before it
        // touches views.
        timeoutTimer = new Timer();
        timeoutTimer.scheduleAtFixedRate(genTask, 1000, 1800);

        // Restores the total saved by earlier ticks; on a first run the stored value is missing
        // and this gives 0.
        StaticVariable.coin = getBestScore();
        txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
    }

    /**
     * Called on every tick: from the timer thread when idle or offline, and from the UI thread
     * while running. commit writes at once, so the saved total is at most one tick behind.
     */
    public void saveBestScore(float score) {
        // The file is per activity and the key must match getBestScore.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("findingnumber_bestscore", score);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved yet.
     */
    private float getBestScore() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        float val = settings.getFloat("findingnumber_bestscore", 0);
        return val;
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it loads. The target screen
     * opens when the ad is closed, or straight away if loading fails. Passing null shows the ad
     * and opens nothing.
     */
    private void showFullscreenAds(final Class tclass){
        admobInterstitial = new InterstitialAd(MainActivity.this);
        admobInterstitial.setAdUnitId(getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayAdmobInterstitial();
                super.onAdLoaded();
            }
            public void onAdClosed() {
                if (null != tclass){
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    startActivity(intent);
                }
            }
            @Override
            public void onAdFailedToLoad(int i) {
                if (null != tclass){
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The isLoaded check keeps show from running on an ad that has not finished loading. Here it
     * is only reached from onAdLoaded.
     */
    public void displayAdmobInterstitial(){
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }
    }

    /**
     * Answering Yes starts the ad load and finishes this activity right away. The login screen is
     * opened later from the ad listener, once the ad closes or fails. Answering No only dismisses
     * the dialog; the dialog is not cancelable, so tapping outside it does nothing.
     */
    public void showAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Withdraw");
        builder.setMessage("Are you want to Sign out");

        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                showFullscreenAds(LoginActivity.class);
                MainActivity.super.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();alertDialog.show();
    }
    /**
     * Back never closes the screen directly; it always asks through the sign-out dialog first.
     */
    @Override
    public void onBackPressed() {
        showAlertDialog();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // If mining is running, the button text is "STOP". performClick then runs
        // btnStart_OnClick, which sets started to false and resets the button before another
        // screen is opened.
        if ("STOP".contentEquals(btnStart.getText()))
            btnStart.performClick();
        if (id == R.id.nav_miner) {
            showFullscreenAds(MainActivity.class);
        } else if (id == R.id.nav_withdraw) {
            showFullscreenAds(WithdrawActivity.class);
        } else if (id == R.id.nav_news) {
            showFullscreenAds(NewsActivity.class);
        } else if (id == R.id.nav_market) {
            showFullscreenAds(MarketCapActivity.class);
        } else {
            // Only the share and rate branches close the drawer here; the four screen branches
            // leave it as it is while their ad loads.
            if (id == R.id.nav_share) {
                // Both the share text and the rate intent build the store page address from this
                // app's package name.
                String urlShare = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                String text = getString(R.string.app_name) + "! Download here: " + urlShare;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, "Share");
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share link!"));
            } else if (id == R.id.nav_send) {
                Intent intentRate = new Intent(Intent.ACTION_VIEW);
                intentRate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                // When no app can handle the view intent, StartGplayActivity returns false and the
                // toast is shown instead.
                if (!StartGplayActivity(intentRate))
                    Toast.makeText(getApplicationContext(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Turns a missing handler into a false result rather than a crash. Any other exception from
     * startActivity is not caught here.
     */
    private boolean StartGplayActivity(Intent intent) {
        boolean result = false;
        try {
            startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException ex) {
        }
        return result;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView!=null){
            adView.resume();
        }
    }

    @Override
    public void onPause(){
        if (adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        if (adView!=null){
            adView.destroy();
        }
        // Stops further ticks. Without this, the timer thread would keep saving the total and
        // posting updates to the views of a destroyed activity.
        timeoutTimer.cancel();
        super.onDestroy();
    }

    /**
     * True whenever any network is active, even one that cannot reach the internet; false when
     * there is no default network.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Each tick takes one of four paths: connected and started adds to the coin and shows a speed;
     * offline and started switches the button back to START; not started, connected or not, only
     * saves the current total.
     */
    class GenerateTask extends TimerTask {

        /**
         * Written on the timer thread and read inside the posted Runnable, which prints them as
         * "whole.fraction", for example 3 and 7 give "3.7 KH/s".
         */
        int speedWhole = 0; int speedFraction = 0;
        boolean started = false;
        @Override
        public void run() {
            // This is checked on every tick, so losing the network while running stops mining on
            // the next tick.
            if(isNetworkConnected()) {
                if (started) {
                    // The shown speed is random and no hashing takes place. speedWhole is 2 to 4 and
                    // speedFraction is 0 to 9, giving "2.0" to "4.9 KH/s".
                    speedFraction = 0 + myRandom.nextInt(10);
                    speedWhole = 2 + myRandom.nextInt(3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The coin is updated and saved on the UI thread, in the same Runnable
                            // that redraws the text.
                            StaticVariable.coin += 0.00000001;
                            saveBestScore(StaticVariable.coin);
                            txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
                            txtSpeed.setText(speedWhole+"."+speedFraction+" KH/s");
                        }
                    });
                }
                else saveBestScore(StaticVariable.coin);
            }
            else if (started){
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void run() {
                        // Adds nothing, so the total stays where it was. The steps below redraw
                        // the text and undo the running state the same way a STOP click does.
                        StaticVariable.coin += 0.00f;
                        saveBestScore(StaticVariable.coin);
                        txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
                        txtSpeed.setText("0 KH/s");
                        btnStart.setBackground(getResources().getDrawable(R.drawable.button_start));
                        btnStart.setText("START");
                        // After this, later ticks take the idle path until the button is pressed
                        // again.
                        started = false;

                        Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_LONG).show();
                    }
                });
            }
            else saveBestScore(StaticVariable.coin);
        }
    }

    /**
     * Every press requests an ad with no target screen. The state flips straight away rather than
     * after the ad: START sets started and shows STOP, and STOP clears started, shows START and
     * resets the speed to "0 KH/s".
     */
    public View.OnClickListener btnStart_OnClick = new View.OnClickListener(){
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onClick(View view) {
            showFullscreenAds(null);
            if (!genTask.started) {
                genTask.started = true;
                btnStart.setBackground(getResources().getDrawable(R.drawable.button_stop));
                btnStart.setText("STOP");
            }
            else {
                btnStart.setBackground(getResources().getDrawable(R.drawable.button_start));
                btnStart.setText("START");
                txtSpeed.setText("0 KH/s");
                genTask.started = false;
            }
        }
    };
}
