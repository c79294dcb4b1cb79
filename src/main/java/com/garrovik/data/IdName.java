/*
 * Serializable reference holding an int id and a name that are exposed read-only; the class
 * declares no way to set them.
 */
package com.garrovik.data;

import java.io.Serializable;

public class IdName implements Serializable {

    private static final long serialVersionUID = 2128259911739990776L;

    private int id;
    private String name;
    private Integer resourceState;

    public IdName() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
