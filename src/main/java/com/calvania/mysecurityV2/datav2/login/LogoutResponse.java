/*
 * Jackson 1.x model of the logout answer, read only; unknown keys are skipped, so extra fields in
 * the body do not fail the parse.
 */
package com.calvania.mysecurityV2.datav2.login;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the logout GET; error_id 0 means the session has ended.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LogoutResponse {

    // Boxed, so a missing error_id reads as null; check it before treating the logout as done.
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
