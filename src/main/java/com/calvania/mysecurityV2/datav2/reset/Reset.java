/*
 * Jackson 1.x request model, filled once through its constructor and then only read when Jackson
 * writes it as {"email": ..., "type": ...}. It has no setters, so the values cannot change after
 * construction; a null email or type is left out of the body.
 */
package com.calvania.mysecurityV2.datav2.reset;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of the password reset POST: the account's email and how to reach it ("EMAIL").
 */
@JsonPropertyOrder({
        "email",
        "type"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Reset {

    @JsonProperty("email")
    private String email;
    @JsonProperty("type")
    private String type;

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    public Reset(String email, String type) {
        this.email = email;
        this.type = type;
    }

}
