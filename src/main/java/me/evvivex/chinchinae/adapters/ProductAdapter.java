/*
 * A list adapter shows a category's products, or the user's favorites, and lets each row change a
 * quantity, open customization, quick-add to the shared cart in MainActivity, or drop a favorite.
 * getView binds each row from its Product and from colors and language held in MainActivity
 * statics. In normal mode, quick add copies the product straight into the cart. In favorite mode
 * it sends a Retrofit request, and the adapter's own onResponse parses the moditem XML into
 * customizations and stores the product. addProductWithCusts then fetches extra instruction text.
 * The click handler must fill theProduct, cartIndex and quantityText before the reply uses them.
 */
package me.evvivex.chinchinae.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.evvivex.chinchinae.IconTextView;
import me.evvivex.chinchinae.MainActivity;
import me.evvivex.chinchinae.R;
import me.evvivex.chinchinae.XMLParser;
import me.evvivex.chinchinae.ZWZService;
import me.evvivex.chinchinae.models.Category;
import me.evvivex.chinchinae.models.Customization;
import me.evvivex.chinchinae.models.ModCat;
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
 * The adapter is its own Retrofit callback for the favorite-mode quick add. The reply is read
 * through fields that each tap overwrites, not through data carried with the call.
 */
public class ProductAdapter extends BaseAdapter implements Callback<ResponseBody> {

    private final LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's list reference, not a copy.
     * Removing a favorite therefore also removes the item from the list the caller holds.
     */
    private List<Product> mItems = new ArrayList<Product>();
    Category category;
    private Context context;
    /**
     * One dialog field serves both quick add and favorite removal. Whichever action showed last is
     * the one the callbacks hide.
     */
    ProgressDialog progress;
    /**
     * The row position recorded at quick-add time. It is used as the cart index only when
     * replaceInCart is 1.
     */
    Integer cartIndex = 0;
    
    /**
     * The product being added in favorite mode. The click handler fills its name, price and ids,
     * and onResponse adds quantity, time and customizations.
     */
    Product theProduct = new Product();
    /**
     * The row's quantity text, captured at tap time and parsed only when the reply arrives.
     */
    String quantityText;
    /**
     * 1 makes quick add overwrite the cart entry at the row's position. Any other value appends to
     * the cart.
     */
    Integer replaceInCart = 0;
    /**
     * Customizations parsed from the latest moditem reply. Cart products receive it directly or as
     * a copy.
     */
    ArrayList<Customization> editedArrayList = new ArrayList<Customization>();
    /**
     * 0 selects the plain product layout. Any nonzero value selects the favorite layout and heart
     * button. Only exactly 1 takes the server path for quick add; for example, 2 shows the
     * favorite layout but adds directly.
     */
    Integer isFromFavorite = 0;

    /**
     * Built once per adapter with MainActivity.baseUrl. Every call here asks for a raw
     * ResponseBody, which each callback reads itself as text.
     */
    Retrofit retrofit;

    // Every row gets its own view type.
    public int getItemViewType(int position) {
        // With one type per position, a ListView hands a recycled view back only to the same
        // position. Each row's tag lookups and listeners therefore stay tied to one item.
        return position;
    }

