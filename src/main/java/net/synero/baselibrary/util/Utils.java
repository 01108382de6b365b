package net.synero.baselibrary.util;

public class Utils {

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
}
