package com.calvania.mysecurityV2.datav2.alerts;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the alerts GET: {"alerts": [...]}. The list starts empty, so a missing key gives
 * an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Alerts extends ItemList<Alert> {

    @JsonProperty("alerts")
    private List<Alert> alerts = new ArrayList<Alert>();

    @JsonProperty("alerts")
    public List<Alert> getAlerts() {
        return alerts;
    }

    // The list screens read the alerts through getList.
    @Override
    public List<Alert> getList() {
        return getAlerts();
    }

}
