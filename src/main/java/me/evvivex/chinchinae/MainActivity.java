/*
 * Starts the shop. It reads the device language, paints the header and shows the cart count. It
 * then fetches the modifier categories as JSON and the catalogue as XML, each asynchronously, and
 * fills the list with ProductAdapter rows. Static fields carry state between screens, and main
 * keeps the latest created instance. Static helpers such as getFrosting and updateCart reach views
 * and start activities through main, so onCreate must have run first. The favorites button
 * switches between the catalogue and the signed-in user's favorites, or opens login while no user
 * id is set.
 */
package me.evvivex.chinchinae;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.util.ArrayList;

import me.evvivex.chinchinae.adapters.ProductAdapter;
import me.evvivex.chinchinae.models.Category;
import me.evvivex.chinchinae.models.ModCat;
import me.evvivex.chinchinae.models.ModCats;
import me.evvivex.chinchinae.models.Product;

import okhttp3.ResponseBody;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Starts the app: the catalogue from the server, the cart badge and the favorites button. Holds
 * the state that the other screens share.
 */
public class MainActivity extends Activity {

    /**
     * The shop's server; every Retrofit client and product image address starts with it.
     */
    public static String baseUrl = "https://www.store.example/app/";
    public static String appName = "Shop";
    /**
     * Holds only "ar" or "en". onCreate sets it from the first locale, and the screens choose
     * Arabic or English text by comparing it with "ar".
     */
    public static String mylang = "en";
    /**
     * Colors are hex strings for Color.parseColor; onCreate applies mainColor to the header.
     */
    public static String mainColor = "#5d4037", iconsColor = "#ffffff", headerTitleColor = "#ffffff",
            greyColor = "#9e9e9e", secondaryColor = "#e91e63", categorySelectedBarColor = "#ffa000",
            blackColor = "#000000", proMinusBtnColor = "#c62828", proPlusBtnColor = "#2e7d32",
            proButtonsColor = "#5d4037", proTitleColor = "#212121", proDescColor = "#616161",
            proPriceColor = "#2e7d32", proQtyColor = "#212121", productFavIconColor = "#e91e63";
    public static String[] poplang;
    public static AppEventsLogger logger;
    /**
     * Null until LoginActivity stores the id the server returned. While it is null, the favorites
     * button opens login.
     */
    public static Integer userId;
    /**
     * 1 while the favorites list is shown; the customization screen then loads the saved choices.
     */
    public static int fromFravorite = 0;
    /**
     * 1 when the customization screen follows the pop question, 0 for a quick add.
     */
    public static int toCust = 0;
    /**
     * The getModCats answer replaces this list as a whole when it arrives. It stays empty if that
     * call fails or has not returned yet.
     */
    public static ArrayList<ModCat> modCatsList = new ArrayList<>();
    public static Cart cart = new Cart();
    /**
     * The product last put into the cart by a quick add; the pop answer is added to it.
     */
    public static Product addedPro;
    /**
     * Holds the last catalogue loaded. Favorites results never replace it, so the button can
     * switch back without a new request.
     */
    static ArrayList<Product> catalogue = new ArrayList<>();
    /**
     * Set in each onCreate, so the static helpers act on the most recently created main screen.
     */
    private static MainActivity main;

    ZWZService service;
    ListView productsList;
    TextView cartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main = this;
        // Any language other than Arabic falls back to English. Configuration.getLocales needs API
        // level 24.
        mylang = getResources().getConfiguration().getLocales().get(0).getLanguage().equals("ar") ? "ar" : "en";
        poplang = getResources().getStringArray(R.array.poplang);
        logger = AppEventsLogger.newLogger(this);
        findViewById(R.id.header).setBackgroundColor(Color.parseColor(mainColor));
        productsList = findViewById(R.id.products);
        cartCount = findViewById(R.id.cart_count);
        // Must run after main is assigned, because updateCart reaches the count view through main.
        updateCart();

