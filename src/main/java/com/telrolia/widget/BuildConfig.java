package com.telrolia.widget;

public final class BuildConfig {
}
