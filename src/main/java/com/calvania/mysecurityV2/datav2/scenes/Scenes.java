package com.calvania.mysecurityV2.datav2.scenes;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the scenes GET: {"scenes": [...]}. The list starts empty, so a missing key gives
 * an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Scenes extends ItemList<Scene> {

    @JsonProperty("scenes")
    private List<Scene> scenes = new ArrayList<Scene>();

    @JsonProperty("scenes")
    public List<Scene> getScenes() {
        return scenes;
    }

    // The list screens read the scenes through getList.
    @Override
    public List<Scene> getList() {
        return getScenes();
    }

}
