package com.calvania.mysecurityV2.datav2;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A GET answer that holds a list of items, e.g. {"devices":[...]}. getList gives that list to the
 * list screens; it is ignored by Jackson so the list is written only under its own key.
 */
public abstract class ItemList<ITEM> {

    @JsonIgnore
    public abstract List<ITEM> getList();
}
