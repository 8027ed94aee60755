/*
 * Holds a shared numeric constant that picks which kind of API service to build.
 */
package cn.sydano.bsbase.core;

public class Defaults {
    /**
     * The type for which ApiFactory.createApi(Class, int) makes services that answer with the raw
     * String bodies.
     */
    public static final int STRING_TYPE = 20;
}
