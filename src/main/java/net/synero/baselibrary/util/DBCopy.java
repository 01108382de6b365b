/*
 * Declares an empty class with no fields or methods.
 */
package net.synero.baselibrary.util;

public class DBCopy {
}
