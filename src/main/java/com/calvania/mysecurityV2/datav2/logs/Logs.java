package com.calvania.mysecurityV2.datav2.logs;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the logs GET: {"logs": [...], "log_count": n}. log_count is the server's total,
 * which the logs screen tests for 0.
 */
@JsonPropertyOrder({
        "logs",
        "log_count"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Logs extends ItemList<Log> {

    @JsonProperty("logs")
    private List<Log> logs = new ArrayList<Log>();
    @JsonProperty("log_count")
    private Integer logCount;

    @JsonProperty("logs")
    public List<Log> getLogs() {
        return logs;
    }

    @JsonProperty("log_count")
    public Integer getLogCount() {
        return logCount;
    }

    // The list screens read the logs through getList.
    @Override
    public List<Log> getList() {
        return getLogs();
    }

}
