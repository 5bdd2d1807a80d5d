/*
 * Jackson 1.x model of the init answer, read only, carrying just an error code and its text;
 * unknown keys are skipped.
 */
package com.calvania.mysecurityV2.datav2.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the init GET sent before sign-in.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InitResponse {

    // Boxed, so a body without error_id reads as null; check for null before unboxing.
    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;

    @JsonProperty("error_id")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("error_desc")
    public String getErrorDesc() {
        return errorDesc;
    }

}
