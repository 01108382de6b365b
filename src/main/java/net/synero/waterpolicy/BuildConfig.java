package net.synero.waterpolicy;

public final class BuildConfig {
}
