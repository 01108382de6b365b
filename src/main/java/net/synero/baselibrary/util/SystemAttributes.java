/*
 * Holds one public mutable global flag, enabled, that starts true.
 */
package net.synero.baselibrary.util;

public class SystemAttributes {

    public static boolean enabled = true;
}
