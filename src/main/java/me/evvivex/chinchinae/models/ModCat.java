package me.evvivex.chinchinae.models;

import java.io.Serializable;

/**
 * Links a modifier category (cmc_mcid) to a product category (cmc_cid). Fields are named as the
 * server's JSON keys for Gson.
 */
public class ModCat implements Serializable {
    Integer cmc_cid;
    Integer cmc_mcid;
    String mc_type;
    String mc_name;
    String mc_name_ar;

    public Integer getCmc_cid() {
        return cmc_cid;
    }

    public Integer getCmc_mcid() {
        return cmc_mcid;
    }

    public String getMc_type() {
        return mc_type;
    }

    public String getMc_name() {
        return mc_name;
    }

    public String getMc_name_ar() {
        return mc_name_ar;
    }
}
