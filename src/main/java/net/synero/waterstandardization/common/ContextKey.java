package net.synero.waterstandardization.common;

/**
 * 关于context中put和get需要的key值
 */

public class ContextKey {

}
