/*
 * Declares an empty public class in the common package with no members.
 */
package net.synero.waterpatrol.common;

public class WP_URL {
}
