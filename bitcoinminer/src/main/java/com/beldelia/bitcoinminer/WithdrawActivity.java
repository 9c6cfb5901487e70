/*
 * Reads the shared balance once at creation into a single text view, so it does not change while
 * this screen stays open.
 */
package com.beldelia.bitcoinminer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The drawer's Withdraw screen: shows the balance as MainActivity shows it.
 */
public class WithdrawActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Withdraw");
        TextView txtCoin = new TextView(this);
        // The pattern forces seven decimals: a zero balance reads 0.0000000.
        txtCoin.setText(new DecimalFormat("0.0000000").format(StaticVariable.coin) + " " + getString(R.string.coin_unit));
        setContentView(txtCoin);
    }
}
