/*
 * Turns the Bundle passed in by the market screen into label and value lines in one TextView that
 * fills the screen, and uses the symbol value again as the action-bar title.
 */
package com.beldelia.rippleminer_earnfreexrp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the ten values of the coin tapped in the market list, read from the Bundle under
 * MarketCapActivity.BUNDLE with its key constants.
 */
public class CoinDetailActivity extends AppCompatActivity {

    /**
     * Paired with KEYS by index, so both arrays must keep the same length and order; the loop runs
     * to KEYS.length.
     */
    private static final String[] LABELS = {"Symbol", "Price USD", "Price BTC", "Market cap USD",
            "Available supply", "Total supply", "Max supply", "Change 1h %", "Change 24h %", "Change 7d %"};
    private static final String[] KEYS = {MarketCapActivity.SYSMBOL, MarketCapActivity.PUSD,
            MarketCapActivity.PBTC, MarketCapActivity.MCUSD, MarketCapActivity.ASUPPLY,
            MarketCapActivity.TSUPPLY, MarketCapActivity.MSUPPLY, MarketCapActivity.PCHANGE1H,
            MarketCapActivity.PCHANGE24H, MarketCapActivity.PCHANGE7D};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(MarketCapActivity.BUNDLE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            // A key missing from the Bundle gives null, which is appended as the text null; a
            // price_usd of "0.5" gives the line "Price USD: 0.5".
            text.append(LABELS[i]).append(": ").append(bundle.getString(KEYS[i])).append('\n');
        }
        TextView txtDetail = new TextView(this);
        txtDetail.setText(text);
        setContentView(txtDetail);
        getSupportActionBar().setTitle(bundle.getString(MarketCapActivity.SYSMBOL));
    }
}
