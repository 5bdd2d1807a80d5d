package com.calvania.mysecurityV2.datav2.videos;

import com.calvania.mysecurityV2.datav2.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the videos GET: {"videos": [...]}. The list starts empty, so a missing key gives
 * an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Videos extends ItemList<Video> {

    @JsonProperty("videos")
    private List<Video> videos = new ArrayList<Video>();

    @JsonProperty("videos")
    public List<Video> getVideos() {
        return videos;
    }

    // The list screens read the videos through getList.
    @Override
    public List<Video> getList() {
        return getVideos();
    }

}
