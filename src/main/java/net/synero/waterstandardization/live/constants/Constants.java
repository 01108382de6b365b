/*
 * Holds a default name string; the private constructor blocks instances, and the nested interfaces
 * are empty.
 */
package net.synero.waterstandardization.live.constants;

/**
 * 常量
 */
public final class Constants {

    private Constants() {

    }

    public interface Login {
    }

    public interface IntentKey {
    }

    public interface Resource {
    }

    public static String defaultName = "ivmsdemo";

}
