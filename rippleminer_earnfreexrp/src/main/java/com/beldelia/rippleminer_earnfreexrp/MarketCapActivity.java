/*
 * Fetches the CoinMarketCap v1 ticker list, parses it with Gson into Coin objects and shows them
 * in a ListView through ListCoinAdapter. onCreate leaves at once when there is no network;
 * otherwise it loads the banner and starts LoadData on the thread pool. LoadData's onPostExecute
 * runs on the UI thread and fills listCoin, which both the row click and the search read. Tapping
 * a row shows an interstitial and then opens CoinDetailActivity with that coin's fields as Strings
 * in a Bundle. The search box scrolls to the first match instead of filtering the list.
 */
package com.beldelia.rippleminer_earnfreexrp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class MarketCapActivity extends AppCompatActivity {
    /**
     * The detail bundle goes under BUNDLE, with each field of the chosen coin under the keys below.
     */
    public static final String ASUPPLY = "availble_supply";
    /**
     * The Bundle of fields travels in the intent extras under this name.
     */
    public static final String BUNDLE = "bundle";
    public static final String MCUSD = "market_cap_usd";
    public static final String MSUPPLY = "max_supply";
    public static final String PBTC = "price_btc";
    public static final String PCHANGE1H = "percent_change_1h";
    public static final String PCHANGE24H = "percent_change_24h";
    public static final String PCHANGE7D = "percent_change_7d";
    public static final String PUSD = "price_usd";
    public static final String SYSMBOL = "symbol";
    public static final String TSUPPLY = "total_supply";
    private AdView adView;
    /**
     * Created only after the data arrives.
     */
    private ListCoinAdapter adapter;
    private InterstitialAd admobInterstitial;
    private final String APIGetCoin = "https://api.coinmarketcap.com/v1/ticker/";
    /**
     * Null until onPostExecute runs; after that it is never null, and it is empty when parsing
     * gave nothing.
     */
    private ArrayList<Coin> listCoin;
    private ListView lvCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_cap);
        getSupportActionBar().setTitle("Coin Market Cap");
        // Returning right after finish skips the view lookups and the request, leaving adView
        // null; that is why the lifecycle methods check it.
        if (!isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        lvCoin = (ListView) findViewById(R.id.lvCoin);
        lvCoin.setOnItemClickListener(lvItemClick);
        // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    AdapterView.OnItemClickListener lvItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes listCoin directly, because the adapter is built from that list with
            // no header rows added here.
            showFullscreenAds(CoinDetailActivity.class, position);
        }
    };

    /**
     * Both listener paths build the same Bundle, so the detail screen opens whether or not an ad
     * was shown; the fields are read from listCoin when the callback fires.
     */
    private void showFullscreenAds(final Class tclass, final int position) {
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayAdmobInterstitial();
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                if (tclass != null) {
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    Bundle bundle = new Bundle();
                    bundle.putString(SYSMBOL, listCoin.get(position).getSymbol());
                    bundle.putString(PUSD, listCoin.get(position).getPrice_usd());
                    bundle.putString(PBTC, listCoin.get(position).getPrice_btc());
                    bundle.putString(MCUSD, listCoin.get(position).getMarket_cap_usd());
                    bundle.putString(ASUPPLY, listCoin.get(position).getAvailable_supply());
                    bundle.putString(TSUPPLY, listCoin.get(position).getTotal_supply());
                    bundle.putString(MSUPPLY, listCoin.get(position).getMax_supply());
                    bundle.putString(PCHANGE1H, listCoin.get(position).getPercent_change_1h());
                    bundle.putString(PCHANGE24H, listCoin.get(position).getPercent_change_24h());
                    bundle.putString(PCHANGE7D, listCoin.get(position).getPercent_change_7d());
                    intent.putExtra(BUNDLE, bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (tclass != null) {
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    Bundle bundle = new Bundle();
                    bundle.putString(SYSMBOL, listCoin.get(position).getSymbol());
                    bundle.putString(PUSD, listCoin.get(position).getPrice_usd());
                    bundle.putString(PBTC, listCoin.get(position).getPrice_btc());
                    bundle.putString(MCUSD, listCoin.get(position).getMarket_cap_usd());
                    bundle.putString(ASUPPLY, listCoin.get(position).getAvailable_supply());
                    bundle.putString(TSUPPLY, listCoin.get(position).getTotal_supply());
                    bundle.putString(MSUPPLY, listCoin.get(position).getMax_supply());
                    bundle.putString(PCHANGE1H, listCoin.get(position).getPercent_change_1h());
                    bundle.putString(PCHANGE24H, listCoin.get(position).getPercent_change_24h());
                    bundle.putString(PCHANGE7D, listCoin.get(position).getPercent_change_7d());
                    intent.putExtra(BUNDLE, bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void displayAdmobInterstitial() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mnSearch = menu.findItem(R.id.mnSearch);
        ((SearchView) MenuItemCompat.getActionView(mnSearch)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False leaves the submit to the SearchView's default handling.
                return false;
            }

            // Scrolls the list to the first coin whose name or symbol contains the query.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing to search until the coin list has loaded.
                if (listCoin == null) {
                    return false;
                }
                // Linear, case-insensitive scan of name and then symbol; e.g. "xr" matches a
                // symbol "XRP". Empty text matches index 0, since every string contains "".
                int i = 0;
                while (true) {
                    if (i >= listCoin.size()) {
                        break;
                    } else if (!listCoin.get(i).getName().toUpperCase().contains(newText.toUpperCase()) && !listCoin.get(i).getSymbol().toUpperCase().contains(newText.toUpperCase())) {
                        i++;
                    } else {
                        // Puts the matching row at the top with a 200 ms scroll.
                        lvCoin.smoothScrollToPositionFromTop(i, 0, 200);
                        break;
                    }
                }
                return false;
            }
        });
        return true;
    }

    class LoadData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String jsonStr = "";
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(APIGetCoin);
                connection = (HttpsURLConnection) url.openConnection();
                // Connecting and each read are each limited to 60 s.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("GET");
                // For error statuses getInputStream throws IOException, so the 200 check below
                // only filters other non-error codes.
                InputStream is = connection.getInputStream();
                if (connection.getResponseCode() == 200 && is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        // Lines are joined without separators, which JSON parsing does not need.
                        jsonStr = jsonStr + line;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Lines read before a failure are no whole list.
                jsonStr = "";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Empty when the status was not 200 or the read failed.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Gson gson = new GsonBuilder().create();
            // Gson returns null for empty input, which leads to the toast below.
            Coin[] coins = gson.fromJson(jsonString, Coin[].class);
            listCoin = new ArrayList<>();
            if (coins != null) {
                for (Coin coin : coins) {
                    listCoin.add(coin);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Could not load the coin list", Toast.LENGTH_SHORT).show();
            }
            // An empty list still gets an adapter, so the ListView shows no rows.
            if (listCoin != null) {
                adapter = new ListCoinAdapter(listCoin, getLayoutInflater(), MarketCapActivity.this);
                lvCoin.setAdapter(adapter);
            }
        }
    }

    /**
     * Counts any active network as connected, whether or not it reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when onCreate ended early because there was no network.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity itself pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy releases the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
