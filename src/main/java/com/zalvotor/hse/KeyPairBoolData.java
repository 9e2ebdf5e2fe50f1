package com.zalvotor.hse;

/**
 * One choice of a multi-select list: its id, its name and whether it is selected.
 */
public class KeyPairBoolData {
    String id;
    String name;
    boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
