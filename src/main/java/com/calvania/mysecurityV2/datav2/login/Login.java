/*
 * Jackson 1.x request model: the app sets the login and password with setL and setP, and Jackson
 * writes them under the short keys "l" and "p", in that order. A field left null is dropped from
 * the body rather than sent as null.
 */
package com.calvania.mysecurityV2.datav2.login;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of the login POST: {"l": login, "p": password}.
 */
@JsonPropertyOrder({
        "l",
        "p"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Login {

    @JsonProperty("l")
    private String l;
    @JsonProperty("p")
    private String p;

    @JsonProperty("l")
    public String getL() {
        return l;
    }

    @JsonProperty("l")
    public void setL(String l) {
        this.l = l;
    }

    @JsonProperty("p")
    public String getP() {
        return p;
    }

    @JsonProperty("p")
    public void setP(String p) {
        this.p = p;
    }

}
