/*
 * Declares an empty public class with no fields or methods.
 */
package net.synero.waterpolicy.common;

public class JsonKey {
}
