package me.evvivex.chinchinae;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/**
 * Runs the app against the stand-in shop server on 127.0.0.1, from a clean shared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    ShopServer server;

    @Before
    public void startServer() throws IOException {
        server = new ShopServer(0);
        MainActivity.baseUrl = server.url();
        MainActivity.userId = null;
        MainActivity.fromFravorite = 0;
        MainActivity.toCust = 0;
        MainActivity.cart = new Cart();
        MainActivity.modCatsList = new ArrayList<>();
        PopActivity.specialCust = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.products);
        waitFor(() -> list.getAdapter() != null && !MainActivity.modCatsList.isEmpty());
        return main;
    }

    /** A fresh view of the row at position in the shown list. */
    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.products);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row at position of the list with the given id, and returns the row. */
    static View tap(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        View row = listView.getAdapter().getView(position, null, listView);
        row.performClick();
        return row;
    }

    /** Starts the activity that from started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            fail("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps customize on the row and opens the screen that the app starts, loaded. */
    static CustomizationActivity customize(MainActivity main, int position) {
        row(main, position).findViewById(R.id.customize).performClick();
        return loaded(next(main, CustomizationActivity.class));
    }

    static CustomizationActivity loaded(CustomizationActivity customization) {
        waitFor(() -> !customization.progress.isShowing());
        return customization;
    }
}
