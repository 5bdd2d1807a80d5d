/*
 * Jackson 1.x model of one alert email entry, read and written as {"address": ...}.
 * GatewaySettings holds a list of these under alert_emails, and the setter lets the app build
 * entries to send in an update.
 */
package com.calvania.mysecurityV2.datav2.gateway;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One address that gets the gateway's alert emails: {"address": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AlertEmail {

    @JsonProperty("address")
    private String address;

    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
    }

}
