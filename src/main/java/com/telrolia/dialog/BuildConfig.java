package com.telrolia.dialog;

public final class BuildConfig {
}
