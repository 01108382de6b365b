package net.synero.equippatrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
