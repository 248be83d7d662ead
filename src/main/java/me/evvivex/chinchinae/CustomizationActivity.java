/*
 * Lets the user choose modifiers for one product received in the launching intent, then either
 * adds the product with those choices to the shared cart held in MainActivity or saves the choices
 * on the server as a favorite. onCreate builds the Retrofit service and requests the modifier
 * categories. When they arrive, loadItems requests the product's modifier items and routes them to
 * this activity's own onResponse. That method parses the XML into Customization objects, keeps
 * every option in allItemsArrayList and the current selections in editedArrayList, and builds one
 * collapsible section per category that matches the product's cid. The confirm button copies
 * editedArrayList into the product before it joins the cart, and saveFavorites turns the same list
 * into a delimited string.
 */
package me.evvivex.chinchinae;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.evvivex.chinchinae.customizationadapters.AddsListAdapter;
import me.evvivex.chinchinae.customizationadapters.CustomizationListAdapter;
import me.evvivex.chinchinae.customizationadapters.PresentationListAdapter;
import me.evvivex.chinchinae.models.Category;
import me.evvivex.chinchinae.models.Customization;
import me.evvivex.chinchinae.models.ModCat;
import me.evvivex.chinchinae.models.ModCats;
import me.evvivex.chinchinae.models.Product;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements Callback<ResponseBody> only for the modifier-items request queued in loadItems; every
 * other request in this class uses its own anonymous callback.
 */
public class CustomizationActivity extends Activity implements Callback<ResponseBody> {

