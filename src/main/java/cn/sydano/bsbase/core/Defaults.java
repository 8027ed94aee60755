package cn.sydano.bsbase.core;

public class Defaults {
    /**
     * Also the type that ApiFactory.createApi(Class, int) answers with raw String bodies.
     */
    public static final int defaultPageSize = 20;
    /**
     * createApi caches one service per interface whatever the type, so every caller asks for the
     * same (String) setup.
     */
    public static final int BASE_URL = defaultPageSize;
}
