/*
 * Maps each resource detail level to a fixed int code, PROCESSING -1 through DETAIL 3; fromInt
 * scans values(), returning null for unknown codes.
 */
package com.garrovik.data;

public enum ResourceState {
	PROCESSING(-1),
    NEW(0),
    META(1),
    SUMMARY(2),
    DETAIL(3);


	ResourceState(int state){
		mState = state;
	}

    public int getState(){
        return mState;
    }

    static ResourceState fromInt(final int state) {
        for(ResourceState rs:values()) {
            if (rs.getState() == state) return rs;
        }
        return null;
    }

    private final int mState;
}
