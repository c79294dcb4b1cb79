/*
 * Serializable reference carrying only an int id, read-only and 0 by default.
 */
package com.garrovik.data;

import java.io.Serializable;

public class IdOnly implements Serializable {

    private static final long serialVersionUID = 2130951892289750496L;

    private int id;

    public IdOnly() {

    }

    public int getId() {
        return id;
    }

}
