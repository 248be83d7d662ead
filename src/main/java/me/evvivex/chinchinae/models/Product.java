/*
 * Carries one product from the XML catalogue and, once it is in the cart, its quantity and chosen
 * customizations. It is Serializable so a whole product can be put into intents for the pop and
 * customization screens. Customization is Serializable too, so the list travels with it. equals is
 * not overridden, so two cart entries are told apart only by reference, while addFreeItem compares
 * them by id.
 */
package me.evvivex.chinchinae.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the catalogue, and, with its quantity and customizations, a cart entry.
 */
public class Product implements Serializable {
    Integer id;
    /**
     * The category id as text, copied from the XML cid tag.
     */
    String cid;
    String name;
    String nameAr;
    String desc;
    String descAr;
    /**
     * The price as text; "0" marks the free item that addFreeItem looks for.
     */
    String price;
    String image;
    /**
     * Set to 1 for every parsed product; a quick add puts this count into the cart.
     */
    Integer quantity;
    String unixTime;
    String pop_en;
    String pop_ar;
    String isfav;
    /**
     * Null until the first customization is added; PopActivity creates the list when it is needed.
     */
    ArrayList<Customization> customizationArrayList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescAr() {
        return descAr;
    }

    public void setDescAr(String descAr) {
        this.descAr = descAr;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(String unixTime) {
        this.unixTime = unixTime;
    }

    public String getPop_en() {
        return pop_en;
    }

    public void setPop_en(String pop_en) {
        this.pop_en = pop_en;
    }

    public String getPop_ar() {
        return pop_ar;
    }

    public void setPop_ar(String pop_ar) {
        this.pop_ar = pop_ar;
    }

    public String getIsfav() {
        return isfav;
    }

    public ArrayList<Customization> getCustomizationArrayList() {
        return customizationArrayList;
    }

    public void setCustomizationArrayList(ArrayList<Customization> customizationArrayList) {
        this.customizationArrayList = customizationArrayList;
    }
}
