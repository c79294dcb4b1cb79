/*
 * Splits the range between two RGB colors into numSteps evenly spaced colors. The constructors
 * check the step count and each 0–255 component once, then store the start components and the
 * per-channel differences. getColor interpolates linearly with integer division. Because n stays
 * below numSteps, the last step stops one step short of the end color.
 */
package com.garrovik.util;

import android.graphics.Color;

public class ColorGradient {

    private final int startRed;
    private final int startBlue;
    private final int startGreen;
    private final int blueDelta;
    private final int redDelta;
    private final int greenDelta;

    /**
     * Divisor in getColor; the constructor guarantees it is at least 1.
     */
    private final int numSteps;

    /**
     * Only red, green and blue are taken from the packed colors, so any alpha is dropped; getColor
     * always builds opaque colors with Color.rgb.
     */
    public ColorGradient(int numSteps, int startColor, int endColor) {
        this(numSteps, Color.red(startColor), Color.green(startColor), Color.blue(startColor),
             Color.red(endColor), Color.green(endColor), Color.blue(endColor));
    }

    public ColorGradient(int numSteps, int startRedComponent, int startGreenComponent,
                         int startBlueComponent, int endRedComponent, int endGreenComponent,
                         int endBlueComponent) {
        com.google.common.base.Preconditions.checkArgument(numSteps > 0, "There must be more than 0 steps");

        checkComponent(startRedComponent, "startRedComponent");
        checkComponent(startGreenComponent, "startGreenComponent");
        checkComponent(startBlueComponent, "startBlueComponent");
        checkComponent(endRedComponent, "endRedComponent");
        checkComponent(endGreenComponent, "endGreenComponent");
        checkComponent(endBlueComponent, "endBlueComponent");

        startRed = startRedComponent;
        startGreen = startGreenComponent;
        startBlue = startBlueComponent;

        // A delta is negative when a channel fades down. Java division truncates toward zero, so
        // falling channels round toward the start value. Example: red going from 200 to 0 over 3
        // steps gives a delta of -200, and n=1 yields 200 + (-200/3) = 200 - 66 = 134.
        redDelta = endRedComponent - startRedComponent;
        greenDelta = endGreenComponent - startGreenComponent;
        blueDelta = endBlueComponent - startBlueComponent;

        this.numSteps = numSteps;
    }

    /**
     * Rejects a component outside 0..255 with an IllegalArgumentException that names the argument
     * and its value.
     */
    private static void checkComponent(int component, String name) {
        com.google.common.base.Preconditions.checkArgument(component >= 0,
                   name + " must be greater than or equal to 0, was " + component);
        com.google.common.base.Preconditions.checkArgument(component < 256, name + " must be less than 256, was " + component);
    }

    /**
     * Get the {@code n}th color in the range, where {@code 0&le;n&lt;numSteps}. 
     *
     * @throws IllegalArgumentException if {@code n&lt;0} or {@code n&ge;numSteps}    
     */
    public int getColor(int n) {
        com.google.common.base.Preconditions.checkArgument(n >= 0, "n must be non negative");
        com.google.common.base.Preconditions.checkArgument(n < numSteps, "n must be less than numSteps. n was " + n + ", numSteps is "
                                                  + numSteps);

        // Example: red going from 0 to 255 over 4 steps gives 0, 255/4=63, 510/4=127 and 765/4=191
        // for n=0..3, so 255 is never produced.
        return Color.rgb(startRed + ((redDelta * n) / numSteps),
                         startGreen + ((greenDelta * n) / numSteps),
                         startBlue + ((blueDelta * n) / numSteps));
    }
}