    public ProductAdapter(Context context, ArrayList<Product> items, Category category, Integer isFromFavorite) {
        mInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.category = category;
        this.context = context;
        this.isFromFavorite = isFromFavorite;

        retrofit = new Retrofit.Builder()
                .baseUrl(MainActivity.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public int getCount() {
        return mItems.size();
    }

    public Product getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so after a favorite is removed, the rows below it take new ids.
        return position;
    }

    /**
     * getItemViewType returns 0 to count-1, so count types cover every value it can return. An
     * empty list still needs one type, since a ListView refuses fewer.
     */
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    /**
     * Binds one row: it looks up the subviews, reapplies theme colors, wires every button for this
     * position, then fills title, description, image and price.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Product product = getItem(position);

        // Subviews are found once, when the row is inflated, and stored as tags keyed by their own
        // ids. A reused row skips findViewById.
        if (convertView == null) {
            if(this.isFromFavorite == 0) {
                convertView = this.mInflater.inflate(R.layout.product, parent, false);
            } else {
                convertView = this.mInflater.inflate(R.layout.favoriteproduct, parent, false);
                // productFav exists only in the favorite layout, so only that branch tags it. It
                // is read back only when isFromFavorite is nonzero.
                convertView.setTag(R.id.productFav, convertView.findViewById(R.id.productFav));
            }

            convertView.setTag(R.id.productTitle, convertView.findViewById(R.id.productTitle));
            convertView.setTag(R.id.productImage, convertView.findViewById(R.id.productImage));
            convertView.setTag(R.id.productDesc, convertView.findViewById(R.id.productDesc));
            convertView.setTag(R.id.productPrice, convertView.findViewById(R.id.productPrice));
            convertView.setTag(R.id.productAddToCart, convertView.findViewById(R.id.productAddToCart));
            convertView.setTag(R.id.productInfoLinear, convertView.findViewById(R.id.productInfoLinear));
            convertView.setTag(R.id.productLinear, convertView.findViewById(R.id.productLinear));
            convertView.setTag(R.id.minus, convertView.findViewById(R.id.minus));
            convertView.setTag(R.id.customize, convertView.findViewById(R.id.customize));
            convertView.setTag(R.id.plus, convertView.findViewById(R.id.plus));
            convertView.setTag(R.id.quantity, convertView.findViewById(R.id.quantity));
            convertView.setTag(R.id.quickAdd, convertView.findViewById(R.id.quickAdd));
            convertView.setTag(R.id.quickLine, convertView.findViewById(R.id.quickLine));
            convertView.setTag(R.id.productTitle2, convertView.findViewById(R.id.productTitle2));
            convertView.setTag(R.id.exit_product, convertView.findViewById(R.id.exit_product));
        }

        IconTextView exit_product = (IconTextView) convertView.getTag(R.id.exit_product);
        // Colors are parsed from MainActivity strings on every bind. Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        exit_product.setTextColor(Color.parseColor(MainActivity.blackColor));

        TextView customize = (TextView) convertView.getTag(R.id.customize);

        TextView txtTitle = (TextView) convertView.getTag(R.id.productTitle);
        TextView txtTitle2 = (TextView) convertView.getTag(R.id.productTitle2);

        ImageView productImage = (ImageView) convertView.getTag(R.id.productImage);
        TextView txtDescription = (TextView) convertView.getTag(R.id.productDesc);
        TextView txtPrice = (TextView) convertView.getTag(R.id.productPrice);
        ImageView addToCart = (ImageView) convertView.getTag(R.id.productAddToCart);

        TextView quantity = (TextView) convertView.getTag(R.id.quantity);
        IconTextView btnMinus = (IconTextView) convertView.getTag(R.id.minus);
        IconTextView btnPlus = (IconTextView) convertView.getTag(R.id.plus);

        TextView quickAdd = (TextView) convertView.getTag(R.id.quickAdd);
        View quickLine = (View) convertView.getTag(R.id.quickLine);

        btnMinus.setTextColor(Color.parseColor(MainActivity.proMinusBtnColor));
        btnPlus.setTextColor(Color.parseColor(MainActivity.proPlusBtnColor));

        customize.setTextColor(Color.parseColor(MainActivity.proButtonsColor));
        quickAdd.setTextColor(Color.parseColor(MainActivity.proButtonsColor));
        txtTitle.setTextColor(Color.parseColor(MainActivity.proTitleColor));
        txtDescription.setTextColor(Color.parseColor(MainActivity.proDescColor));
        txtPrice.setTextColor(Color.parseColor(MainActivity.proPriceColor));
        quantity.setTextColor(Color.parseColor(MainActivity.proQtyColor));
        txtTitle2.setTextColor(Color.parseColor(MainActivity.proTitleColor));

        // The row toggles between the info layout and the product panel holding the quantity,
        // customize and quick-add controls. Each click handler below leaves exactly one of the two
        // visible.
        final LinearLayout infoLayout = (LinearLayout) convertView.getTag(R.id.productInfoLinear);
        final LinearLayout productLayout = (LinearLayout) convertView.getTag(R.id.productLinear);

        exit_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.VISIBLE);
                productLayout.setVisibility(View.GONE);
            }
        });

        // Customize builds a detached Product from the item, takes the quantity from the row text,
        // and passes it to MainActivity.getFrosting with toCust set to 1.
        customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Product p2 = new Product();

                p2.setNameAr(getItem(position).getNameAr());
                p2.setName(getItem(position).getName());
                p2.setUnixTime(getItem(position).getUnixTime());
                p2.setDesc(getItem(position).getDesc());
                p2.setQuantity(getItem(position).getQuantity());
                p2.setPrice(getItem(position).getPrice());

                p2.setQuantity(getItem(position).getQuantity());
                p2.setId(getItem(position).getId());
                p2.setCid(getItem(position).getCid());


                p2.setPop_ar(getItem(position).getPop_ar());
                p2.setPop_en(getItem(position).getPop_en());

                // Only the English name has &amp; undone here. The Arabic name is passed on as it
                // came.
                p2.setName(p2.getName().replaceAll("&amp;", "&"));

                p2.setQuantity(Integer.parseInt(quantity.getText().toString()));
                // The Unix time is stored in seconds as a string. For example, 12345678 ms becomes
                // "12345".
                p2.setUnixTime(String.valueOf(System.currentTimeMillis() / 1000));

                MainActivity.logger.logEvent("ViewedItem");

                infoLayout.setVisibility(View.VISIBLE);
                productLayout.setVisibility(View.GONE);
                MainActivity.toCust = 1;
                MainActivity.getFrosting(p2);
            }

        });


        // The cart icon only swaps to the product panel. Nothing is added until quick add is
        // tapped.
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.GONE);
                productLayout.setVisibility(View.VISIBLE);
            }
        });
		
        quickAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Favorite path: show progress, copy the product, record the position and quantity
                // text in fields, then send the request. The cart is changed later in onResponse,
                // not here.
                if(isFromFavorite == 1) {
                    progress = ProgressDialog.show(context, "Fetching", "Adding to cart ", true);
                    // setContentView replaces the dialog's built-in title and message with the
                    // custom progress layout.
                    progress.setContentView(R.layout.progress_bar);

                    // A copy, so the name, quantity and time set in onResponse and later taps on
                    // the row never change what is already in the cart.
                    theProduct = new Product();
                    theProduct.setName(product.getName());
                    theProduct.setNameAr(product.getNameAr());
                    theProduct.setDesc(product.getDesc());
                    theProduct.setPrice(product.getPrice());
                    theProduct.setId(product.getId());
                    theProduct.setCid(product.getCid());

                    theProduct.setPop_en(getItem(position).getPop_en());
                    theProduct.setPop_ar(getItem(position).getPop_ar());

                    // addedPro points at the same object that onResponse completes later. Readers
                    // of addedPro see the quantity and customizations once the reply has been
                    // handled.
                    MainActivity.addedPro = theProduct;

                    Log.e("ADDED_PRO", getItem(position).getPop_en() + "");

                    cartIndex = position;
                    quantityText = quantity.getText().toString();


                    ZWZService service = retrofit.create(ZWZService.class);
                    Call<ResponseBody> call = service.getModItemsWithFavorites(product.getId(), MainActivity.userId, product.getCid());
                    // Retrofit on Android delivers the reply on the main thread, so onResponse
                    // runs after this click handler has returned.
                    call.enqueue(ProductAdapter.this);
                } else {

                    // Direct path: a local copy shadows the row's product, gets the row quantity
                    // and the current time, and goes into the cart at once.
                    Product product = new Product();

                    product.setName(getItem(position).getName());
                    product.setUnixTime(getItem(position).getUnixTime());

                    product.setDesc(getItem(position).getDesc());
                    product.setNameAr(getItem(position).getNameAr());
                    product.setQuantity(getItem(position).getQuantity());
                    product.setPrice(getItem(position).getPrice());
                    product.setQuantity(getItem(position).getQuantity());
                    product.setId(getItem(position).getId());
                    product.setPop_ar(getItem(position).getPop_ar());
                    product.setPop_en(getItem(position).getPop_en());

                    product.setCid(getItem(position).getCid());


                    product.setName(product.getName().replaceAll("&amp;", "&"));

                    product.setQuantity(Integer.parseInt(quantity.getText().toString()));
                    product.setUnixTime(String.valueOf(System.currentTimeMillis() / 1000));

                    // The list read from the cart is changed in place and passed back through
                    // setCart. With replaceInCart at 1, set uses the row position as the cart
                    // index and throws IndexOutOfBoundsException if the cart is shorter.
                    if(replaceInCart == 1) {
                        ArrayList<Product> cartCopy = MainActivity.cart.getCart();
                        cartCopy.set(position, product);
                        MainActivity.cart.setCart(cartCopy);
                    } else {
                        ArrayList<Product> cartCopy = MainActivity.cart.getCart();
                        cartCopy.add(product);
                        MainActivity.cart.setCart(cartCopy);
                    }

                    MainActivity.addedPro = product;
                    updateCart();
                    MainActivity.logger.logEvent("AddToCart");
                    MainActivity.getFrosting(MainActivity.addedPro);
                }

                // Both paths reset toCust to 0. The favorite reply is handled after this handler
                // returns, so onResponse reads 0 here unless something changes it in between.
                MainActivity.toCust = 0;
                infoLayout.setVisibility(View.VISIBLE);
                productLayout.setVisibility(View.GONE);

                updateCart();



            }

        });

        // The quantity never drops below 1. For example, "3" becomes 2, while "1" stays 1. The new
        // value is also written to the list's own Product, not a copy.
        btnMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Product product = getItem(position);

                if (Integer.parseInt(quantity.getText().toString()) > 1) {
                    product.setQuantity(Integer.parseInt(quantity.getText().toString()) - 1);
                    quantity.setText(Integer.toString(product.getQuantity()));
                } else {
                    product.setQuantity(1);
                    quantity.setText("1");
                }
            }

        });

        // There is no upper limit: "2" becomes 3. Like minus, it writes the value into the list
        // item.
        btnPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Product product = getItem(position);

                product.setQuantity(Integer.parseInt(quantity.getText().toString()) + 1);
                quantity.setText(Integer.toString(product.getQuantity()));
            }

        });

        // The heart removes the favorite on the server. The row disappears only after the server
        // confirms.
        if(this.isFromFavorite != 0) {
            IconTextView productFav = (IconTextView) convertView.getTag(R.id.productFav);
            productFav.setTextColor(Color.parseColor(MainActivity.productFavIconColor));
            productFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progress = ProgressDialog.show(context, "Removing Favorite", "Removing from Favorites", true);

                    // A separate Retrofit instance with the same base URL is built on each tap. It
                    // does not use the adapter's field.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(MainActivity.baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    ZWZService service = retrofit.create(ZWZService.class);
                    Call<ResponseBody> call = service.removeCustomization(product.getId().toString(), MainActivity.userId.toString());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {

                                // Only a successful reply with the exact body "success" after
                                // trimming removes the row. Any other answer goes through
                                // onFailure so the dialog is hidden.
                                if(response.isSuccessful() && response.body().string().trim().equals("success")) {
                                    // The position was captured at bind time. notifyDataSetChanged
                                    // rebinds every row with fresh positions, so after row 1 of 3
                                    // is removed, the former row 2 is bound as position 1.
                                    mItems.remove(position);
                                    progress.hide();
                                    notifyDataSetChanged();
                                } else {
                                    onFailure(call, new Throwable());
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Both a failed reply and an unexpected answer end here: the dialog is
                            // hidden and the row stays.
                            Log.e("Here", t.toString());
                            progress.hide();
                        }
                    });
                }
            });
        }

        // Only the language value "ar" picks the Arabic name and description. Any other value uses
        // the English fields.
        String catTitle = MainActivity.mylang.equals("ar") ? product.getNameAr() : product.getName();
        String catDescription = MainActivity.mylang.equals("ar") ? product.getDescAr() : product.getDesc();

        // Text arrives with XML entities. The title only has &amp; undone; the description also
        // has &apos; undone. Neither pattern holds regex metacharacters, so replaceAll matches
        // them literally.
        String nameFixed2 = catTitle.replaceAll("&amp;", "&");

        catDescription = catDescription.replaceAll("&amp;", "&");
        catDescription = catDescription.replaceAll("&apos;", "'");

        String img = product.getImage();
        product.getIsfav();
        String price = "AED " + product.getPrice();

        // The image path is relative: &amp; is undone, then the path is appended to baseUrl for
        // Picasso.
        img = img.replaceAll("&amp;", "&");

        txtTitle.setText(nameFixed2);
        txtTitle2.setText(nameFixed2);

        txtDescription.setText(catDescription);

        // fit() scales the download to the ImageView's measured size.
        Picasso.with(this.context).load(MainActivity.baseUrl + img).fit().into(productImage);
        Picasso.with(this.context).setLoggingEnabled(true);

        // An empty or "0" price hides the price view with INVISIBLE, so the row keeps its space.
        if (product.getPrice().equals("") || product.getPrice().equals("0")) {
            txtPrice.setVisibility(View.INVISIBLE);
        }

        // The text is set even when hidden. For example, price "12" gives "AED 12".
        txtPrice.setText(price);

        return convertView;
    }

    /**
     * Delegates to MainActivity only when the context is one. A null or other context is ignored.
     */
    private void goToFavorites(final Product product, final Category category, final int position) {
        if (context == null) return;

        if (context instanceof MainActivity) {
            ((MainActivity) context).goToFavorites(product, category, position);
        }
    }

    /**
     * Detaches the current customizations into a copy, then fetches extra instruction text for the
     * product. A non-empty reply is appended as one more Customization with modCategoryId 5. An
     * empty reply, a read error or a network failure each give the product the copy alone. A reply
     * with an unsuccessful HTTP status leaves the product's list as it was.
     */
    public void addProductWithCusts(final Product product) {
        MainActivity.logger.logEvent("AddToCart");

        // The copy is field by field, so later replies that replace or change editedArrayList
        // don't alter this product. Only the listed fields are carried over.
        final ArrayList<Customization> copy = new ArrayList<Customization>(editedArrayList.size());
        for (Customization p : editedArrayList) {
            Customization p2 = new Customization();

            p2.image = p.image;
            p2.value = p.value;
            p2.selected = p.selected;
            p2.modCategoryId = p.modCategoryId;
            p2.name = p.name;
            p2.nameAr = p.nameAr;
            p2.id = p.id;
            p2.price = p.price;
            p2.valueOr = p.valueOr;
            p2.valueAr = p.valueAr;
            copy.add(p2);
        }


        ZWZService service = retrofit.create(ZWZService.class);
        Call<ResponseBody> call = service.getAdditionalInst(product.getId().toString(), MainActivity.userId.toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        if (!str.isEmpty()) {
                            Customization temp = new Customization();
                            temp.modCategoryId = 5;
                            temp.value = str;
                            copy.add(temp);
                            product.setCustomizationArrayList(copy);

                        } else {
                            product.setCustomizationArrayList(copy);
                        }

                    }
                } catch (IOException e1) {
                    product.setCustomizationArrayList(copy);
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                product.setCustomizationArrayList(copy);
            }
        });
    }

    /**
     * Refreshes the cart display through MainActivity, and only when the context is one.
     */
    private void updateCart() {
        if (context == null) return;

        if (context instanceof MainActivity) {
            ((MainActivity) context).updateCart();
        }
    }


    /**
     * Handles the favorite-mode quick-add reply. It needs theProduct, quantityText, cartIndex and
     * progress to have been set by the click that sent the request.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            // A non-2xx reply goes to onFailure with the HTTP message. The cart is left unchanged.
            onFailure(call, new Throwable(response.message()));
            return;
        }
        try {
            // A fresh list for each reply, so customizations from an earlier product never carry
            // over.
            editedArrayList = new ArrayList<Customization>();

            String xml = response.body().string();

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(xml); // getting DOM element

            NodeList nl = doc.getElementsByTagName("moditem");
            // looping through all moditem nodes
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                // A non-numeric mi_mcid or mi_id throws NumberFormatException, which the
                // IOException catch below does not handle.
                Integer mi_mcid = Integer.parseInt(parser.getValue(e, "mi_mcid"));
                Integer mi_id = Integer.parseInt(parser.getValue(e, "mi_id"));
                String mi_name = parser.getValue(e, "mi_name");
                String mi_name_ar = parser.getValue(e, "mi_name_ar");
                String mi_price = parser.getValue(e, "mi_price");
                String selected = parser.getValue(e, "selected");
                String mi_value = parser.getValue(e, "mi_value");
                String mi_value_ar = parser.getValue(e, "mi_value_ar");
                String mi_image = parser.getValue(e, "mi_image");


                Customization customization = new Customization();
                customization.id = mi_id;
                customization.name = mi_name;
                customization.price = mi_price;
                customization.selected = selected;
                customization.nameAr = mi_name_ar;
                customization.valueOr = mi_value;
                customization.modCategoryId = mi_mcid;
                // value and valueOr both start as the full comma list. value may be narrowed to
                // one option below, while valueOr keeps the whole list.
                customization.value = mi_value;
                customization.valueAr = mi_value_ar;
                customization.image = mi_image;

                // The type is taken from the first ModCat whose id matches. With no match it stays
                // "", so no branch below applies and only the mi_mcid check at the end can add the
                // item.
                String type = "";
                for (int k = 0; k < MainActivity.modCatsList.size(); k++) {
                    ModCat modCat = MainActivity.modCatsList.get(k);

                    if (modCat.getCmc_mcid().intValue() == mi_mcid.intValue()) {
                        type = modCat.getMc_type();
                        break;
                    }

                }


                // selected is an index into the comma lists. For example, value
                // "Small,Regular,Large", price "0,0,5" and selected "2" give value "Large" and
                // price "5". Selection "0" is skipped, and "regular" in any case or spacing is not
                // added. An index past the list throws ArrayIndexOutOfBoundsException.
                if (type.equals("custom")) {
                    if (!customization.selected.equals("0")) {
                        String[] split = customization.value.split(",");
                        String[] splitPrices = customization.price.split(",");

                        customization.value = split[Integer.parseInt(customization.selected)];
                        customization.price = splitPrices[Integer.parseInt(customization.selected)];


                        if (customization.value.trim().toLowerCase().equals("regular")) {

                            //Don't Add
                        } else {
                            ArrayList<Customization> tempCusts = getEditedArrayList();
                            // indexOf relies on Customization.equals. An equal earlier entry is
                            // removed, then the new one is appended, so only one equal entry is
                            // kept, at the end.
                            int existingIndex = tempCusts.indexOf(customization);
                            if (existingIndex != -1) {
                                tempCusts.remove(existingIndex);
                            }
                            tempCusts.add(customization);
                            setEditedArrayList(tempCusts);
                        }
                    }
                } else if (type.equals("radio")) {
                    // Radio narrows a copy, so the parsed customization keeps its full lists. A
                    // "0" selection is still indexed (split[0]) but not added.
                    String[] split = customization.value.split(",");
                    String[] splitPrices = customization.price.split(",");

                    Customization customization2 = new Customization();
                    customization2.setId(customization.getId());
                    customization2.setImage(customization.getImage());
                    customization2.setModCategoryId(customization.getModCategoryId());
                    customization2.setName(customization.getName());
                    customization2.setNameAr(customization.getNameAr());

                    customization2.setOpcCpid(customization.getOpcCpid());
                    customization2.setOpcCpval(customization.getOpcCpval());
                    customization2.setOpcPid(customization.getOpcPid());
                    customization2.setOpcId(customization.getOpcId());
                    customization2.setOpcOid(customization.getOpcOid());
                    customization2.setOpcUnique(customization.getOpcUnique());
                    customization2.setPrice(customization.getPrice());
                    customization2.setSelected(customization.getSelected());
                    customization2.setValue(customization.getValue());
                    customization2.setValueAr(customization.getValueAr());
                    customization2.setValueOr(customization.getValueOr());


                    customization2.value = split[Integer.parseInt(customization2.selected)];
                    customization2.price = splitPrices[Integer.parseInt(customization2.selected)];

                    if (!customization2.selected.equals("0")) {
                        ArrayList<Customization> tempCusts = getEditedArrayList();
                        int existingIndex = tempCusts.indexOf(customization);
                        if (existingIndex != -1) {
                            tempCusts.remove(existingIndex);
                        }
                        tempCusts.add(customization2);
                        setEditedArrayList(tempCusts);
                    }
                } else if (type.equals("check")) {

                    // Check items keep their raw value and price and are added only when selected
                    // is exactly "1".
                    if (customization.selected.equals("1")) {
                        ArrayList<Customization> tempCusts = getEditedArrayList();
                        int existingIndex = tempCusts.indexOf(customization);
                        if (existingIndex != -1) {
                            tempCusts.remove(existingIndex);
                        }
                        Log.e("NAME_AR", customization.nameAr);
                        tempCusts.add(customization);
                        setEditedArrayList(tempCusts);
                    }
                }

                // Category id 7 is tested apart from the type branches. Any selection other than
                // "0" is forced to "1" and appended without removing an equal earlier entry.
                if (mi_mcid == 7) {
                    if (!customization.selected.equals("0")) {
                        customization.selected = "1";
                        customization.value = "1";
                        editedArrayList.add(customization);
                    }
                }
            }

            // These fill the fields the click left empty: the name has &amp; undone, quantityText
            // "3" becomes 3, and the time is in seconds.
            theProduct.setName(theProduct.getName().replaceAll("&amp;", "&"));
            theProduct.setQuantity(Integer.parseInt(quantityText));
            theProduct.setUnixTime(String.valueOf(System.currentTimeMillis() / 1000));

            // The same insertion as the direct path, but using cartIndex, which was saved when the
            // request was sent.
            if(replaceInCart == 1) {
                ArrayList<Product> cartCopy = MainActivity.cart.getCart();
                cartCopy.set(cartIndex, theProduct);
                MainActivity.cart.setCart(cartCopy);
            } else {
                ArrayList<Product> cartCopy = MainActivity.cart.getCart();
                cartCopy.add(theProduct);
                MainActivity.cart.setCart(cartCopy);
            }

            // The product holds editedArrayList itself until addProductWithCusts replaces it with
            // a copy plus any instruction text. getFrosting is called before that second reply
            // arrives.
            if(this.isFromFavorite == 1) {
                if (MainActivity.toCust == 0) {
                    theProduct.setCustomizationArrayList(editedArrayList);
                    Log.e("COPY1", "" + theProduct.getCustomizationArrayList().size());
                }
                MainActivity.getFrosting(theProduct);
                addProductWithCusts(theProduct);
            }

            // The success toast text comes from MainActivity.poplang. The dialog is hidden only
            // after the cart and its display are updated.
            Toast.makeText(context, MainActivity.poplang[30], Toast.LENGTH_LONG).show();
            updateCart();
            progress.hide();

        } catch (IOException e) {
            e.printStackTrace();
            onFailure(call, e);
        }

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Reached from network errors, non-2xx replies and read errors alike. It hides the dialog
        // and shows another poplang message.
        progress.hide();
        Toast.makeText(context, MainActivity.poplang[26], Toast.LENGTH_LONG).show();
    }

    /**
     * Used by onResponse to read and replace the list when removing duplicates.
     */
    public ArrayList<Customization> getEditedArrayList() {
        return editedArrayList;
    }

    public void setEditedArrayList(ArrayList<Customization> editedArrayList) {
        this.editedArrayList = editedArrayList;
    }
}
