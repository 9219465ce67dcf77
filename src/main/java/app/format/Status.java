/*
 * Defines the single-field Status message on the GeneratedMessageLite runtime; its schema pairs
 * zzamy with StatusTypeVerifier. Its static block creates and registers the default instance that
 * Builder starts from. i answers the runtime's requests by index.
 */
package app.format;

public final class Status extends GeneratedMessageLite<Status, Status.Builder> implements MessageLiteOrBuilder {
    private static final Status DEFAULT_INSTANCE;
    private static volatile Parser<Status> PARSER;
    private int zzamy;
    private int bitField;

    public static final class Builder extends GeneratedMessageLite.b_2<Status, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Status.DEFAULT_INSTANCE);
        }
    }

    static {
        Status defaultInstance = new Status();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.l(Status.class, defaultInstance);
    }

    // Answers the message runtime: new message, new builder, schema, default instance, parser and initialization state.
    @Override
    public final Object i(int method, Object arg) {
        switch (MethodToIndex.map[method - 1]) {
            case 1:
                return new Status();
            case 2:
                return new Builder();
            case 3:
                // Uses the same StatusTypeVerifier that Item pairs with its own zzamy field.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "zzamy", StatusTypeVerifier.INSTANCE});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser parser = PARSER;
                // A null read falls through to the locked re-check, so only the first thread
                // creates the parser and later threads reuse it.
                if (parser == null) {
                    synchronized (Status.class) {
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
     * Returns the shared instance built at class load, not a copy.
     */
    public static Status getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
