/*
 * Class with no members or behavior.
 */
package net.synero.filesquery.common;

public class FQ_JsonKey {
}
