package com.calvania.mysecurityV2.datav2.alerts;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of the alert update: {"is_new": true|false}, true marks the alert new, false read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AlertState {

    @JsonProperty("is_new")
    private Boolean isNew;

    @JsonProperty("is_new")
    public Boolean getIsNew() {
        return isNew;
    }

    @JsonProperty("is_new")
    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

}
