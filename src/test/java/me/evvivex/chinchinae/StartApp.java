package me.evvivex.chinchinae;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/**
 * Starts the app under Robolectric against the stand-in shop server and prints its first screen:
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends ShopTest {

    @Test
    public void start() {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.products);
        System.out.println("Cart: " + text(main.findViewById(android.R.id.content), R.id.cart_count));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(main, i);
            boolean price = row.findViewById(R.id.productPrice).getVisibility() == View.VISIBLE;
            System.out.println(text(row, R.id.productTitle) + " | " + text(row, R.id.productDesc) + (price ? " | " + text(row, R.id.productPrice) : ""));
        }
    }
}
