/*
 * Robolectric tests that drive the customization screen from the main list, using the ShopTest
 * helpers against the local shop server started for each test. Each test opens a product's
 * customization through a row of the main list. It then taps rows, banners or buttons and checks
 * the edited choice list, the cart or the toast. The choices helper flattens customizations into
 * "id:value:price" strings so a whole list can be compared at once. FavoritesTest also uses this
 * helper.
 */
package me.evvivex.chinchinae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.evvivex.chinchinae.models.Customization;
import me.evvivex.chinchinae.models.Product;

public class CustomizationTest extends ShopTest {

    /**
     * Keeps list order, so assertions also check the order in which choices were added; a null id
     * or price prints as "null", as in "null:Happy birthday:null".
     */
    static List<String> choices(List<Customization> customizations) {
        List<String> choices = new ArrayList<>();
        for (Customization customization : customizations)
            choices.add(customization.id + ":" + customization.value + ":" + customization.price);
        return choices;
    }

    @Test
    public void screenShowsASectionPerModCategoryThatFoldsAndTheUpsellingBanner() {
        CustomizationActivity customization = customize(startMain(), 1);
        LinearLayout sections = customization.findViewById(R.id.mod_cats_container);
        // One section is built per mod category of this product, three here; the second section is
        // the toppings section.
        assertEquals(3, sections.getChildCount());
        View list = customization.findViewById(R.id.customization_linear);
        // The option list starts collapsed, and each click of customization_btn flips it, so two
        // clicks bring it back to GONE.
        assertEquals(View.GONE, list.getVisibility());
        customization.findViewById(R.id.customization_btn).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        customization.findViewById(R.id.customization_btn).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Toppings", text(sections.getChildAt(1), R.id.lbladds));

        View banner = customization.findViewById(R.id.upselling_linear);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Greeting card", text(banner, R.id.upselling_title));
        // The banner toggles the upsell item: the first click records it as "71:1:10", and the
        // second click takes it out again.
        banner.performClick();
        assertEquals(List.of("71:1:10"), choices(customization.getEditedArrayList()));
        banner.performClick();
        assertTrue(customization.getEditedArrayList().isEmpty());
    }

    @Test
    public void theThreeListsEditTheChoices() {
        CustomizationActivity customization = customize(startMain(), 1);
        tap(customization, R.id.customization_lv, 1);
        tap(customization, R.id.adds_lv, 0);
        tap(customization, R.id.presentation_lv, 1);
        // Entries follow the order of the taps, one entry from each of the three lists.
        assertEquals(List.of("12:Two:10", "21:1:5", "32:Pink:4"), choices(customization.getEditedArrayList()));
        Customization layers = customization.getEditedArrayList().get(0);
        // selected holds the index of the chosen option in valueOr: "Two" is index 1 of
        // "One,Two,Three".
        assertEquals("1", layers.selected);
        assertEquals("One,Two,Three", layers.valueOr);
        ListView adds = customization.findViewById(R.id.adds_lv);
        // A freshly built row of the adds list shows a check mark once its item is chosen, so the
        // adapter reads the chosen state from its items.
        assertEquals("\u2713", text(adds.getAdapter().getView(0, null, adds), R.id.item_value));
    }

    @Test
    public void optionZeroAndRegularStoreNothingAndASecondCheckRemoves() {
        CustomizationActivity customization = customize(startMain(), 1);
        // The returned row view is clicked again below, so the test sees how repeated clicks on
        // one row change the choices.
        View size = tap(customization, R.id.customization_lv, 0);
        // The first tap picks option zero, which adds no entry.
        assertTrue(customization.getEditedArrayList().isEmpty());
        size.performClick();
        assertEquals(List.of("11:Large:10"), choices(customization.getEditedArrayList()));
        size.performClick();
        assertTrue(customization.getEditedArrayList().isEmpty());

        View nuts = tap(customization, R.id.adds_lv, 0);
        nuts.performClick();
        assertTrue(customization.getEditedArrayList().isEmpty());
        // Unticking also resets the adapter's own item to "0", not just the edited list.
        assertEquals("0", ((Customization) ((ListView) customization.findViewById(R.id.adds_lv)).getAdapter().getItem(0)).selected);
    }

