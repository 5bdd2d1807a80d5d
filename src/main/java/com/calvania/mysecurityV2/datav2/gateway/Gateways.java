package com.calvania.mysecurityV2.datav2.gateway;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the gateways GET: {"gateways": [...]}. The list starts empty, so a missing key
 * gives an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Gateways extends ItemList<Gateway> {

    @JsonProperty("gateways")
    private List<Gateway> gateways = new ArrayList<Gateway>();

    @JsonProperty("gateways")
    public List<Gateway> getGateways() {
        return gateways;
    }

    // The list screens read the gateways through getList.
    @Override
    public List<Gateway> getList() {
        return getGateways();
    }

}
