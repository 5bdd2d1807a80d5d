/*
 * Jackson 1.x model of the login answer, read only, with unknown keys skipped. Callers test
 * error_id first; the XMPP fields, user level and cookie are read only after it is 0.
 */
package com.calvania.mysecurityV2.datav2.login;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the login POST. error_id 0 means signed in; then x_login and x_server ("host:port")
 * are the XMPP account, user_level is "0", "1" or "2" and cookie is the session cookie
 * "LKS=<id>; ...".
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc",
        "x_login",
        "x_server",
        "user_level",
        "cookie"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginResponse {

    // Boxed: a body without error_id gives null, so compare with Integer.valueOf(0).equals or
    // check for null before unboxing.
    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;
    @JsonProperty("x_login")
    private String xLogin;
    // One "host:port" string; the caller has to split the host and port out of it.
    @JsonProperty("x_server")
    private String xServer;
    // A string, not a number, so compare it against "0", "1" or "2" as text.
    @JsonProperty("user_level")
    private String userLevel;
    @JsonProperty("cookie")
    private String cookie;

    @JsonProperty("error_id")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("error_desc")
    public String getErrorDesc() {
        return errorDesc;
    }

    @JsonProperty("x_login")
    public String getXLogin() {
        return xLogin;
    }

    @JsonProperty("x_server")
    public String getXServer() {
        return xServer;
    }

    @JsonProperty("user_level")
    public String getUserLevel() {
        return userLevel;
    }

    @JsonProperty("cookie")
    public String getCookie() {
        return cookie;
    }

}
