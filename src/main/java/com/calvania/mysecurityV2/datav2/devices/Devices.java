package com.calvania.mysecurityV2.datav2.devices;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the devices GET: {"devices": [...]}. The list starts empty, so a missing key
 * gives an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Devices extends ItemList<Device> {

    @JsonProperty("devices")
    private List<Device> devices = new ArrayList<Device>();

    @JsonProperty("devices")
    public List<Device> getDevices() {
        return devices;
    }

    // The list screens read the devices through getList.
    @Override
    public List<Device> getList() {
        return getDevices();
    }

}
