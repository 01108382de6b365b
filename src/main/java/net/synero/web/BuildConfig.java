package net.synero.web;

public final class BuildConfig {
}
