package net.synero.login;

public final class BuildConfig {
}
