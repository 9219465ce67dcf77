/*
 * Defines the Container message and its nested Item message on the GeneratedMessageLite runtime.
 * Each class builds one default instance in a static block and registers it with the runtime. Its
 * Builder uses that instance as the prototype, and i answers the runtime's requests by index.
 * Item's static setters write fields directly on an instance and set presence bits 1, 8 and 4.
 */
package app.format;

import java.util.Objects;

public final class Container extends GeneratedMessageLite<Container, Container.Builder> implements MessageLiteOrBuilder {
    private static final Container DEFAULT_INSTANCE;
    private static volatile Parser<Container> PARSER;
    private int type;
    private Header header;
    private Container.Item item;
    private int bitField;

    public static final class Item extends GeneratedMessageLite<Item, Item.Builder> implements MessageLiteOrBuilder {
        private static final Item DEFAULT_INSTANCE;
        private static volatile Parser<Item> PARSER;
        private int zzamy;
        private boolean enabled;
        private Options zzana;
        private boolean zzank;
        private int bitField;

        public static final class Builder extends GeneratedMessageLite.b_2<Item, Builder> implements MessageLiteOrBuilder {
            public Builder() {
                // Reading Item.DEFAULT_INSTANCE triggers Item's static initialization, so the
                // prototype exists before super runs.
                super(Item.DEFAULT_INSTANCE);
            }
        }

        static {
            // The instance is created once at class load; cases 3 and 4 of i and every new Builder
            // refer to this same object.
            Item defaultInstance = new Item();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.l(Item.class, defaultInstance);
        }

        // Each setter also marks its field as present in bitField.
        public static void setStatusType(Item item, int type) {
            Objects.requireNonNull(item);
            // Stores the result of StatusType.toNumber rather than the raw argument; a null item
            // fails before bit 1 is set.
            item.zzamy = StatusType.toNumber(type);
            item.bitField |= 1;
        }

        public static void setOptions(Item item, Options zzana) {
            Objects.requireNonNull(item);
            // Only item is null-checked, so zzana may be null; bit 8 is set either way.
            item.zzana = zzana;
            item.bitField |= 8;
        }

        public static void setEnabled(Item item, boolean enabled) {
            // Bit 4 belongs to enabled, while bits 1 and 8 belong to zzamy and zzana, so no setter
            // clears another setter's bit.
            item.bitField |= 4;
            item.enabled = enabled;
        }

        // Answers the message runtime: new message, new builder, schema, default instance, parser and initialization state.
        @Override
        public final Object i(int method, Object arg) {
            // method is one-based, so method 1 reads map[0]; the mapped index, not method itself,
            // picks the case, and any index outside 1 to 7 throws. arg is ignored in every case.
            switch (MethodToIndex.map[method - 1]) {
                case 1:
                    return new Item();
                case 2:
                    return new Builder();
                case 3:
                    // The schema pairs zzamy with StatusTypeVerifier and names zzank and zzana; a
                    // new RawMessageInfo is built on each call.
                    return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "zzamy", StatusTypeVerifier.INSTANCE, "zzank", "", "zzana"});
                case 4:
                    return DEFAULT_INSTANCE;
                case 5:
                    // Double-checked locking: the volatile PARSER is read once into a local and
                    // re-read under the class lock, so concurrent first callers create and publish
                    // only one parser.
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (Item.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.a_2<>();
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case 6:
                    // Returns 1 unconditionally, whatever fields are set.
                    return (byte) 1;
                case 7:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.n();
        }

        public static Item getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }

    public static final class Builder extends GeneratedMessageLite.b_2<Container, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Container.DEFAULT_INSTANCE);
        }
    }

    static {
        Container defaultInstance = new Container();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.l(Container.class, defaultInstance);
    }

    // Answers the message runtime: new message, new builder, schema, default instance, parser and initialization state.
    @Override
    public final Object i(int method, Object arg) {
        // Follows the same dispatch as Item's i, but its schema holds no verifier and the parser
        // is created under Container.class.
        switch (MethodToIndex.map[method - 1]) {
            case 1:
                return new Container();
            case 2:
                return new Builder();
            case 3:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Container.class) {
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

    public static Container getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
