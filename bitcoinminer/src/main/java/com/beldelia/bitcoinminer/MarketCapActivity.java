/*
 * Lists coins fetched from a public ticker endpoint and opens a detail screen for a tapped coin.
 * onCreate finishes at once when no network is active. Otherwise it starts LoadData, which
 * downloads the JSON on a pool thread and then, on the UI thread, parses it with Gson into
 * listCoin and binds it to the ListView through ListCoinAdapter. The search box and the item click
 * both read listCoin: the search scrolls to the first match, and the click copies ten fields of
 * the chosen coin into a Bundle after an interstitial closes or fails to load.
 */
package com.beldelia.bitcoinminer;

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
     * Extra name under which the whole Bundle is put on the intent. The constants below are the
     * keys of the single fields inside that Bundle.
     */
    public static final String BUNDLE = "bundle";
    public static final String SYSMBOL = "symbol";
    public static final String PUSD = "price_usd";
    public static final String PBTC = "price_btc";
    public static final String MCUSD = "market_cap_usd";
    public static final String ASUPPLY = "availble_supply";
    public static final String TSUPPLY = "total_supply";
    public static final String MSUPPLY = "max_supply";
    public static final String PCHANGE1H = "percent_change_1h";
    public static final String PCHANGE24H = "percent_change_24h";
    public static final String PCHANGE7D = "percent_change_7d";
    private InterstitialAd admobInterstitial;
    /**
     * Stays null until onPostExecute, and after that is never null, though it may be empty.
     */
    private ArrayList<Coin> listCoin;
    private final String APIGetCoin = "https://api.coinmarketcap.com/v1/ticker/";
    private ListView lvCoin;
    private ListCoinAdapter adapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_cap);
        getSupportActionBar().setTitle("Coin Market Cap");

        // finish does not stop onCreate, but because of this else branch nothing else is set up,
        // so adView stays null on this path.
        if (!isNetworkConnected()){
            Toast.makeText(getApplicationContext(),"Check your internet connection",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            lvCoin = (ListView)findViewById(R.id.lvCoin);
            lvCoin.setOnItemClickListener(lvItemClick);

            // The thread pool lets this download run next to other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    AdapterView.OnItemClickListener lvItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            showFullscreenAds(CoinDetailActivity.class, pos);
        }
    };

    /**
     * position is used as an index into listCoin, which holds only if the adapter shows listCoin
     * in the same order. Both listener paths send the same ten fields, so a change to one must be
     * made to the other as well.
     */
    private void showFullscreenAds(final Class tclass, final int position){
        admobInterstitial = new InterstitialAd(MarketCapActivity.this);
        admobInterstitial.setAdUnitId(getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayAdmobInterstitial();
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                if (null != tclass){
                    Intent intent = new Intent(getApplicationContext(), tclass);
                    Bundle bundle = new Bundle();
                    // Every value is put as a String, so the receiving screen has to read them
                    // with getString under the same keys.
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
            public void onAdFailedToLoad(int i) {
                if (null != tclass){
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

    public void displayAdmobInterstitial(){
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }
    }

    /**
     * The search view comes from the mnSearch item of the main menu. Each change to the query
     * scrolls the list; nothing happens on submit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main,menu);
        MenuItem item = menu.findItem(R.id.mnSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // The list is not there until the data has loaded
                if (listCoin == null)
                    return false;
                // Matching ignores case and checks the name, then the symbol. For example "btc"
                // matches a symbol "BTC". An empty query matches the first coin and scrolls back
                // to the top.
                for(int i = 0; i < listCoin.size();i++){
                    if(listCoin.get(i).getName().toUpperCase().contains(s.toUpperCase())||listCoin.get(i).getSymbol().toUpperCase().contains(s.toUpperCase())){
                        // Puts the matched row at the top of the list, with no offset, scrolling
                        // over 200 ms.
                        lvCoin.smoothScrollToPositionFromTop(i,0,200);
                        break;
                    }
                }
                // Returning false leaves the SearchView's own handling of the text in place.
                return false;
            }
        });
        return true;
    }

    /**
     * Only checks that a default network exists, not that the endpoint can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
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

    /**
     * This still runs when onCreate finished early, which is why adView is null-checked here and
     * in onPause and onResume.
     */
    @Override
    public void onDestroy(){
        if (adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    class LoadData extends AsyncTask<Void,Void,String> {
        /**
         * Returns the body as one string, or "" when the request fails or the status is not 200.
         */
        protected String doInBackground(Void... params) {
            String JSONStr = "";
            HttpsURLConnection connection = null;
            try{
                URL url = new URL(APIGetCoin);
                connection = (HttpsURLConnection) url.openConnection();
                // The connect and read timeouts are each 60 seconds, so a stalled server can hold
                // this thread for up to a minute per phase.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("GET");
                InputStream inputStream = connection.getInputStream();
                // On error statuses getInputStream itself throws, and the catch below returns ""
                // in that case.
                if(connection.getResponseCode() == 200 && inputStream != null){
                    BufferedReader buffered = new BufferedReader(new InputStreamReader(inputStream));
                    String line = buffered.readLine();
                    while(line != null){
                        // The line breaks are dropped while joining. JSON does not depend on them,
                        // so parsing is unaffected.
                        JSONStr += line;
                        line = buffered.readLine();
                    }
                }
            }catch (IOException ex){
                ex.printStackTrace();
                // Lines read before a failure are no whole list.
                JSONStr = "";
            }finally {
                // Runs on success and on failure alike, so the connection is released on both
                // paths.
                if (connection != null) connection.disconnect();
            }
            return JSONStr;
        }

        /**
         * Runs on the UI thread, so it can touch views and listCoin without locking.
         */
        protected void onPostExecute(String jsonStr){
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Gson returns null for the empty string that doInBackground gives on failure.
            Coin[] coin = gson.fromJson(jsonStr,Coin[].class);
            listCoin = new ArrayList<>();
            // An empty response gives no array
            if(coin != null){
                for(Coin c : coin){
                    listCoin.add(c);
                }
            } else {
                Toast.makeText(getApplicationContext(),"Could not load the coin list",Toast.LENGTH_SHORT).show();
            }
            if(listCoin!= null){
                // The adapter is set even when the list is empty, so the ListView shows an empty
                // list rather than staying without an adapter.
                adapter = new ListCoinAdapter(listCoin,getLayoutInflater(),MarketCapActivity.this);
                lvCoin.setAdapter(adapter);
            }
        }
    }
}
