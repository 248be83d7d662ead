/*
 * Shows the product's question in the current language. On OK, it packs the typed answer into a
 * Customization with id 500, held in the static specialCust. In customize mode, it forwards the
 * product to the customization screen and leaves specialCust set for that screen to read. In
 * quick-add mode, it appends the answer to MainActivity.addedPro, which the quick add must already
 * have set, and then clears specialCust. In both modes the screen finishes.
 */
package me.evvivex.chinchinae;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import me.evvivex.chinchinae.models.Customization;
import me.evvivex.chinchinae.models.Product;

/**
 * Asks the product's pop question. The answer becomes specialCust, which the customization screen
 * adds to the cart entry, or, after a quick add, goes straight to the product already in the cart.
 */
public class PopActivity extends Activity {

    public static Customization specialCust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop);
        final Product product = (Product) getIntent().getSerializableExtra("product");
        final String question = MainActivity.mylang.equals("ar") ? product.getPop_ar() : product.getPop_en();
        ((TextView) findViewById(R.id.pop_question)).setText(question);
        final EditText answer = findViewById(R.id.pop_answer);

        findViewById(R.id.pop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                specialCust = new Customization();
                // The fixed id 500 marks the pop answer. Because Customization.equals compares ids
                // only, any two answers count as the same item.
                specialCust.id = 500;
                specialCust.name = question;
                specialCust.selected = answer.getText().toString();
                specialCust.value = specialCust.selected;
                if (MainActivity.toCust == 1) {
                    startActivity(new Intent(PopActivity.this, CustomizationActivity.class).putExtra("product", product));
                } else {
                    // The tick's rule: only an answer longer than 2 characters is kept.
                    if (specialCust.selected.length() > 2) {
                        ArrayList<Customization> customizations = MainActivity.addedPro.getCustomizationArrayList();
                        // A product added without customizations has no list yet, so one is
                        // created here and set back on the product.
                        if (customizations == null)
                            customizations = new ArrayList<>();
                        customizations.add(specialCust);
                        MainActivity.addedPro.setCustomizationArrayList(customizations);
                    }
                    specialCust = null;
                }
                finish();
            }
        });
    }
}
