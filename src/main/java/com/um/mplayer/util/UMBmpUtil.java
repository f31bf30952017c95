/*
 * Declares an empty utility class with no fields or methods.
 */
package com.um.mplayer.util;

public class UMBmpUtil {
}
