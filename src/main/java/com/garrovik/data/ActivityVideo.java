/*
 * Holds a video's id and two image URLs read by Gson, with the JSON keys badge_image_url and
 * still_image_url mapped onto roundelUrl and stillImageUrl.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityVideo implements Serializable {

    private static final long serialVersionUID = 2128259911739990776L;

    private int id;

    @SerializedName("badge_image_url")
    private String roundelUrl;

    @SerializedName("still_image_url")
    private String stillImageUrl;

    public int getId() {
        return id;
    }

    public String getRoundelUrl() {
        return roundelUrl;
    }

    public String getStillUrl() {
        return stillImageUrl;
    }
}
