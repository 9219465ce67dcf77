/*
 * Defines the Envelope message on the GeneratedMessageLite runtime, holding options, a payload,
 * metadata and two int lists. Two static ValueConverter fields are built at class load. The second
 * is built inside the static block, just before the default instance is created and registered. i
 * answers the runtime's requests by index, and its schema pairs each list with its own verifier.
 */
package app.format;

public final class Envelope extends GeneratedMessageLite<Envelope, Envelope.Builder> implements MessageLiteOrBuilder {
    private static final ValueConverter<Integer, Object> firstMap = new mapping.FirstListConverter();
    private static final ValueConverter<Integer, Object> secondMap;
    private static final Envelope DEFAULT_INSTANCE;
    private static volatile Parser<Envelope> PARSER;
    private Options zzana;
    private Payload zzanl;
    private Metadata metadata;
    private int bitField;
    /**
     * Both lists start as the same shared IntArraySequence.EMPTY object, because zzano copies
     * zzanm's initial reference; this only works if zzanm is declared first.
     */
    private IntSequence zzanm = IntArraySequence.EMPTY;
    private IntSequence zzano = zzanm;

    public static final class Builder extends GeneratedMessageLite.b_2<Envelope, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Envelope.DEFAULT_INSTANCE);
        }
    }

    static {
        // secondMap is set here, before DEFAULT_INSTANCE is created below, so both converters
        // exist by the time the default instance does.
        ValueConverter<Integer, Object> converter = new SecondListConverter();
        secondMap = converter;
        Envelope defaultInstance = new Envelope();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.l(Envelope.class, defaultInstance);
    }

    // Answers the message runtime: new message, new builder, schema, default instance, parser and initialization state.
    @Override
    public final Object i(int method, Object arg) {
        switch (MethodToIndex.map[method - 1]) {
            case 1:
                return new Envelope();
            case 2:
                return new Builder();
            case 3:
                // zzanm is paired with FirstListVerifier and zzano with codes.SecondListVerifier,
                // while zzanl and zzana appear only by name.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "zzanl", "zzanm", FirstListVerifier.INSTANCE, "zzano", codes.SecondListVerifier.INSTANCE, "zzana"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Envelope.class) {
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

    public static Envelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
