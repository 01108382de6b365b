/*
 * Declares a public class that has no fields or methods.
 */
package net.synero.baselibrary.util;

public class LogUtil {
}
