package me.evvivex.chinchinae;

import java.util.ArrayList;

import me.evvivex.chinchinae.models.Product;

/**
 * The products the customer has added, each with its quantity and customizations.
 */
public class Cart {
    private ArrayList<Product> cart = new ArrayList<>();

    public ArrayList<Product> getCart() {
        return cart;
    }

    public void setCart(ArrayList<Product> cart) {
        this.cart = cart;
    }
}
