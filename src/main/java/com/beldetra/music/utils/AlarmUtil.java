/*
 * Declares an empty utility class with no fields or methods.
 */
package com.beldetra.music.utils;

public class AlarmUtil {
}
