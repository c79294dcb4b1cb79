/*
 * Serializable reference carrying only a String id, read-only; the field defaults to null.
 */
package com.garrovik.data;

import java.io.Serializable;

public class IdStringOnly implements Serializable {

    private static final long serialVersionUID = 2131951892289750496L;

    private String id;

    public IdStringOnly() {

    }

    public String getId() {
        return id;
    }

}
