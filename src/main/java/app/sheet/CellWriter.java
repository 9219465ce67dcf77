package app.sheet;

import app.config.ReportExporter;

/**
 * Builds a cell's text from parts and writes it into the report sheet.
 */
public final class CellWriter {

    private CellWriter() {
    }

    /** The three parts in order, e.g. ("Venda", " - ", "15") gives "Venda - 15". */
    public static String join(String first, String separator, String last) {
        return first + separator + last;
    }

    /** Writes the prefix followed by the number as a plain cell, e.g. ("", 7) gives "7". */
    public static void writeNumber(String prefix, int value, ReportExporter planilha, int column, int row) {
        planilha.writeCell(column, row, prefix + value);
    }

    public static void writeCount(String prefix, int value, ReportExporter planilha, int column, int row) {
        writeNumber(prefix, value, planilha, column, row);
    }
}
