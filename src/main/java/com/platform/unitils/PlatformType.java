/*
 * One process-wide integer, 0 until some code sets it.
 */
package com.platform.unitils;

public class PlatformType {
    public static int platformType;
}
