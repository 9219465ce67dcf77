package app.scanner;

/**
 * What a scan returned: the text read from the code, or null when the scan was closed without one.
 */
public final class BarcodeResult {

    public final String conteudo;

    public BarcodeResult(String conteudo) {
        this.conteudo = conteudo;
    }
}
