package me.evvivex.chinchinae.customizationadapters;

import java.util.ArrayList;

import me.evvivex.chinchinae.CustomizationActivity;
import me.evvivex.chinchinae.models.Customization;

/**
 * The "check" list: a row is checked while its item is in the edited list, and a tap adds or
 * removes it.
 */
public class AddsListAdapter extends CustomizationListAdapter {

    public AddsListAdapter(CustomizationActivity activity, ArrayList<Customization> items) {
        super(activity, items);
    }

    @Override
    String shownValue(Customization item, boolean ar) {
        return activity.getEditedArrayList().contains(item) ? "\u2713" : "";
    }

    @Override
    String shownPrice(Customization item) {
        return item.price;
    }

    @Override
    void choose(Customization item) {
        if (activity.getEditedArrayList().remove(item)) {
            item.selected = "0";
            item.value = "0";
        } else {
            item.selected = "1";
            item.value = "1";
            activity.getEditedArrayList().add(item);
        }
    }
}
