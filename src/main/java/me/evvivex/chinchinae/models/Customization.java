/*
 * Holds one modifier item, both as received and as chosen. It is Serializable, so it can travel in
 * intents along with a product. Identity is the id alone: equals and hashCode compare only id, so
 * list remove and contains match any entry with the same id, whatever its value or price. Option
 * items keep comma lists in value, valueAr and price, with selected as an index into them. A
 * resolved copy holds one option and keeps the full English list in valueOr.
 */
package me.evvivex.chinchinae.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * One modifier item of a product. selected and value hold the choice; for option lists value
 * and price are comma lists until a choice resolves them, and valueOr keeps the full list.
 */
public class Customization implements Serializable {
    /**
     * The only key for equals and hashCode. A null id equals only another null id, and the pop
     * answer always uses 500.
     */
    public Integer id;
    public String image;
    public Integer modCategoryId;
    public String name;
    public String nameAr;
    public String price;
    /**
     * Holds an option index as text for option lists, "0" or "1" for check items, or the typed
     * text for a pop answer.
     */
    public String selected;
    public String value;
    /**
     * Keeps the full English comma list on a resolved copy, whose value holds just one option.
     */
    public String valueOr;
    public String valueAr;
    String opcCpid;
    String opcCpval;
    String opcPid;
    String opcId;
    String opcOid;
    String opcUnique;

    /**
     * Two entries are the same item when their ids are equal, so a new choice replaces the old.
     */
    @Override
    public boolean equals(Object o) {
        // Example: two entries with id 3, valued "Extra" and "Light", are equal, so removing one
        // from a list removes the other.
        return o instanceof Customization && Objects.equals(id, ((Customization) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getModCategoryId() {
        return modCategoryId;
    }

    public void setModCategoryId(Integer modCategoryId) {
        this.modCategoryId = modCategoryId;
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

    public String getOpcCpid() {
        return opcCpid;
    }

    public void setOpcCpid(String opcCpid) {
        this.opcCpid = opcCpid;
    }

    public String getOpcCpval() {
        return opcCpval;
    }

    public void setOpcCpval(String opcCpval) {
        this.opcCpval = opcCpval;
    }

    public String getOpcPid() {
        return opcPid;
    }

    public void setOpcPid(String opcPid) {
        this.opcPid = opcPid;
    }

    public String getOpcId() {
        return opcId;
    }

    public void setOpcId(String opcId) {
        this.opcId = opcId;
    }

    public String getOpcOid() {
        return opcOid;
    }

    public void setOpcOid(String opcOid) {
        this.opcOid = opcOid;
    }

    public String getOpcUnique() {
        return opcUnique;
    }

    public void setOpcUnique(String opcUnique) {
        this.opcUnique = opcUnique;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueOr() {
        return valueOr;
    }

    public void setValueOr(String valueOr) {
        this.valueOr = valueOr;
    }

    public String getValueAr() {
        return valueAr;
    }

    public void setValueAr(String valueAr) {
        this.valueAr = valueAr;
    }
}
