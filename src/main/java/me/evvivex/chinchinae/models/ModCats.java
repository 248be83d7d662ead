package me.evvivex.chinchinae.models;

import java.util.ArrayList;

/**
 * The server's answer to getModCats: {"category": [...]}.
 */
public class ModCats {
    ArrayList<ModCat> category;

    public ArrayList<ModCat> getCategory() {
        return category;
    }
}
