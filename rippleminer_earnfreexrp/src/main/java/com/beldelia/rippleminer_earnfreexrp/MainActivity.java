/*
 * Shows a balance kept in this activity's private preferences, and adds a fixed step to it on a
 * background timer while START is on and a network is active. onCreate wires the drawer and then
 * calls initView, which starts the timer and loads the saved balance into the shared
 * StaticVariable.coin. GenerateTask runs on the Timer's own thread, reads its started flag, and
 * posts every balance and view change to the UI thread with runOnUiThread. The start button and
 * the drawer entries first request an interstitial ad; a target screen opens once the ad closes or
 * fails to load. The back key asks for confirmation before going to the login screen.
 */
package com.beldelia.rippleminer_earnfreexrp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Replaced on each showFullscreenAds call, so displayAdmobInterstitial acts on whichever ad
     * was requested last.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private TextView txtCoin, txtSpeed;
    /**
     * Used by timer ticks only to pick the speed text that is displayed.
     */
    final Random myRandom = new Random();
    /**
     * Created and started in initView and cancelled in onDestroy; its only task is genTask.
     */
    Timer timeoutTimer;
    /**
     * A TimerTask can be scheduled only once, so initView must run only once per activity
     * instance.
     */
    GenerateTask genTask = new GenerateTask();
    private Button btnStart;
    /**
     * Shows seven decimals, one fewer than the 0.00000001 added per tick, so about ten ticks pass
     * before the last shown digit moves, e.g. 0.0000000 to 0.0000001.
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
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must come before the next line, because initView is what assigns btnStart.
        initView();

        btnStart.setOnClickListener(btnStart_OnClick);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The first tick comes after 1 s and then every 1.8 s; ticks add to the stored balance that is
     * loaded here.
     */
    public void initView(){
        txtCoin = (TextView) findViewById(R.id.txtCoin);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        btnStart = (Button) findViewById(R.id.btnStart);
        timeoutTimer = new Timer();
        timeoutTimer.scheduleAtFixedRate(genTask,1000,1800);
        StaticVariable.coin = getBestScore();
        txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
    }

    /**
     * commit writes synchronously. This runs on every tick, sometimes from the timer thread and
     * sometimes from the UI thread, and uses the same key that getBestScore reads.
     */
    public void saveBestScore(float score) {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("findingnumber_bestscore",score);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved yet, so on first launch the balance starts at zero.
     */
    private float getBestScore() {
        SharedPreferences settings =  getPreferences(MODE_PRIVATE);
        float best_score = settings.getFloat("findingnumber_bestscore", 0);
        return best_score;
    }

    /**
     * A null tclass only shows the ad. Otherwise the target starts on close or on load failure, so
     * navigation still happens when no ad is available.
     */
    private void showFullscreenAds(final Class tclass) {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayAdmobInterstitial();
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                if (tclass != null) {
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (tclass != null) {
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    startActivity(intent);
                }
            }
        });
    }

    public void displayAdmobInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Withdraw");
        builder.setMessage("Are you want to Sign out");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                showFullscreenAds(LoginActivity.class);
                // finish runs at once, before the ad has loaded; LoginActivity is started later
                // from the ad listener.
                MainActivity.super.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so only the dialog's Yes leaves this screen.
        showAlertDialog();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The programmatic click runs btnStart_OnClick, which stops the task and resets the
        // button; that click also requests its own untargeted ad before the one below.
        if("STOP".contentEquals(btnStart.getText())){
            btnStart.performClick();
        }

        // nav_miner starts a new MainActivity on top of this one, and that instance runs initView
        // and its own timer.
        if (id == R.id.nav_miner) {
            showFullscreenAds(MainActivity.class);
        } else if (id == R.id.nav_withdraw) {
            showFullscreenAds(WithdrawActivity.class);
        }else if (id == R.id.nav_news) {
            showFullscreenAds(NewsActivity.class);
        }else if (id == R.id.nav_market) {
            showFullscreenAds(MarketCapActivity.class);
        } else {
            // Only the share and rate branches reach the closeDrawer call below; the ad branches
            // leave the drawer as it is.
            if (id == R.id.nav_share) {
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
                // False means no installed app could handle the store link.
                if (!StartGplayActivity(intentRate)) {
                    Toast.makeText(getApplicationContext(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Turns ActivityNotFoundException into a false result instead of a crash.
     */
    private boolean StartGplayActivity(Intent aIntent) {
        boolean ActivityResolved = false;
        try {
            startActivity(aIntent);
            ActivityResolved = true;
        } catch (ActivityNotFoundException ex) {
        }
        return (ActivityResolved);
    }

    /**
     * Toggles genTask.started and the button. The text "START"/"STOP" also serves as the state
     * that onNavigationItemSelected checks. Both branches request an untargeted ad.
     */
    public View.OnClickListener btnStart_OnClick = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View view) {
            showFullscreenAds(null);
            if(!genTask.started){
                genTask.started = true;
                btnStart.setBackground(getResources().getDrawable(R.drawable.button_stop));
                btnStart.setText("STOP");
            }else{
                btnStart.setBackground(getResources().getDrawable(R.drawable.button_start));
                btnStart.setText("START");
                // Reset here because ticks write the speed only while the task is started.
                txtSpeed.setText("0 KH/s");
                genTask.started = false;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Stops further ticks, which would otherwise keep saving preferences after the activity is
        // gone.
        timeoutTimer.cancel();
        super.onDestroy();
    }

    /**
     * Counts any active network as connected, whether or not it reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    // Adds to the balance on every tick while started; stops when the network is gone.
    class GenerateTask extends TimerTask {

        /**
         * Whole part is 2 to 4 and fraction 0 to 9; e.g. nextInt(3)=1 and nextInt(10)=7 display
         * "3.7 KH/s".
         */
        int speedFraction,speedWhole;
        /**
         * Set on the UI thread by the button and by the offline branch, and read on the timer
         * thread each tick.
         */
        boolean started = false;
        public void run() {

            if(isNetworkConnected()){
                if (started) {
                    speedFraction = myRandom.nextInt(10) + 0;
                    speedWhole = myRandom.nextInt(3) + 2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One step per 1.8 s tick is 2000 ticks an hour, so the balance grows
                            // by about 0.00002 per hour while running.
                            StaticVariable.coin += 0.00000001;
                            saveBestScore(StaticVariable.coin);
                            txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
                            txtSpeed.setText(speedWhole + "." + speedFraction + " KH/s");
                        }
                    });
                } else {
                    // While stopped, each tick still saves the current balance, directly on the
                    // timer thread.
                    saveBestScore(StaticVariable.coin);
                }
            }else {
                if(started){
                    // On losing the network while running, resets the UI and clears started, so
                    // increments stay off until START is pressed again.
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void run() {
                            StaticVariable.coin += 0;
                            saveBestScore(StaticVariable.coin);
                            txtCoin.setText(format.format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
                            txtSpeed.setText("0 KH/s");
                            btnStart.setBackground(getResources().getDrawable(R.drawable.button_start));
                            btnStart.setText("START");
                            started = false;
                            Toast.makeText(getApplicationContext(),"Check your internet connection",Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    saveBestScore(StaticVariable.coin);
                }
            }

        }
    }
}
