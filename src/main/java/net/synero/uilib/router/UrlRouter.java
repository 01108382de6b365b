/*
 * Declares an empty UrlRouter class with no fields or behavior.
 */
package net.synero.uilib.router;

public class UrlRouter {
}
