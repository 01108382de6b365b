/*
 * Declares an empty public class in the common package, with no members.
 */
package net.synero.dailymaintain.common;

public class ContextKey {
}
