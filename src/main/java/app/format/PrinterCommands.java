package app.format;

/**
 * ESC/POS command bytes for the receipt printer.
 */
public final class PrinterCommands {

    /** ESC @: clears the print buffer and puts the printer back in its power-on state. */
    public static final byte[] INIT = {0x1B, 0x40};

    /** LF: prints the buffer and feeds one line. */
    public static final byte[] FEED_LINE = {10};

    /** ESC a n: justification left (0), centre (1) or right (2). */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 2};

    /** ESC ! 0: font A, normal width and height, not emphasised. */
    public static final byte[] DEFAULT_FONT = {0x1B, 0x21, 0};

    private PrinterCommands() {
    }
}
