package com.beldelia.testkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import tickerstub.TickerServer;

/**
 * The jobs of one miner app, each run from its launcher through the app's own classes. Each app's
 * module runs them with its coin unit.
 */
public abstract class MinerAppTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String OFFLINE = "Check your internet connection";
    /**
     * Every coin key but name; coins() gives coin i the value key plus i for each, so coin 2's
     * price_usd is price_usd2.
     */
    private static final String[] FIELDS = {"symbol", "price_usd", "price_btc", "market_cap_usd",
            "available_supply", "total_supply", "max_supply", "percent_change_1h",
            "percent_change_24h", "percent_change_7d"};

    private final String unit;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Main screens launched in the current test; JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<Activity> mains = new ArrayList<>();
    /**
     * Lets a test drive later lifecycle steps of a started activity, as backAsksToSignOut does
     * with pause, stop and destroy.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    protected MinerAppTest(String unit) {
        this.unit = unit;
    }

    @After
    public void stopTimers() throws Exception {
        for (Activity main : mains) {
            // If MainActivity renames or drops timeoutTimer, every test fails here after it has
            // run.
            java.lang.reflect.Field timer = main.getClass().getDeclaredField("timeoutTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(main)).cancel();
        }
    }

    @Test
    public void start() {
        Activity main = launch();
        String screen = screen(main.getWindow().getDecorView());
        System.out.println(screen);
        // Balance, speed and button label must be consecutive visible texts, e.g. 0.0000000 BTC,
        // then 0 KH/s, then START.
        assertTrue(screen, screen.contains("0.0000000 " + unit + "\n0 KH/s\nSTART"));
    }

    @Test
    public void miningAddsOneStepATickUntilStopped() {
        Activity main = launch();
        click(main, "btnStart");
        assertEquals("STOP", text(main, "btnStart"));
        assertEquals(id("button_stop", "drawable"), shadowOf(view(main, "btnStart").getBackground()).getCreatedFromResId());
        // Waits for a speed between 2.0 and 4.9 with one decimal, e.g. 3.1 KH/s; by then exactly
        // one step, 0.00000001, must have been saved.
        waitFor(() -> text(main, "txtSpeed").matches("[2-4]\\.[0-9] KH/s"));
        assertEquals(0.00000001f, saved(), 1e-12f);

        click(main, "btnStart");
        assertEquals("START", text(main, "btnStart"));
        assertEquals(id("button_start", "drawable"), shadowOf(view(main, "btnStart").getBackground()).getCreatedFromResId());
        float balance = saved();
        // Two seconds after stopping, the speed must read zero and the saved balance must equal
        // the value read just after the stop.
        sleep(2000);
        assertEquals("0 KH/s", text(main, "txtSpeed"));
        assertEquals(balance, saved(), 0);
    }

    @Test
    public void balanceIsSavedOnTicksAndRestoredAtNextStart() {
        // A preset of 0.000000149 shows as 0.0000001; one tick adds 0.00000001, giving
        // 0.000000159, which the next launch shows as 0.0000002.
        app.getSharedPreferences("MainActivity", 0).edit().putFloat("findingnumber_bestscore", 0.000000149f).commit();
        Activity main = launch();
        assertEquals("0.0000001 " + unit, text(main, "txtCoin"));
        click(main, "btnStart");
        waitFor(() -> saved() > 0.000000149f);
        click(main, "btnStart");
        assertEquals("0.0000002 " + unit, text(launch(), "txtCoin"));
    }

    @Test
    public void losingTheNetworkStopsMining() {
        Activity main = launch();
        click(main, "btnStart");
        offline();
        // The toast is polled for, as the lost network is not noticed by this call; mining must
        // then be stopped and the speed zeroed.
        waitFor(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("START", text(main, "btnStart"));
        assertEquals("0 KH/s", text(main, "txtSpeed"));
    }

    @Test
    public void drawerOpensEachScreenOnceNoAdLoaded() {
        Activity main = launch();
        String[][] screens = {{"nav_miner", "MainActivity"}, {"nav_withdraw", "WithdrawActivity"},
                {"nav_news", "NewsActivity"}, {"nav_market", "MarketCapActivity"}};
        for (String[] screen : screens) {
            // Mining is started before each item so that choosing the item can be seen to stop it.
            click(main, "btnStart");
            navigate(main, screen[0]);
            assertEquals("START", text(main, "btnStart"));
            // Nothing may be started before the main looper runs; after idle(), which also runs
            // the ad stub's posted failure callback, exactly one start must be queued, and taking
            // it leaves none for the next round's check.
            assertNull(shadowOf(app).peekNextStartedActivity());
            idle();
            assertEquals(pkg + "." + screen[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareSendsTheStoreLink() {
        navigate(launch(), "nav_share");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(id("app_name", "string")) + "! Download here: " + STORE + pkg,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreOrSaysItCannot() {
        Activity main = launch();
        navigate(main, "nav_send");
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + pkg, rate.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity handles, so the second Rate must fall back to the toast.
        shadowOf(app).checkActivities(true);
        navigate(main, "nav_send");
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToSignOut() throws Exception {
        Activity main = launch();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // The controller completes the lifecycle that finish() only begins; the tick time must
        // then stay the same across two seconds.
        controllers.get(main).pause().stop().destroy();
        long lastTick = lastTick(main);
        sleep(2000);
        assertEquals("the timer ticks on after destroy", lastTick, lastTick(main));
        // The screen started by signing out is built and its content's first child clicked, which
        // must start MainActivity, as LoginActivity's Sign in button does.
        Activity login = start(shadowOf(app).getNextStartedActivity());
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(pkg + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawShowsTheBalance() {
        // open() launches the main screen first, which loads this preset into StaticVariable.coin,
        // the value the withdraw screen shows.
        app.getSharedPreferences("MainActivity", 0).edit().putFloat("findingnumber_bestscore", 0.0001234f).commit();
        Activity withdraw = open("nav_withdraw");
        assertTrue(screen(withdraw.getWindow().getDecorView()).contains("0.0001234 " + unit));
    }

    @Test
    public void marketClosesOffline() {
        offline();
        // The market must already be finishing when open() returns, with the same toast the miner
        // shows.
        assertTrue(open("nav_market").isFinishing());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketListsTheTickersCoins() throws Exception {
        Activity market = loadMarket(coins(3));
        assertEquals(3, coinList(market).getCount());
        // Rows follow ListCoinAdapter: name and symbol on one line, the USD price on the next.
        assertTrue(screen(market.getWindow().getDecorView()).contains("Coin 2 (symbol2)\nprice_usd2 USD\n"));
        // An empty body and no server at all must both end in an adapter with no rows, as
        // loadMarket waits for an adapter to be set.
        assertEquals(0, coinList(loadMarket("")).getCount());
        assertEquals(0, coinList(loadMarket((String) null)).getCount());

        // The connection drops after some lines of the list.
        HttpsServer cut = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        cut.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        cut.createContext("/", exchange -> {
            // Length 0 makes the response chunked; the handler throws after the flush, so the
            // connection is cut before the final chunk, and the list must come out empty.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(coins(3).replace("},", "},\n").getBytes("UTF-8"));
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        cut.start();
        assertEquals(0, coinList(loadMarket(cut)).getCount());
    }

    @Test
    public void searchScrollsToTheFirstMatch() throws Exception {
        Activity market = loadMarket(coins(30));
        ListView lvCoin = coinList(market);
        SearchView search = (SearchView) market.findViewById(id("mnSearch", "id"));
        // Only coin 17's symbol, XRP, holds rp, and only when case is ignored, so a first visible
        // row of 17 also shows that matching ignores case.
        search.setQuery("rp", false);
        // Advances the looper's clock a second, running anything posted within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(17, lvCoin.getFirstVisiblePosition());
        search.setQuery("nothing", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A query with no match must leave the list where it was.
        assertEquals(17, lvCoin.getFirstVisiblePosition());

        // Typing before the list has loaded: the load is held back here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Activity loading = open("nav_market");
        ((SearchView) loading.findViewById(id("mnSearch", "id"))).setQuery("rp", false);
        // The no-op executor keeps the load from running, so no adapter is set, and the query
        // before it must not throw.
        assertNull(coinList(loading).getAdapter());
    }

    @Test
    public void tappingACoinShowsItsDetails() throws Exception {
        ListView lvCoin = coinList(loadMarket(coins(3)));
        // Taps position 1, so every detail line must end in the value with index 1, e.g. Price
        // USD: price_usd1.
        lvCoin.performItemClick(lvCoin.getChildAt(1), 1, 1);
        idle();
        String detail = screen(start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView());
        for (String field : FIELDS) {
            assertTrue(detail, detail.contains(": " + field + "1\n"));
        }
    }

    /** Opens the market with the ticker stand-in serving json (none when null) and waits for its list. */
    private Activity loadMarket(String json) throws Exception {
        HttpsServer ticker = null;
        if (json != null) {
            // TickerServer serves from a file, so the JSON is first written to a new temp file.
            File file = File.createTempFile("coins", ".json");
            Files.write(file.toPath(), json.getBytes("UTF-8"));
            ticker = TickerServer.start(443, file.toPath());
        }
        return loadMarket(ticker);
    }

    /** Opens the market while ticker (if any) serves it, waits for its list, then stops ticker. */
    private Activity loadMarket(HttpsServer ticker) {
        try {
            Activity market = open("nav_market");
            // A market that never sets an adapter fails the test after ten seconds with timed out.
            waitFor(() -> coinList(market).getAdapter() != null);
            return market;
        } finally {
            // stop(0) frees port 443 at once, on success or failure, so the next server can bind
            // it.
            if (ticker != null) ticker.stop(0);
        }
    }

    private ListView coinList(Activity market) {
        return (ListView) view(market, "lvCoin");
    }

    /** A JSON array of n coins; coin 17 is the first whose name or symbol holds "rp". */
    private static String coins(int n) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // A comma goes before every coin but the first: coins(2) is [{"name":"Coin
            // 0","symbol":"symbol0",...},{"name":"Coin 1",...}], and coins(0) is [].
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(i == 17 ? "Ripple" : "Coin " + i).append('"');
            for (String field : FIELDS) {
                json.append(",\"").append(field).append("\":\"").append(i == 17 && field.equals("symbol") ? "XRP" : field + i).append('"');
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
        Activity main = start(launch);
        // Recorded so that stopTimers cancels this screen's timer.
        mains.add(main);
        return main;
    }

    /** Opens a drawer item's screen from the launcher, as the user does. */
    private Activity open(String item) {
        navigate(launch(), item);
        // Lets the chosen screen's deferred start happen before its intent is taken.
        idle();
        return start(shadowOf(app).getNextStartedActivity());
    }

    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume and makes the window visible, so views can be
            // read and clicked.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void navigate(Activity main, String item) {
        ((NavigationView) view(main, "nav_view")).getMenu().performIdentifierAction(id(item, "id"), 0);
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** When the main screen's timer task last ran. */
    private static long lastTick(Activity main) throws Exception {
        java.lang.reflect.Field task = main.getClass().getDeclaredField("genTask");
        task.setAccessible(true);
        // This is when the task last began a run; an unchanged value across a wait means it did
        // not run.
        return ((TimerTask) task.get(main)).scheduledExecutionTime();
    }

    private float saved() {
        return app.getSharedPreferences("MainActivity", 0).getFloat("findingnumber_bestscore", -1);
    }

    private int id(String name, String type) {
        // Gives 0 for an unknown name, so a renamed view or resource makes the lookup come back
        // null and the test fail.
        return app.getResources().getIdentifier(name, type, pkg);
    }

    private View view(Activity activity, String name) {
        return activity.findViewById(id(name, "id"));
    }

    private String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private void click(Activity activity, String name) {
        view(activity, name).performClick();
        idle();
    }

    /** The texts that a screen shows, a line each, in the order they stand. */
    private static String screen(View view) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons are TextViews too, so their labels count; an empty text adds no line.
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder lines = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the timer and loads run on their threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to ten seconds, running the looper before each check so posted
        // results can land.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** Waits in real time, running the main looper meanwhile. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