    /**
     * Set in onCreate to the application context; the section inflaters in onResponse use it.
     */
    Context con;
    EditText additionalInstET;
    /**
     * Deserialized from the "product" intent extra. Every request here uses its id, and its cid
     * selects which modifier categories are shown. On confirm it receives the customization list
     * and is appended to the cart.
     */
    Product product;
    Drawable resOn, resOff;
    TextView textFav;
    ImageView upselling;
    IconTextView imageFav;
    Category category;
    private Tracker mTracker;
    LinearLayout mod_cats_container, saveFavorites;
    Retrofit retrofit;
    ZWZService service;
    /**
     * Holds every option of the custom, radio and check categories, with comma lists left
     * unresolved. The section builders filter it by mod category id to fill each list.
     */
    ArrayList<Customization> allItemsArrayList = new ArrayList<>();
    /**
     * Holds the current selections: resolved copies for custom and radio items, check items whose
     * selected is "1", and the upsell item while it is on. Its entries are copied into the product
     * on confirm and serialized by saveFavorites; it is also exposed through the getter and setter
     * below.
     */
    public ArrayList<Customization> editedArrayList = new ArrayList<>();
    int doughFlag = 0;
    /**
     * Shown in onCreate and again in saveFavorites. The item-load, category-failure, save and
     * login paths each call dismiss on whichever dialog this field currently holds.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization);

        // setLayoutDirection with Locale.ENGLISH gives a left-to-right direction even in Arabic
        // mode. Right-to-left screens come from the separate _ar layouts inflated further down.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(Locale.ENGLISH);
        getResources().updateConfiguration(config, getResources() .getDisplayMetrics());

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("CustomizationAcvitity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The Gson converter maps the categories response to ModCats. Calls typed as ResponseBody
        // hand back the raw body, which this class reads as plain text or XML.
        retrofit = new Retrofit.Builder().baseUrl(MainActivity.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(ZWZService.class);
        Intent moveIntent = getIntent();

        IconTextView back = findViewById(R.id.back);
        // The colour strings come from static fields on MainActivity. Color.parseColor throws if
        // one is not a valid colour string.
        back.setTextColor(Color.parseColor(MainActivity.iconsColor));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        con = getApplicationContext();
        mod_cats_container = findViewById(R.id.mod_cats_container);
        RelativeLayout header = findViewById(R.id.header);
        header.setBackgroundColor(Color.parseColor(MainActivity.mainColor));


        TextView lblheadertitle = findViewById(R.id.lblheadertitle);
        lblheadertitle.setTextColor(Color.parseColor(MainActivity.headerTitleColor));

        // Picks the Arabic or default favorite-button drawables by the language code stored in
        // MainActivity.mylang.
        if (MainActivity.mylang.equals("ar")) {
            resOn = ResourcesCompat.getDrawable(getResources(), R.drawable.savetofavorites_on_ar, null);
            resOff = ResourcesCompat.getDrawable(getResources(), R.drawable.savetofavorites_off_ar, null);
        } else {
            resOn = ResourcesCompat.getDrawable(getResources(), R.drawable.savetofavorites_on, null);
            resOff = ResourcesCompat.getDrawable(getResources(), R.drawable.savetofavorites_off, null);
        }

        // Confirm button. Both branches end the same way: they build the customization list, add
        // the product to the cart and finish the activity.
        final IconTextView header_tick = findViewById(R.id.header_tick);
        header_tick.setTextColor(Color.parseColor(MainActivity.iconsColor));
        header_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty instruction must pass the punctuation check before anything is
                // added. An empty field goes straight to the add-to-cart branch below.
                if (!additionalInstET.getText().toString().isEmpty()) {
                    // Matches any one of the listed punctuation characters, with the trailing '-'
                    // taken literally. For example, "no onions" passes and "no onions!" fails: the
                    // user gets a toast and the cart is left untouched.
                    Pattern special = Pattern.compile("[$&+,:;=?@#|/'<>.^*()%!-]");
                    Matcher hasSpecial = special.matcher(additionalInstET.getText().toString());
                    if (hasSpecial.find()) {
                        // English shows an English toast; any other language shows an Arabic one.
                        if (MainActivity.mylang.equals("en"))
                            Toast.makeText(getApplicationContext(), "Remove the special characters added and only keep the text!", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), "الرجاء إزالة الأحرف الخاصة وابقاء الجملة فقط", Toast.LENGTH_LONG).show();
                    } else {
                        // The cart's product list is fetched, extended and then written back
                        // through setCart.
                        ArrayList<Product> mproducts = MainActivity.cart.getCart();
                        ArrayList<Customization> customizationArrayList;
                        // If the product already carries a customization list, the new entries are
                        // appended to it. Otherwise a fresh list is sized to the number of
                        // selections.
                        if (product.getCustomizationArrayList() != null)
                            customizationArrayList = product.getCustomizationArrayList();
                        else
                            customizationArrayList = new ArrayList<>(editedArrayList.size());
                        // Each selection is copied field by field into a new object, so the cart
                        // entry does not share objects with editedArrayList. That matters because
                        // the upsell toggle later mutates selected and value on its item. Only
                        // these ten fields are copied.
                        for (Customization customization : editedArrayList) {

                            Customization newCustome = new Customization();
                            newCustome.image = customization.image;
                            newCustome.value = customization.value;
                            newCustome.selected = customization.selected;
                            newCustome.nameAr = customization.nameAr;
                            newCustome.valueAr = customization.valueAr;
                            newCustome.modCategoryId = customization.modCategoryId;
                            newCustome.name = customization.name;
                            newCustome.id = customization.id;
                            newCustome.price = customization.price;
                            newCustome.valueOr = customization.valueOr;

                            customizationArrayList.add(newCustome);
                        }
                        if (!additionalInstET.getText().toString().isEmpty()) {
                            Pattern specialChar = Pattern.compile("[$&+,:;=?@#|/'<>.^*()%!-]");
                            Matcher hasSpecialChar = specialChar.matcher(additionalInstET.getText().toString());
                            if (hasSpecialChar.find())
                                if (MainActivity.mylang.equals("en"))
                                    Toast.makeText(getApplicationContext(), "Remove the special characters added and only keep the text!", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getApplicationContext(), "الرجاء إزالة الأحرف الخاصة وابقاء الجملة فقط", Toast.LENGTH_LONG).show();
                            else {
                                // The typed instruction becomes its own customization entry, with
                                // mod category 5 and the text as its value, placed after the
                                // copied selections.
                                Customization custo = new Customization();
                                custo.modCategoryId = 5;
                                custo.value = additionalInstET.getText().toString();

                                customizationArrayList.add(custo);
                            }
                        }
                        // A pending special customization from PopActivity is attached only when
                        // its selected string is longer than two characters. The static is then
                        // cleared so it cannot attach to a later product.
                        if (PopActivity.specialCust != null && PopActivity.specialCust.selected.length() > 2) {
                            customizationArrayList.add(PopActivity.specialCust);
                            Log.e("SPECIAL:", "SELECTED: " + PopActivity.specialCust.selected);
                            PopActivity.specialCust = null;
                        }

                        // Order matters: the list is set on the product before the product enters
                        // the cart, then toCust is reset and the free-item and cart-refresh hooks
                        // run before the screen closes.
                        product.setCustomizationArrayList(customizationArrayList);

                        mproducts.add(product);
                        MainActivity.cart.setCart(mproducts);
                        MainActivity.toCust = 0;
                        MainActivity.addFreeItem();
                        MainActivity.updateCart();
                        finish();
                    }
                } else {
                    // Empty-instruction branch: the same steps as above, with no instruction
                    // entry.
                    ArrayList<Product> mproducts = MainActivity.cart.getCart();
                    ArrayList<Customization> customizationArrayList;
                    if (product.getCustomizationArrayList() != null)
                        customizationArrayList = product.getCustomizationArrayList();
                    else
                        customizationArrayList = new ArrayList<>(editedArrayList.size());
                    for (Customization customization : editedArrayList) {

                        Customization newCustome = new Customization();
                        newCustome.image = customization.image;
                        newCustome.value = customization.value;
                        newCustome.selected = customization.selected;
                        newCustome.nameAr = customization.nameAr;
                        newCustome.valueAr = customization.valueAr;
                        newCustome.modCategoryId = customization.modCategoryId;
                        newCustome.name = customization.name;
                        newCustome.id = customization.id;
                        newCustome.price = customization.price;
                        newCustome.valueOr = customization.valueOr;

                        customizationArrayList.add(newCustome);
                    }

                    if (PopActivity.specialCust != null && PopActivity.specialCust.selected.length() > 2) {
                        customizationArrayList.add(PopActivity.specialCust);
                        Log.e("SPECIAL:", "SELECTED: " + PopActivity.specialCust.selected);
                        PopActivity.specialCust = null;
                    }
                    product.setCustomizationArrayList(customizationArrayList);
                    mproducts.add(product);
                    MainActivity.cart.setCart(mproducts);
                    MainActivity.toCust = 0;
                    MainActivity.addFreeItem();
                    MainActivity.updateCart();
                    finish();
                }
            }
        });

        //Get category and product that have been send from other activity
        category = (Category) moveIntent.getSerializableExtra("category");
        // Both extras are read before any callback can run, because Retrofit delivers Android
        // callbacks on the main thread only after onCreate returns.
        product = (Product) moveIntent.getSerializableExtra("product");

        //Field for the additional instructions
        additionalInstET = findViewById(R.id.additional_inst);
        LinearLayout ll = findViewById(R.id.myLayout);
        ll.requestFocus();

        //Load all modifier categories
        service.getModCats().enqueue(new Callback<ModCats>() {
            @Override
            public void onResponse(Call<ModCats> call, Response<ModCats> response) {
                // A non-2xx reply is routed to onFailure with the HTTP message, which logs it and
                // dismisses the dialog, so no items load.
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                ModCats modCats = response.body();
                MainActivity.modCatsList = modCats.getCategory();
                Log.e("ModCats_Log", "" + MainActivity.modCatsList);
                loadItems();
            }

            @Override
            public void onFailure(Call<ModCats> call, Throwable t) {
                Log.e("Here", t.toString());
                progress.dismiss();
            }
        });

        upselling = findViewById(R.id.upselling);
        // The dialog is created after the request is queued. That is safe because the callback
        // that dismisses it runs later on the main thread.
        progress = ProgressDialog.show(this, MainActivity.appName, "", true);
        progress.setContentView(R.layout.progress_bar);

        // Only for a signed-in user. The returned text fills the instruction field only when the
        // screen was opened from favorites, that is, when fromFravorite is 1.
        if (MainActivity.userId != null) {
            //Load additional instruction
            service.getAdditionalInst(product.getId().toString(), MainActivity.userId.toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (MainActivity.fromFravorite == 1 && response.isSuccessful()) {
                            String text = response.body().string();
                            additionalInstET.setText(text);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

        imageFav = findViewById(R.id.image_fav);
        textFav = findViewById(R.id.text_fav);
        saveFavorites = findViewById(R.id.save_favorites);


        // The reply body decides the favorite colours: a trimmed "0" gives grey, and anything else
        // gives the secondary colour. A failed call leaves the colours as laid out.
        if (MainActivity.userId != null) {
            //Check if this product is already saved as a favorite and color the favorite button accordingly
            service.checkIfFavorite(MainActivity.userId.toString(), product.getId().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful())
                        return;
                    try {
                        //User does not have this favorite yet
                        if (response.body().string().trim().equals("0")) {
                            textFav.setTextColor(Color.parseColor(MainActivity.greyColor));
                            imageFav.setTextColor(Color.parseColor(MainActivity.greyColor));
                        } else {
                            //User already has this favorite
                            textFav.setTextColor(Color.parseColor(MainActivity.secondaryColor));
                            imageFav.setTextColor(Color.parseColor(MainActivity.secondaryColor));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

        saveFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorites();
            }
        });
    }

    /**
     * Both branches pass this activity as the callback, so the XML reply is handled by onResponse
     * below. The favorites variant also sends the user id and the raw cid string.
     */
    public void loadItems() {
        //get mod items if fromFavorite = 1 then product has customization and call getModItemsWithFavorites
        if (MainActivity.fromFravorite == 1) {
            service.getModItemsWithFavorites(product.getId(), MainActivity.userId, product.getCid()).enqueue(this);
        } else {
            Log.e("Sent", product.getId() + " " + product.getCid());
            try {
                // If the product's cid is not an integer, parseInt throws, the empty catch ends
                // the method and no items request is sent.
                service.getModItems(product.getId(), Integer.parseInt(product.getCid())).enqueue(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one string of records, each ending in "|", with six comma-separated fields: item id,
     * product id, name, price, Unix seconds and value. For example, id 12 on product 40 named
     * "Size", priced "15" with value "Large", gives "12,40,Size,15,<seconds>,Large|".
     */
    private void saveFavorites() {
        progress = ProgressDialog.show(this, MainActivity.appName, "", true);
        progress.setContentView(R.layout.progress_bar);
        String fav = "";

        // Commas and bars part the fields and records of the saved string, so the instruction
        // holds spaces in their place.
        String additionalInst = additionalInstET.getText().toString().replaceAll("[,|]", " ");
        //Loop through all customization and append them to a String to send to server
        for (Customization item : editedArrayList) {
            // Entries with id 500 whose value is longer than two characters are left out of the
            // saved string.
            if (item.getId() == 500 && item.value.length() > 2)
                continue;
            fav += item.id + "," + product.getId() + "," + item.name + "," + item.price + "," + String.valueOf(System.currentTimeMillis() / 1000) + "," + item.value + "|";
        }

        String adition_str = "";
        if (!additionalInst.isEmpty()) {
            // The instruction record uses the literal "text" as its id, 0 as its price and an
            // empty value, so it still has six fields.
            adition_str = "text" + "," + product.getId() + "," + additionalInst + "," + 0 + "," + String.valueOf(System.currentTimeMillis() / 1000) + "," + "" + "|";
            fav += adition_str;
        }

        // A signed-out user is sent to LoginActivity after the dialog is dismissed, and nothing is
        // saved.
        if (MainActivity.userId != null) {
            saveCustomization(product, fav);
        } else {
            //If the user is not logged in :
            Intent myIntent = new Intent(this, LoginActivity.class);
            progress.dismiss();
            startActivity(myIntent);
        }
    }

    /**
     * Sends the record string built by saveFavorites. On success it logs the reply and marks the
     * favorite button with the secondary colour. A non-2xx reply, a failed call or an unreadable
     * body shows the message at poplang[26]. Each of these paths dismisses the dialog.
     */
    public void saveCustomization(Product product, String str) {
        service.saveCustomization(product.getId().toString(), MainActivity.userId.toString(), str).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                try {
                    Log.e("RESPONSE", response.body().string());
                    textFav.setTextColor(Color.parseColor(MainActivity.secondaryColor));
                    imageFav.setTextColor(Color.parseColor(MainActivity.secondaryColor));
                    //If 1 , this is customization of a favorite item , if 0 , it's customization of normal always
                    if (MainActivity.fromFravorite == 1) {
                        // The message is chosen by index from the localized poplang array,
                        // depending on whether the screen was opened from favorites.
                        Toast.makeText(getApplicationContext(), MainActivity.poplang[37], Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), MainActivity.poplang[31], Toast.LENGTH_LONG).show();
                    }

                    progress.dismiss();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), MainActivity.poplang[26], Toast.LENGTH_LONG).show();
                    progress.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(getApplicationContext(), MainActivity.poplang[26], Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * A zero-duration rotation with fillAfter applies the angle at once about the view's centre
     * and keeps it after the animation ends.
     */
    private void rotate(float degree, ImageView iv) {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(0);
        rotateAnim.setFillAfter(true);
        iv.startAnimation(rotateAnim);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            onFailure(call, new Throwable(response.message()));
            return;
        }
        try {
            String xmlStr = response.body().string();
            XMLParser xmlParser = new XMLParser();

            // Loop through the returned mod items and create a customization object for each
            Document mdocument = xmlParser.getDomElement(xmlStr);
            // Every moditem element in the document is read; XMLParser.getValue supplies the text
            // of each named child.
            NodeList moditems = mdocument.getElementsByTagName("moditem");

            for (int i = 0; i < moditems.getLength(); i++) {
                Element moditem = (Element) moditems.item(i);
                Integer modcatid = Integer.parseInt(xmlParser.getValue(moditem, "mi_mcid"));
                Integer modid = Integer.parseInt(xmlParser.getValue(moditem, "mi_id"));
                String mdname = xmlParser.getValue(moditem, "mi_name");
                String mdnameAr = xmlParser.getValue(moditem, "mi_name_ar");
                String mdprice = xmlParser.getValue(moditem, "mi_price");
                String mdselected = xmlParser.getValue(moditem, "selected");
                String mdvalue = xmlParser.getValue(moditem, "mi_value");
                String mdvalueAr = xmlParser.getValue(moditem, "mi_value_ar");
                Log.e("valueAr", mdvalueAr);
                // valueOr reads the same mi_value as value, so it keeps the full option list even
                // after value is resolved to a single option.
                String mdvalueOr = xmlParser.getValue(moditem, "mi_value");
                String mdimageURL = xmlParser.getValue(moditem, "mi_image");
                Customization cust = new Customization();
                cust.id = modid;
                cust.name = mdname;
                cust.price = mdprice;
                cust.selected = mdselected;
                cust.modCategoryId = modcatid;
                cust.value = mdvalue;
                cust.valueAr = mdvalueAr;
                cust.valueOr = mdvalueOr;
                cust.nameAr = mdnameAr;
                cust.image = mdimageURL;
                // Takes the type of the first category whose cmc_mcid equals the item's mi_mcid.
                // If nothing matches, catType stays empty and the item goes into neither list.
                String catType = "";
                for (int j = 0; j < MainActivity.modCatsList.size(); j++) {
                    ModCat modCat = MainActivity.modCatsList.get(j);
                    if (modCat.getCmc_mcid().intValue() == modcatid.intValue()) {
                        catType = modCat.getMc_type();
                        break;
                    }
                }
                if (catType.equals("custom") || catType.equals("radio")) {
                    allItemsArrayList.add(cust);
                    // A custom or radio item keeps its full comma lists in allItemsArrayList so the
                    // list can offer every option. Only the resolved copy built below goes into
                    // editedArrayList: selected is a zero-based index into the comma lists, and
                    // with value "Small,Regular,Large", price "10,12,15" and selected "2" the copy
                    // holds "Large" and "15".
                    String values[] = cust.value.split(",");
                    String prices[] = cust.price.split(",");
                    Customization cust_temp = new Customization();
                    cust_temp.setId(cust.getId());
                    cust_temp.setImage(cust.getImage());
                    cust_temp.setModCategoryId(cust.getModCategoryId());
                    cust_temp.setName(cust.getName());
                    cust_temp.setNameAr(cust.getNameAr());
                    cust_temp.setOpcCpid(cust.getOpcCpid());
                    cust_temp.setOpcCpval(cust.getOpcCpval());
                    cust_temp.setOpcPid(cust.getOpcPid());
                    cust_temp.setOpcId(cust.getOpcId());
                    cust_temp.setOpcOid(cust.getOpcOid());
                    cust_temp.setOpcUnique(cust.getOpcUnique());
                    cust_temp.setPrice(cust.getPrice());
                    cust_temp.setSelected(cust.getSelected());
                    cust_temp.setValue(cust.getValue());
                    cust_temp.setValueOr(cust.getValue());
                    cust_temp.setValueAr(cust.getValueAr());
                    // selected must parse to an index within both comma lists, because it picks
                    // the matching value and price.
                    cust_temp.value = values[Integer.parseInt(cust_temp.selected)];
                    cust_temp.price = prices[Integer.parseInt(cust_temp.selected)];
                    // Index 0 is not recorded, nor a custom value of "regular" (any case, trimmed).
                    if (!cust_temp.selected.equals("0") && !(catType.equals("custom") && cust_temp.value.trim().toLowerCase().equals("regular"))) {

                        // The getter returns the field itself, so the remove and add change
                        // editedArrayList directly. indexOf relies on Customization.equals to find
                        // an earlier entry for the same item, which is then replaced.
                        ArrayList<Customization> copy = getEditedArrayList();
                        int index = copy.indexOf(cust);
                        if (index != -1)
                            copy.remove(index);
                        copy.add(cust_temp);
                        setEditedArrayList(copy);
                    }
                } else if (catType.equals("check")) {
                    // A check item is pre-selected only when the server marks it "1". Every check
                    // item is still listed in allItemsArrayList so it can be offered.
                    if (cust.selected.equals("1")) {
                        ArrayList<Customization> copy = getEditedArrayList();
                        int index = copy.indexOf(cust);
                        if (index != -1)
                            copy.remove(index);
                        copy.add(cust);
                        setEditedArrayList(copy);
                    }
                    allItemsArrayList.add(cust);
                }
                // Items in mod category 7 drive the upsell panel: its image, its title in the
                // current language and its price with an " AED" suffix.
                if (modcatid == 7) {
                    Log.e("CATS", cust.image);
                    // Picasso fetches the image asynchronously and places it into the upselling
                    // ImageView when it arrives.
                    Picasso.with(getApplicationContext()).load("http://cdn.example/apps/beta/images/" + cust.image).into(upselling);

                    final LinearLayout upsellingLinear = findViewById(R.id.upselling_linear);
                    final LinearLayout upsellingInnerLinear = findViewById(R.id.upselling_inner_linear);
                    upsellingLinear.setVisibility(View.VISIBLE);


                    TextView upsellingTitle = findViewById(R.id.upselling_title);

                    if (MainActivity.mylang.equals("en"))
                        upsellingTitle.setText(cust.getName());
                    else
                        upsellingTitle.setText(cust.getNameAr());
                    TextView upsellingPrice = findViewById(R.id.upselling_price);
                    upsellingPrice.setText(cust.getPrice() + " AED");

                    final Drawable upsellingOn = ResourcesCompat.getDrawable(getResources(), R.drawable.upsellon, null);
                    final Drawable upsellingOff = ResourcesCompat.getDrawable(getResources(), R.drawable.upselling_bg, null);

                    // Any selected value other than "0" forces the item to "1"/"1", adds it to
                    // editedArrayList and shows the highlighted background.
                    if (cust.selected.equals("0")) {
                        upsellingInnerLinear.setBackground(upsellingOff);
                    } else {
                        cust.selected = "1";
                        cust.value = "1";
                        editedArrayList.add(cust);
                        upsellingInnerLinear.setBackground(upsellingOn);
                    }

                    // Toggling flips selected and value between "0" and "1" and adds or removes
                    // the item in editedArrayList.
                    upsellingLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cust.selected.equals("0")) {
                                cust.selected = "1";
                                cust.value = "1";
                                editedArrayList.add(cust);
                                upsellingInnerLinear.setBackground(upsellingOn);
                                Log.e("asd hh", "asd h");
                            } else {
                                Log.e("asdhh", "kasd k");
                                cust.selected = "0";
                                cust.value = "0";
                                editedArrayList.remove(cust);
                                upsellingInnerLinear.setBackground(upsellingOff);
                            }
                        }
                    });

                }

            }

            // The container is cleared and refilled with one section for each category whose
            // cmc_cid equals the product's cid. A section is added only if it has at least one
            // item.
            mod_cats_container.removeAllViews();
            for (int i = 0; i < MainActivity.modCatsList.size(); i++) {
                ModCat modCat = MainActivity.modCatsList.get(i);
                // getCmc_cid is compared with ==; if it returns a boxed Integer, it is unboxed
                // because the other side is an int.
                if (modCat.getCmc_cid() == Integer.parseInt(product.getCid())) {
                    if (modCat.getMc_type().equals("custom")) {
                        Log.e("Creating_View_Type", "custom");
                        LayoutInflater inflater = LayoutInflater.from(con);
                        final LinearLayout view;
                        if (MainActivity.mylang.equals("ar"))
                            view = (LinearLayout) inflater.inflate(R.layout.customization_custom_ar, null, false);
                        else
                            view = (LinearLayout) inflater.inflate(R.layout.customization_custom, null, false);

                        TextView text = view.findViewById(R.id.lblcust);
                        text.setTextColor(Color.parseColor(MainActivity.mainColor));

                        if (MainActivity.mylang.equals("ar"))
                            text.setText(modCat.getMc_name_ar());
                        else
                            text.setText(modCat.getMc_name());
                        LinearLayout cust_btn = view.findViewById(R.id.customization_btn);

                        final LinearLayout customizationFlash = view.findViewById(R.id.cust_flash);
                        customizationFlash.setBackgroundColor(Color.parseColor(MainActivity.categorySelectedBarColor));

                        ListView customization_lv = view.findViewById(R.id.customization_lv);
                        final LinearLayout customizationLinear = view.findViewById(R.id.customization_linear);
                        // Sections start collapsed. Tapping the header toggles the coloured bar
                        // and the item list together.
                        customizationFlash.setVisibility(View.INVISIBLE);
                        customizationLinear.setVisibility(View.GONE);
                        cust_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (customizationFlash.getVisibility() == View.VISIBLE) {
                                    customizationFlash.setVisibility(View.INVISIBLE);
                                    customizationLinear.setVisibility(View.GONE);
                                } else {
                                    customizationFlash.setVisibility(View.VISIBLE);
                                    customizationLinear.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        ArrayList<Customization> customizations = new ArrayList<>();

                        //Add the items of each modifier category so it appears under it
                        for (int k = 0; k < allItemsArrayList.size(); k++) {
                            Customization cust = allItemsArrayList.get(k);
                            if (cust.getModCategoryId().intValue() == modCat.getCmc_mcid().intValue()) {
                                customizations.add(cust);
                            }
                        }

                        if (customizations.size() > 0) {
                            customization_lv.setAdapter(new CustomizationListAdapter(this, customizations));
                            // Custom sections size their list to its rows, because the list sits
                            // inside the container and would not otherwise show all of them.
                            justifyListViewHeightBasedOnChildren(customization_lv);
                            mod_cats_container.addView(view);
                        }
                    }
                    if (modCat.getMc_type().equals("check")) {
                        Log.e("Creating_View_Type", "CHECK " + modCat.getMc_name() + " " + modCat.getCmc_mcid());
                        LayoutInflater inflater = LayoutInflater.from(con);
                        final LinearLayout view;
                        if (MainActivity.mylang.equals("ar"))
                            view = (LinearLayout) inflater.inflate(R.layout.customization_check_ar, null, false);
                        else
                            view = (LinearLayout) inflater.inflate(R.layout.customization_check, null, false);
                        final TextView text = view.findViewById(R.id.lbladds);
                        text.setTextColor(Color.parseColor(MainActivity.mainColor));

                        if (MainActivity.mylang.equals("ar"))
                            text.setText(modCat.getMc_name_ar());
                        else
                            text.setText(modCat.getMc_name());

                        final ListView adds_lv = view.findViewById(R.id.adds_lv);
                        // Asks the parent not to intercept touches, so the inner list can scroll
                        // inside the outer layout. Returning false lets the list handle the event
                        // as usual.
                        adds_lv.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });

                        LinearLayout btn = view.findViewById(R.id.adds_btn);
                        final LinearLayout addsFlash = view.findViewById(R.id.adds_flash);
                        addsFlash.setBackgroundColor(Color.parseColor(MainActivity.categorySelectedBarColor));

                        adds_lv.setVisibility(View.GONE);
                        addsFlash.setVisibility(View.INVISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adds_lv.getVisibility() == View.VISIBLE) {
                                    adds_lv.setVisibility(View.GONE);
                                    addsFlash.setVisibility(View.INVISIBLE);
                                } else {
                                    addsFlash.setVisibility(View.VISIBLE);
                                    adds_lv.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                        ArrayList<Customization> customizations = new ArrayList<>();
                        for (int k = 0; k < allItemsArrayList.size(); k++) {
                            Customization cust = allItemsArrayList.get(k);
                            if (cust.getModCategoryId().intValue() == modCat.getCmc_mcid().intValue()) {
                                customizations.add(cust);
                            }
                        }
                        if (customizations.size() > 0) {
                            adds_lv.setAdapter(new AddsListAdapter(this, customizations));
                            mod_cats_container.addView(view);
                        }
                    }
                    if (modCat.getMc_type().equals("radio")) {
                        Log.e("Creating_View_Type", "radio");
                        LayoutInflater inflater = LayoutInflater.from(con);
                        final LinearLayout view;
                        if (MainActivity.mylang.equals("ar"))
                            view = (LinearLayout) inflater.inflate(R.layout.customization_radio_ar, null, false);
                        else
                            view = (LinearLayout) inflater.inflate(R.layout.customization_radio, null, false);
                        TextView text = view.findViewById(R.id.lblpresentation);
                        text.setTextColor(Color.parseColor(MainActivity.mainColor));

                        if (MainActivity.mylang.equals("ar"))
                            text.setText(modCat.getMc_name_ar());
                        else
                            text.setText(modCat.getMc_name());

                        final ListView adds_lv = view.findViewById(R.id.presentation_lv);

                        adds_lv.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });

                        LinearLayout btn = view.findViewById(R.id.presentation_btn);
                        final LinearLayout addsFlash = view.findViewById(R.id.presentation_flash);
                        addsFlash.setBackgroundColor(Color.parseColor(MainActivity.categorySelectedBarColor));
                        adds_lv.setVisibility(View.GONE);
                        addsFlash.setVisibility(View.INVISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adds_lv.getVisibility() == View.VISIBLE) {
                                    adds_lv.setVisibility(View.GONE);
                                    addsFlash.setVisibility(View.INVISIBLE);
                                } else {
                                    addsFlash.setVisibility(View.VISIBLE);
                                    adds_lv.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        ArrayList<Customization> customizations = new ArrayList<>();
                        for (int k = 0; k < allItemsArrayList.size(); k++) {
                            Customization cust = allItemsArrayList.get(k);
                            if (cust.getModCategoryId().intValue() == modCat.getCmc_mcid().intValue()) {
                                customizations.add(cust);
                            }
                        }
                        if (customizations.size() > 0) {
                            adds_lv.setAdapter(new PresentationListAdapter(this, customizations));
                            mod_cats_container.addView(view);
                        }
                    }
                    // Requests a redraw of the container after each matching category is
                    // processed.
                    mod_cats_container.invalidate();
                }
            }
            // Reached only when the body was read; an IOException skips this dismiss and only
            // prints the trace.
            progress.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed items request, or a non-2xx reply forwarded from onResponse, by closing the
     * dialog.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progress.dismiss();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this activity's
     * selections.
     */
    public ArrayList<Customization> getEditedArrayList() {
        return editedArrayList;
    }


    /**
     * Sets the list height to the sum of the rows' measured heights, plus dividers between rows,
     * plus 60, with a floor of 100. For example, three 48-pixel rows with 2-pixel dividers give
     * 144 + 4 + 60 = 208. An empty adapter with 2-pixel dividers gives -2 + 60 = 58, which is
     * raised to 100.
     */
    public static void justifyListViewHeightBasedOnChildren(ListView listView) {
        // The cast accepts only a CustomizationListAdapter, which is what the custom sections
        // install before calling this.
        CustomizationListAdapter adapter = (CustomizationListAdapter) listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, only to measure it.
            View listItem = adapter.getView(i, null, listView);
            // Unspecified in both directions, so each row reports its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Assumes the list already has layout params, which inflation from XML supplies.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + 60;

        if (params.height > 100) {
            listView.setLayoutParams(params);
        } else {
            params.height = 100;
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
    }


    /**
     * Replaces the selection list that confirm and saveFavorites read.
     */
    public void setEditedArrayList(ArrayList<Customization> editedArrayList) {
        this.editedArrayList = editedArrayList;
    }
}
