package app.listeners;

import java.util.Locale;

import app.config.ReportExporter;

/**
 * Writes one formatted value into a report cell through a caller-supplied buffer.
 */
public final class EscritorCelulaFormatada {

    /** Acrescenta o valor formatado ao buffer e escreve o conteúdo do buffer na célula informada. */
    public static void escreverFormatado(Locale locale, String padrao, Object[] valores,
                                         StringBuilder buffer, ReportExporter exportador,
                                         int colunaCelula, int linhaCelula) {
        // The value is appended, so any existing buffer text becomes a prefix: "R$ " plus 12.5
        // gives "R$ 12.50" or "R$ 12,50", by locale.
        buffer.append(String.format(locale, padrao, valores));
        exportador.writeCell(colunaCelula, linhaCelula, buffer.toString());
    }

}
