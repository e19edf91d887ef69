package app.barcode;

/**
 * Shared singleton exception instance.
 */
public final class d_2 extends f_2 {

    /**
     * One shared instance is enough because the base class keeps no stack trace.
     */
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }
}
