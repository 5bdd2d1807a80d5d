package com.calvania.mysecurityV2.datav2;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One element of an ItemList, e.g. a Device inside Devices. The three accessors are ignored by
 * Jackson (subclasses inherit the annotation), so they never show up in the JSON.
 */
public abstract class Item<PARENT> {

    // The id the screens and the cache keys use (Integer for devices and gateways, String for
    // alerts and videos).
    @JsonIgnore
    public abstract Object getId();

    // The list type this item belongs to.
    @JsonIgnore
    public abstract Class<PARENT> getParentClass();

    // Short name of the item kind, e.g. "device".
    @JsonIgnore
    public abstract String getKeyName();
}
