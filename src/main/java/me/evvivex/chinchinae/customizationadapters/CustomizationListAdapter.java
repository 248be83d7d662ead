/*
 * Backs a list of Customization rows for CustomizationActivity. getView shows each item's name,
 * current option and price in the device language, and a row tap calls choose and then redraws.
 * choose moves the item's selected index to the next comma option and builds a copy whose value
 * and price are that option. The copy replaces any entry with the same id in the activity's edited
 * list. Subclasses change what a row shows, what a tap does, or which values are stored, by
 * overriding shownValue, shownPrice, choose and stores.
 */
package me.evvivex.chinchinae.customizationadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.evvivex.chinchinae.CustomizationActivity;
import me.evvivex.chinchinae.MainActivity;
import me.evvivex.chinchinae.R;
import me.evvivex.chinchinae.models.Customization;

/**
 * The "custom" list: each item offers the options of its comma lists of value and price, and a tap
 * moves it to the next option. The chosen option goes into the activity's edited list as a
 * resolved copy; option 0, and "regular", store nothing.
 */
public class CustomizationListAdapter extends BaseAdapter {

    CustomizationActivity activity;
    ArrayList<Customization> items;

    public CustomizationListAdapter(CustomizationActivity activity, ArrayList<Customization> items) {
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Customization getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Customization item = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.customization_item, parent, false);
        boolean ar = MainActivity.mylang.equals("ar");
        ((TextView) convertView.findViewById(R.id.item_name)).setText(ar ? item.nameAr : item.name);
        ((TextView) convertView.findViewById(R.id.item_value)).setText(shownValue(item, ar));
        ((TextView) convertView.findViewById(R.id.item_price)).setText(shownPrice(item) + " AED");
        // The listener is set on every bind; otherwise a recycled row would still act on the item
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    String shownValue(Customization item, boolean ar) {
        // selected is an index into the options. For example, value "Regular,Extra" with selected
        // "1" shows "Extra". The Arabic list must have at least as many entries.
        return (ar ? item.valueAr : item.value).split(",")[Integer.parseInt(item.selected)];
    }

    String shownPrice(Customization item) {
        return item.price.split(",")[Integer.parseInt(item.selected)];
    }

    void choose(Customization item) {
        // The index wraps to 0 after the last option: with three options, 2 becomes 0.
        int index = (Integer.parseInt(item.selected) + 1) % item.value.split(",").length;
        item.selected = String.valueOf(index);

        Customization chosen = new Customization();
        chosen.setId(item.getId());
        chosen.setImage(item.getImage());
        chosen.setModCategoryId(item.getModCategoryId());
        chosen.setName(item.getName());
        chosen.setNameAr(item.getNameAr());
        chosen.setSelected(item.getSelected());
        chosen.setValue(shownValue(item, false));
        chosen.setPrice(shownPrice(item));
        chosen.setValueOr(item.getValue());
        chosen.setValueAr(item.getValueAr());

        ArrayList<Customization> edited = activity.getEditedArrayList();
        // Removal matches by id through Customization.equals, so this item's previous choice is
        // dropped before the new one is added.
        edited.remove(chosen);
        if (index != 0 && stores(chosen.value))
            edited.add(chosen);
    }

    boolean stores(String value) {
        return !value.trim().toLowerCase().equals("regular");
    }
}
