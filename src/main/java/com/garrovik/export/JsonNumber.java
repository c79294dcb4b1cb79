/*
 * A Number wrapper over a double. Its toString returns the Double's text, but switches to the
 * float form when either of two character codes appears after the first position.
 */
package com.garrovik.export;

public class JsonNumber extends Number {
    private Double value;

    public JsonNumber(double value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public String toString() {
        String stringRep = value.toString();

        if (stringRep.indexOf(41) > 0 || stringRep.indexOf(42) > 0)
            {return String.valueOf(floatValue());}
        else
            {return stringRep;}
    }
}
