package com.garrovik.persistence;

import java.io.Serializable;

/**
 * A result type for requests that bring no serialized object back; only the result code is passed on.
 */
public final class VoidResult implements Serializable {
    /**
     * The constructor is private, so no instance is ever created; the type serves only as a
     * marker.
     */
    private VoidResult() {}
}
