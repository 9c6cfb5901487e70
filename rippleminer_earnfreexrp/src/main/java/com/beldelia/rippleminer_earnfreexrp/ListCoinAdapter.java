/*
 * Feeds the market ListView from the coin list it is given, in the platform's two-line row layout;
 * getView reuses a recycled row when the list passes one and fills both lines from the coin at
 * that position.
 */
package com.beldelia.rippleminer_earnfreexrp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The market list's rows: a coin's name and symbol over its USD price.
 */
public class ListCoinAdapter extends BaseAdapter {

    private final ArrayList<Coin> listCoin;
    private final LayoutInflater inflater;

    public ListCoinAdapter(ArrayList<Coin> listCoin, LayoutInflater inflater, Context context) {
        // The list is kept by reference, not copied, so it holds whatever the caller later puts in
        // or takes out of it.
        this.listCoin = listCoin;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return listCoin.size();
    }

    @Override
    public Object getItem(int position) {
        return listCoin.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a coin's id changes whenever the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Coin coin = listCoin.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(coin.getName() + " (" + coin.getSymbol() + ")");
        ((TextView) row.findViewById(android.R.id.text2)).setText(coin.getPrice_usd() + " USD");
        return row;
    }
}
