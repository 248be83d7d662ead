/*
 * Robolectric tests that drive the main screen through its product rows, using the ShopTest
 * helpers startMain, row, text and next. They check the first rows' text and price visibility, and
 * the quantity panel's opening, counting and closing. They also check that a quick add puts the
 * typed quantity into the cart and logs AddToCart, and that a pop answer then goes to the product
 * already in the cart.
 */
package me.evvivex.chinchinae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import me.evvivex.chinchinae.models.Product;

public class CatalogueTest extends ShopTest {

    @Test
    public void startShowsTheCatalogueRowsAndTheBadge() {
        MainActivity main = startMain();
        // The badge counts cart entries and reads "0" on this start.
        assertEquals("0", text(main.findViewById(android.R.id.content), R.id.cart_count));
        View cake = row(main, 0);
        assertEquals("Chocolate & Cream Cake", text(cake, R.id.productTitle));
        assertEquals("Dark chocolate & fresh cream, the baker's choice", text(cake, R.id.productDesc));
        assertEquals("AED 120", text(cake, R.id.productPrice));
        assertEquals(View.VISIBLE, cake.findViewById(R.id.productPrice).getVisibility());
        assertEquals(View.INVISIBLE, row(main, 2).findViewById(R.id.productPrice).getVisibility());
    }

    @Test
    public void quantityPanelOpensCountsAndCloses() {
        View cake = row(startMain(), 0);
        cake.findViewById(R.id.productAddToCart).performClick();
        assertEquals(View.VISIBLE, cake.findViewById(R.id.productLinear).getVisibility());
        assertEquals(View.GONE, cake.findViewById(R.id.productInfoLinear).getVisibility());
        cake.findViewById(R.id.plus).performClick();
        cake.findViewById(R.id.plus).performClick();
        assertEquals("3", text(cake, R.id.quantity));
        // Three minus taps from 3 leave 1, not 0: 3 becomes 2, then 1, and the third tap stays at
        // 1.
        for (int i = 0; i < 3; i++)
            cake.findViewById(R.id.minus).performClick();
        assertEquals("1", text(cake, R.id.quantity));
        cake.findViewById(R.id.exit_product).performClick();
        assertEquals(View.GONE, cake.findViewById(R.id.productLinear).getVisibility());
        assertEquals(View.VISIBLE, cake.findViewById(R.id.productInfoLinear).getVisibility());
    }

    @Test
    public void quickAddPutsTheTypedQuantityIntoTheCartAndAsksThePopQuestion() {
        MainActivity main = startMain();
        View cookies = row(main, 1);
        // One plus tap from the starting quantity 1 gives 2, which the quick add then puts into
        // the cart.
        cookies.findViewById(R.id.plus).performClick();
        cookies.findViewById(R.id.quickAdd).performClick();
        Product added = MainActivity.cart.getCart().get(0);
        assertEquals("Cookie Box", added.getName());
        assertEquals(2, added.getQuantity().intValue());
        // The badge shows one entry even though that entry's quantity is 2.
        assertEquals("1", text(main.findViewById(android.R.id.content), R.id.cart_count));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.equals("AddToCart")));

        // The cake has a pop question: its answer goes to the cake already in the cart.
        row(main, 0).findViewById(R.id.quickAdd).performClick();
        PopActivity pop = next(main, PopActivity.class);
        assertEquals("What should we write on the cake?", text(pop.findViewById(android.R.id.content), R.id.pop_question));
        ((EditText) pop.findViewById(R.id.pop_answer)).setText("Sara");
        pop.findViewById(R.id.pop_ok).performClick();
        // The cake is the second cart entry. The answer is appended to it as a customization with
        // id 500, not added as a new cart entry.
        Product cake = MainActivity.cart.getCart().get(1);
        assertEquals("Sara", cake.getCustomizationArrayList().get(0).value);
        assertEquals(500, cake.getCustomizationArrayList().get(0).id.intValue());
        assertTrue(pop.isFinishing());
    }
}