        service = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(ZWZService.class);
        service.getModCats().enqueue(new Callback<ModCats>() {
            @Override
            public void onResponse(Call<ModCats> call, Response<ModCats> response) {
                if (response.isSuccessful())
                    modCatsList = response.body().getCategory();
            }

            @Override
            public void onFailure(Call<ModCats> call, Throwable t) {
                Log.e("Here", t.toString());
            }
        });
        // Loads the catalogue in mode 0 while the mod categories load at the same time; neither
        // call waits for the other.
        showProducts(service.getProducts(), 0);

        findViewById(R.id.favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While favorites are shown, the button goes back to the cached catalogue without
                // a request. Otherwise it needs a user id before it can fetch favorites.
                if (fromFravorite == 1) {
                    fromFravorite = 0;
                    productsList.setAdapter(new ProductAdapter(MainActivity.this, catalogue, null, 0));
                } else if (userId == null) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    showProducts(service.getFavorites(userId), 1);
                }
            }
        });
    }

    /**
     * Shows the products that the call answers, as the catalogue (0) or as the favorites (1).
     */
    private void showProducts(Call<ResponseBody> call, final int favorites) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                try {
                    ArrayList<Product> products = new ArrayList<>();
                    XMLParser parser = new XMLParser();
                    // Each <product> element becomes one Product. Missing child tags read as ""
                    // through getValue, but id must parse as an integer.
                    NodeList nodes = parser.getDomElement(response.body().string()).getElementsByTagName("product");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        Product product = new Product();
                        product.setId(Integer.parseInt(parser.getValue(e, "id")));
                        product.setCid(parser.getValue(e, "cid"));
                        product.setName(parser.getValue(e, "name"));
                        product.setNameAr(parser.getValue(e, "name_ar"));
                        product.setDesc(parser.getValue(e, "desc"));
                        product.setDescAr(parser.getValue(e, "desc_ar"));
                        product.setPrice(parser.getValue(e, "price"));
                        product.setImage(parser.getValue(e, "image"));
                        product.setPop_en(parser.getValue(e, "pop_en"));
                        product.setPop_ar(parser.getValue(e, "pop_ar"));
                        // Every parsed product starts at quantity 1, the count the quantity panel
                        // begins from.
                        product.setQuantity(1);
                        products.add(product);
                    }
                    // Only a catalogue load is cached. fromFravorite then records which list is on
                    // screen: 1 after a favorites load, 0 after a catalogue load.
                    if (favorites == 0)
                        catalogue = products;
                    fromFravorite = favorites;
                    productsList.setAdapter(new ProductAdapter(MainActivity.this, products, null, favorites));
                } catch (IOException e) {
                    // If the body cannot be read, the list already on screen stays as it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Here", t.toString());
            }
        });
    }

    /**
     * Asks the product's pop question first when it has one; else, for a customize request,
     * opens the customization screen.
     */
    public static void getFrosting(Product product) {
        // An empty question in the current language means the product has none. With toCust 0 and
        // no question, nothing is started.
        String pop = mylang.equals("ar") ? product.getPop_ar() : product.getPop_en();
        if (!pop.isEmpty())
            main.startActivity(new Intent(main, PopActivity.class).putExtra("product", product));
        else if (toCust == 1)
            main.startActivity(new Intent(main, CustomizationActivity.class).putExtra("product", product));
    }

    public void goToFavorites(Product product, Category category, int position) {
        // Sets favorites mode before opening the customization screen, so that screen loads the
        // saved choices. The position argument is not read.
        fromFravorite = 1;
        startActivity(new Intent(this, CustomizationActivity.class).putExtra("product", product).putExtra("category", category));
    }

    /**
     * Puts the catalogue's free product (price "0") into the cart, once.
     */
    public static void addFreeItem() {
        // Only the first product priced exactly "0" is considered, and the catalogue's own object
        // is added. Example: with a catalogue of ids 4 (price "0") and 7, a cart already holding
        // id 4 returns unchanged, and an empty cart gains product 4.
        for (Product free : catalogue) {
            if (free.getPrice().equals("0")) {
                for (Product product : cart.getCart())
                    if (product.getId().equals(free.getId()))
                        return;
                cart.getCart().add(free);
                return;
            }
        }
    }

    public static void updateCart() {
        // The badge counts cart entries, not quantities: a single entry of quantity 2 shows "1".
        main.cartCount.setText(String.valueOf(cart.getCart().size()));
    }
}
