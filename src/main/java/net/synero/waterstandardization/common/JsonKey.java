/*
 * Declares an empty public class with no fields or methods.
 */
package net.synero.waterstandardization.common;

public class JsonKey {
}
