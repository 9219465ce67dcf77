/*
 * Defines the SampleStats message on the GeneratedMessageLite runtime, with a kind code, a float
 * amount, two int counts and a presence bitfield. A static block creates and registers the single
 * default instance that each Builder starts from. i then answers the runtime's requests by index.
 */
package app.format;

public final class SampleStats extends GeneratedMessageLite<SampleStats, SampleStats.Builder> implements MessageLiteOrBuilder {
    private static final SampleStats DEFAULT_INSTANCE;
    private static volatile Parser<SampleStats> PARSER;
    private int kind;
    private float amount;
    private int firstCount;
    private int secondCount;
    private int bitField;

    public static final class Builder extends GeneratedMessageLite.b_2<SampleStats, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(SampleStats.DEFAULT_INSTANCE);
        }
    }

    static {
        SampleStats defaultInstance = new SampleStats();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.l(SampleStats.class, defaultInstance);
    }

    // Answers the message runtime: new message, new builder, schema, default instance, parser and initialization state.
    @Override
    public final Object i(int method, Object arg) {
        // As in the other messages, method is one-based, and any mapped index outside 1 to 7
        // throws UnsupportedOperationException.
        switch (MethodToIndex.map[method - 1]) {
            case 1:
                return new SampleStats();
            case 2:
                return new Builder();
            case 3:
                // The only entry in the schema array that is not a string is
                // types.KindVerifier.INSTANCE.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", types.KindVerifier.INSTANCE, "", "", ""});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // The parser is created lazily under the SampleStats.class lock, at most once per
                // class, and later calls reuse it.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SampleStats.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.a_2<>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns the shared instance built at class load, not a fresh message.
     */
    public static SampleStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
