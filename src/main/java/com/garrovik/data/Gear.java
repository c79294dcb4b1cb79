/*
 * Read-only gear record holding an id, a name, a distance and a primary flag read from the JSON
 * key "primary"; instances are ordered by id.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gear implements Serializable, Comparable<Gear> {
    private static final long serialVersionUID = -2774750233716178278L;

    public static final String TABLE_NAME = "athletes";

    private String id;
    private String name;
    private double distance;
    @SerializedName("primary")
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getDistance() { return distance; }

    public boolean isDefault(){
        return isDefault;
    }

    @Override
    public int compareTo(Gear another) {
        return id.compareTo(another.id);
    }
}
