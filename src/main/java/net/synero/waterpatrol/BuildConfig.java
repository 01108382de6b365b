package net.synero.waterpatrol;

public final class BuildConfig {
}
