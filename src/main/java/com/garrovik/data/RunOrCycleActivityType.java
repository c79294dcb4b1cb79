package com.garrovik.data;

/**
 * Keeps track whether ride is cycling or running related.
 *
 */
public enum RunOrCycleActivityType {
    
	CYCLING("cycling"),
    RUN("running");
    
    private String mAsString;
    
    private RunOrCycleActivityType(String str) {
        mAsString = str;
    }
    
    /**
     * Returns the label, not the constant name: RUN prints as "running".
     */
    @Override
    public String toString() {
        return mAsString;
    }
}
