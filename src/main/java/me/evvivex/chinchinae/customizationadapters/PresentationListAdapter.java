package me.evvivex.chinchinae.customizationadapters;

import java.util.ArrayList;

import me.evvivex.chinchinae.CustomizationActivity;
import me.evvivex.chinchinae.models.Customization;

/**
 * The "radio" list: options as in the "custom" list, and every option but 0 is stored.
 */
public class PresentationListAdapter extends CustomizationListAdapter {

    public PresentationListAdapter(CustomizationActivity activity, ArrayList<Customization> items) {
        super(activity, items);
    }

    @Override
    boolean stores(String value) {
        return true;
    }
}