    @Test
    public void customizeAsksThePopQuestionAndTheTickPutsTheProductWithItsChoicesAndTheFreeItemIntoTheCart() {
        MainActivity main = startMain();
        // Customize on this row first asks a question in PopActivity and only then opens the
        // customization screen.
        row(main, 0).findViewById(R.id.customize).performClick();
        assertEquals(1, MainActivity.toCust);
        PopActivity pop = next(main, PopActivity.class);
        ((EditText) pop.findViewById(R.id.pop_answer)).setText("Sara");
        pop.findViewById(R.id.pop_ok).performClick();
        // The answer is held in the static PopActivity.specialCust, which ShopTest resets before
        // each test.
        assertEquals("What should we write on the cake?", PopActivity.specialCust.name);
        assertEquals("Sara", PopActivity.specialCust.selected);
        CustomizationActivity customization = loaded(next(pop, CustomizationActivity.class));
        assertEquals(1, customization.product.getId().intValue());
        tap(customization, R.id.customization_lv, 1);
        ((EditText) customization.findViewById(R.id.additional_inst)).setText("Happy birthday");
        customization.findViewById(R.id.header_tick).performClick();
        assertTrue(customization.isFinishing());
        Product cake = MainActivity.cart.getCart().get(0);
        // After the tick, the cart entry holds the taps, then the instruction as an entry with no
        // id, then the question's answer under id 500.
        assertEquals(List.of("12:Two:10", "null:Happy birthday:null", "500:Sara:null"), choices(cake.getCustomizationArrayList()));
        // The tick also puts a second item, the birthday candle, into the cart right after the
        // cake.
        assertEquals("Birthday Candle", MainActivity.cart.getCart().get(1).getName());
        // specialCust is cleared after use, so a later customization of another product does not
        // carry the answer.
        assertNull(PopActivity.specialCust);

        CustomizationActivity cookies = customize(main, 1);
        cookies.findViewById(R.id.header_tick).performClick();
        assertEquals(3, MainActivity.cart.getCart().size());
        // The badge counts cart entries, and the free item counts too: cake, candle and cookies
        // make 3.
        assertEquals("3", text(main.findViewById(android.R.id.content), R.id.cart_count));
    }

    @Test
    public void specialCharactersInTheInstructionAddNothing() {
        CustomizationActivity customization = customize(startMain(), 1);
        ((EditText) customization.findViewById(R.id.additional_inst)).setText("No nuts!");
        customization.findViewById(R.id.header_tick).performClick();
        // The '!' makes the tick refuse: a toast is shown, nothing is added and the screen stays
        // open.
        assertEquals("Remove the special characters added and only keep the text!", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.cart.getCart().isEmpty());
        assertFalse(customization.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        CustomizationActivity customization = customize(startMain(), 1);
        customization.findViewById(R.id.back).performClick();
        assertTrue(customization.isFinishing());
    }

    @Test
    public void serverErrorsCloseTheProgressAndSavingReportsThem() {
        // With a user set, saving goes to the server instead of opening the login.
        MainActivity.userId = 7;
        MainActivity main = startMain();
        // The base URL is changed only after the main list has loaded, so the later requests reach
        // a path the server answers with 404.
        MainActivity.baseUrl = server.url().replace("/app/", "/gone/");
        CustomizationActivity customization = customize(main, 1);
        customization.findViewById(R.id.save_favorites).performClick();
        waitFor(() -> MainActivity.poplang[26].equals(ShadowToast.getTextOfLatestToast()));
        // The failure must also hide the progress dialog, not only show the error toast.
        assertFalse(customization.progress.isShowing());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicShowsTheArabicRowsAndScreen() {
        MainActivity main = startMain();
        assertEquals("كعكة الشوكولاتة والكريمة", text(row(main, 0), R.id.productTitle));
        CustomizationActivity customization = customize(main, 1);
        LinearLayout sections = customization.findViewById(R.id.mod_cats_container);
        assertEquals("الحجم", text(sections.getChildAt(0), R.id.lblcust));
        // Sections are laid out right to left in this locale.
        assertEquals(View.LAYOUT_DIRECTION_RTL, sections.getChildAt(0).getLayoutDirection());
        View size = tap(customization, R.id.customization_lv, 0);
        assertEquals("الحجم", text(size, R.id.item_name));
        assertEquals("صغير", text(size, R.id.item_value));
        assertEquals("بطاقة تهنئة", text(customization.findViewById(R.id.upselling_linear), R.id.upselling_title));
    }
}
