package me.evvivex.chinchinae.models;

import java.io.Serializable;

/**
 * A product category. The catalogue is one list, so nothing reads any of its members.
 */
public class Category implements Serializable {
}
