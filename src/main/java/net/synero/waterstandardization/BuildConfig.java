package net.synero.waterstandardization;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
