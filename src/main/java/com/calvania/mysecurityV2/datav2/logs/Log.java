/*
 * Jackson 1.x model of one log entry inside Logs, read only. As an Item it gives log_id as its
 * Integer id, Logs as its parent type and "log" as its key name, which lets the shared list code
 * treat logs like the other items.
 */
package com.calvania.mysecurityV2.datav2.logs;

import com.calvania.mysecurityV2.datav2.Item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One log line of a gateway: its text and the time as text.
 */
@JsonPropertyOrder({
        "log_id",
        "log_desc",
        "log_time_string"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Log extends Item<Logs> {

    @JsonProperty("log_id")
    private Integer logId;
    @JsonProperty("log_desc")
    private String logDesc;
    // Kept as the server's text; no date is parsed here, so sorting or comparing by time needs the
    // text parsed first.
    @JsonProperty("log_time_string")
    private String logTimeString;

    @JsonProperty("log_id")
    public Integer getLogId() {
        return logId;
    }

    @JsonProperty("log_desc")
    public String getLogDesc() {
        return logDesc;
    }

    @JsonProperty("log_time_string")
    public String getLogTimeString() {
        return logTimeString;
    }

    @Override
    public Integer getId() {
        return getLogId();
    }

    @Override
    public Class<Logs> getParentClass() {
        return Logs.class;
    }

    @Override
    public String getKeyName() {
        return "log";
    }

}
