/*
 * Robolectric tests of logging in, the favorites list and saving customizations as favorites, all
 * run against the local shop server. A test logs in by setting MainActivity.userId directly, or
 * through LoginActivity. favorites() fills the server's saved map for user 7 and product 2 before
 * the main screen starts, so the favorites request finds that product. Tests then check the rows,
 * the heart color, the toasts and the strings the server stores.
 */
package me.evvivex.chinchinae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.evvivex.chinchinae.models.Customization;
import me.evvivex.chinchinae.models.Product;

public class FavoritesTest extends ShopTest {
    /**
     * The server's stored form: records split by '|' and fields by ',', each
     * "id,productId,name,price,time,value". The "text" record carries the instruction in its name
     * field and has an empty value. The trailing '|' is part of the expected string.
     */
    static final String SAVED = "12,2,Layers,10,1700000000,Two|21,2,Nuts,5,1700000000,1|text,2,Less sugar,0,1700000000,|";

    static void login(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in as the data file's user and shows the favorites, which hold the cookie box. */
    MainActivity favorites() {
        // The user is set directly instead of logging in.
        MainActivity.userId = 7;
        // The key "7,2" matches what the server builds from user_id and product_id.
        server.saved.put("7,2", SAVED);
        MainActivity main = startMain();
        main.findViewById(R.id.favorites).performClick();
        ListView list = main.findViewById(R.id.products);
        // Favorites load asynchronously; fromFravorite turns 1 once they are shown.
        waitFor(() -> MainActivity.fromFravorite == 1);
        // Only product 2 has a saved entry, so there is a single row.
        assertEquals(1, list.getAdapter().getCount());
        return main;
    }

    static int heartColor(CustomizationActivity customization) {
        // The heart's text color is grey while the product is not a favorite and the secondary
        // color once it is saved.
        return ((TextView) customization.findViewById(R.id.text_fav)).getCurrentTextColor();
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordsAndSetsTheUser() {
        MainActivity main = startMain();
        main.findViewById(R.id.favorites).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login(login, "sara@store.example", "");
        // An empty password is refused before any request, so the toast can be checked without
        // waiting.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        login(login, "sara@store.example", "wrong");
        waitFor(() -> login.getString(R.string.login_refused).equals(ShadowToast.getTextOfLatestToast()));
        // The server answers "0" for a wrong password, and the user stays unset.
        assertNull(MainActivity.userId);
        login(login, "sara@store.example", "cake123");
        waitFor(login::isFinishing);
        // On success, the login screen closes and userId takes the id returned by the server.
        assertEquals(7, MainActivity.userId.intValue());
    }

    @Test
    public void favoritesButtonTogglesBetweenFavoritesAndCatalogue() {
        MainActivity main = favorites();
        assertEquals("Cookie Box", text(row(main, 0), R.id.productTitle));
        assertTrue(row(main, 0).findViewById(R.id.productFav) != null);
        main.findViewById(R.id.favorites).performClick();
        // A second click leaves favorites and shows the full catalogue again.
        assertEquals(0, MainActivity.fromFravorite);
        assertEquals(3, ((ListView) main.findViewById(R.id.products)).getAdapter().getCount());
        server.saved.clear();
        main.findViewById(R.id.favorites).performClick();
        // With nothing saved, going back to favorites lists no rows.
        waitFor(() -> ((ListView) main.findViewById(R.id.products)).getAdapter().getCount() == 0);
    }

    @Test
    public void saveAsFavoriteSendsTheChoicesAndColorsTheHeart() {
        MainActivity.userId = 7;
        CustomizationActivity customization = customize(startMain(), 1);
        // The heart starts grey because the server's favorite check answers "0".
        waitFor(() -> heartColor(customization) == Color.parseColor(MainActivity.greyColor));
        tap(customization, R.id.customization_lv, 1);
        tap(customization, R.id.adds_lv, 0);
        Customization pop = new Customization();
        pop.id = 500;
        pop.value = "Sara";
        // An entry with id 500 is added by hand; the assertion below shows that it is not sent
        // with the favorite.
        customization.getEditedArrayList().add(pop);
        ((EditText) customization.findViewById(R.id.additional_inst)).setText("Less sugar");
        customization.findViewById(R.id.save_favorites).performClick();
        waitFor(() -> MainActivity.poplang[31].equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.parseColor(MainActivity.secondaryColor), heartColor(customization));
        String time = SAVED.split(",")[4];
        // Every save writes a new time, so each 10-digit field between commas is replaced by
        // SAVED's time before the strings are compared.
        assertEquals(SAVED, server.saved.get("7,2").replaceAll(",\\d{10},", "," + time + ","));
        ((EditText) customization.findViewById(R.id.additional_inst)).setText("Less sugar, no nuts|thanks");
        customization.findViewById(R.id.save_favorites).performClick();
        waitFor(() -> server.saved.get("7,2").contains("thanks"));
        // Commas and '|' in the instruction become spaces so they cannot break the record format:
        // "Less sugar, no nuts|thanks" is stored as "Less sugar  no nuts thanks", with two spaces
        // where ", " was.
        assertTrue(server.saved.get("7,2").matches(".*\\|text,2,Less sugar  no nuts thanks,0,\\d+,\\|"));
    }

    @Test
    public void saveAsFavoriteWithoutLoginOpensTheLogin() {
        CustomizationActivity customization = customize(startMain(), 1);
        customization.findViewById(R.id.save_favorites).performClick();
        next(customization, LoginActivity.class);
        // Without a user, saving opens the login and sends nothing.
        assertTrue(server.saved.isEmpty());
    }

    @Test
    public void customizeFromFavoritesPreselectsTheSavedChoicesAndInstruction() {
        CustomizationActivity customization = customize(favorites(), 0);
        EditText instruction = customization.findViewById(R.id.additional_inst);
        // The instruction and the heart arrive from separate server calls, so the test waits for
        // each one.
        waitFor(() -> instruction.getText().toString().equals("Less sugar"));
        waitFor(() -> heartColor(customization) == Color.parseColor(MainActivity.secondaryColor));
        assertEquals(List.of("12:Two:10", "21:1:5"), CustomizationTest.choices(customization.getEditedArrayList()));
        tap(customization, R.id.customization_lv, 1);
        // Tapping the layers row drops entry 12 and appends it after entry 21, now with "Three" at
        // price 20.
        assertEquals(List.of("21:1:5", "12:Three:20"), CustomizationTest.choices(customization.getEditedArrayList()));
        customization.findViewById(R.id.save_favorites).performClick();
        waitFor(() -> MainActivity.poplang[37].equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quickAddFromFavoritesAddsACopyWithTheSavedChoices() {
        MainActivity main = favorites();
        row(main, 0).findViewById(R.id.quickAdd).performClick();
        waitFor(() -> MainActivity.poplang[30].equals(ShadowToast.getTextOfLatestToast()));
        Product cookies = MainActivity.cart.getCart().get(0);
        // The toast comes before the saved choices are loaded into the cart copy, so the test
        // waits for all three.
        waitFor(() -> cookies.getCustomizationArrayList().size() == 3);
        assertEquals(List.of("12:Two:10", "21:1:5", "null:Less sugar:null"), CustomizationTest.choices(cookies.getCustomizationArrayList()));
        row(main, 0).findViewById(R.id.plus).performClick();
        // The cart copy's quantity is 1 after plus is tapped on a freshly built favorites row.
        assertEquals(1, cookies.getQuantity().intValue());
    }

    @Test
    public void favoriteRowsReportServerErrors() {
        MainActivity.userId = 7;
        server.saved.put("7,2", SAVED);
        MainActivity main = startMain();
        // The redirect happens after startup, so the favorite row actions hit paths the server
        // answers with 404.
        MainActivity.baseUrl = server.url().replace("/app/", "/gone/");
        main.findViewById(R.id.favorites).performClick();
        waitFor(() -> MainActivity.fromFravorite == 1);
        row(main, 0).findViewById(R.id.quickAdd).performClick();
        // Each failing action must close its dialog; the test waits for that before checking the
        // toast, the cart or the row count.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.poplang[26], ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.cart.getCart().isEmpty());
        row(main, 0).findViewById(R.id.productFav).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((ListView) main.findViewById(R.id.products)).getAdapter().getCount());
    }

    @Test
    public void heartRemovesTheRowOnlyWhenTheServerConfirms() {
        MainActivity main = favorites();
        ListView list = main.findViewById(R.id.products);
        // With the entry gone, the server answers "failed" to the removal, so the row must stay.
        server.saved.clear();
        row(main, 0).findViewById(R.id.productFav).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        server.saved.put("7,2", SAVED);
        row(main, 0).findViewById(R.id.productFav).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The second removal succeeds, which empties the list and deletes the key.
        assertFalse(server.saved.containsKey("7,2"));
    }

    @Test
    public void goToFavoritesOpensTheCustomizationOfTheFavorite() {
        MainActivity main = startMain();
        Product cookies = MainActivity.catalogue.get(1);
        // Called directly instead of through a row; it sets fromFravorite and starts the next
        // screen with the product as the "product" extra.
        main.goToFavorites(cookies, null, 1);
        assertEquals(1, MainActivity.fromFravorite);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cookies.getId(), ((Product) intent.getSerializableExtra("product")).getId());
    }
}
