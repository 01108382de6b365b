/*
 * Declares an empty class; its body holds no fields or methods.
 */
package net.synero.equippatrol.common;

public class EP_ContextKey {
}
