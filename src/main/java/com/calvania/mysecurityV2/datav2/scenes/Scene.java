/*
 * Jackson 1.x model of one scene inside Scenes, read only. As an Item it returns scene_id as its
 * Integer id, Scenes as its parent type and "scene" as its key name, so the shared list code
 * handles scenes like devices or alerts.
 */
package com.calvania.mysecurityV2.datav2.scenes;

import com.calvania.mysecurityV2.datav2.Item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One scene of a gateway, listed by name on the automation screen.
 */
@JsonPropertyOrder({
        "scene_id",
        "scene_name"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Scene extends Item<Scenes> {

    @JsonProperty("scene_id")
    private Integer sceneId;
    @JsonProperty("scene_name")
    private String sceneName;

    @JsonProperty("scene_id")
    public Integer getSceneId() {
        return sceneId;
    }

    @JsonProperty("scene_name")
    public String getSceneName() {
        return sceneName;
    }

    // Narrows the Object id of Item to Integer; it is null when the JSON had no scene_id.
    @Override
    public Integer getId() {
        return getSceneId();
    }

    @Override
    public Class<Scenes> getParentClass() {
        return Scenes.class;
    }

    @Override
    public String getKeyName() {
        return "scene";
    }

}
