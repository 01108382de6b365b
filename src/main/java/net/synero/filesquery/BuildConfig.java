package net.synero.filesquery;

public final class BuildConfig {
}
