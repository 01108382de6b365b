package net.synero.dailymaintain;

public final class BuildConfig {
}
