package com.garrovik.service;

/**
 * Possible record modes for the live service. 
 */
public enum RecordMode {
    /**
     * Not recording to server.
     */
    OFF, 
    
    /**
     * Recording in low-power mode.
     */
    LOW,
    
    /**
     * Recording in normal mode.
     */
    MEDIUM,
    
    /**
     * High-quality recording mode.
     */
    HIGH
}
