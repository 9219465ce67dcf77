/*
 * Lays out PDF reports for the workshop app with OpenPDF and hands the finished file to Android's
 * share sheet. A caller first sets fileName through buildFileName or buildSaleFileName, then calls
 * openOutputFile, which creates the dated folder, opens the Document on filePath and creates the
 * fonts. Only after that can addHeader, the add…Info methods and the photo, logo and table methods
 * write, since they draw on those shared document and font fields. Tabular reports call initTable,
 * then addTableRow once per record, then addTable. A run ends with closeDocument and sharePdf, or
 * with closeAfterError on failure; generateSaleReport runs that whole sequence for a sale receipt.
 */
package app.config;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.format.DateUtils;
import app.util.StringBuilderUtils;
import app.format.ToStringHelper;
import app.model.Budget;
import app.model.CarRecord;
import app.model.DirectSale;
import app.model.ScheduledService;
import app.model.Settings;
import app.settings.AppSettings;
import app.sheet.CellWriter;
import app.util.CurrencyFormatter;
import app.util.StringBuilderUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mellatra.minhaoficinadigital.R;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;
import com.lowagie.text.pdf.draw.VerticalPositionMark;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in public fields shared by every method, so one instance builds one document at
 * a time, and each openOutputFile call replaces document, filePath, accentColor and all fonts.
 */
public final class PdfReportBuilder {
    /**
     * Used for toasts, for the share chooser's title string, for the package manager lookup and as
     * the context the FileProvider URI is built from.
     */
    public Activity activity;
    /**
     * Null until openOutputFile creates it; every add… method writes into it, so calling one
     * earlier throws a NullPointerException.
     */
    public Document document;
    /**
     * Built by initTable and filled by addTableRow; it reaches the page only when addTable adds it
     * to the document.
     */
    public PdfPTable table;
    /**
     * fileName must be set before openOutputFile, which places it in the output path; filePath is
     * set there and later read by sharePdf and by the sale report's error cleanup.
     */
    public String filePath, fileName;

    /**
     * Set in openOutputFile and used for the label and total-label fonts, so it stays null until a
     * document is opened.
     */
    public Color accentColor;

    // Estilos (Font)
    public Font titleFont, subtitleFont, smallFont, headerFont, labelFont, valueFont;
    /**
     * These fonts, like the ones declared above, stay null until openOutputFile assigns them; a
     * font field passed to Chunk before then means a null font.
     */
    public Font tableHeaderFont, tableValueFont, tableSmallFont;
    public Font totalFont, totalBoldFont, footerFont;

    /**
     * Only stores the activity; no document, table or font exists until openOutputFile or
     * initTable is called.
     */
    public PdfReportBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the nine-column report table with its gray header row; addTableRow must then fill
     * cells in the same column order as the headers added here.
     */
    public final void initTable() {
        // Relative widths summing to 21, so for example the services/products column gets 4/21 of
        // the table width and the value column 1/21.
        table = new PdfPTable(new float[]{2f, 2f, 2f, 3f, 3f, 4f, 2f, 2f, 1f});
        // Alignment 1 is centered; it applies to cells added later through addCell with a string,
        // which covers both the headers and the rows from addTableRow.
        table.getDefaultCell().setHorizontalAlignment(1);
        // The table spans rect.rotate(), the same rect openOutputFile uses when portrait is false. Pair
        // it with a landscape document.
        Rectangle rect = PageSize.A4.rotate();
        table.setTotalWidth(rect.getRight() - rect.getLeft());
        table.setWidthPercentage(100);
        // These nine header texts fix the column order that addTableRow follows cell by cell.
        table.addCell("Placa");
        table.addCell("Entrada");
        table.addCell("Saída");
        table.addCell("Func entrada/saída");
        table.addCell("Func serviço");
        table.addCell("Serviços / Produtos");
        table.addCell("Modelo");
        table.addCell("Desconto");
        table.addCell("Valor");
        // Marks the first row as a header, so OpenPDF repeats it at the top of every page the
        // table spills onto.
        table.setHeaderRows(1);
        // The header cells already exist at this point, so their background is set on row 0
        // directly rather than through the default cell, which would have colored every later data
        // cell gray too.
        for (PdfPCell c : table.getRow(0).getCells()) {
            c.setBackgroundColor(Color.GRAY);
        }
        table.getDefaultCell().setHorizontalAlignment(1);
    }

    /**
     * Writes the sale's customer block as label/value lines, skipping client and seller when null
     * or empty.
     */
    public final void addSaleInfo(DirectSale v) throws DocumentException {
        if (v.getNomeCliente() != null && !v.getNomeCliente().isEmpty()) {
            addLabeledLine("Cliente:", labelFont, v.getNomeCliente(), valueFont);
        }
        if (v.getVendedor() != null && !v.getVendedor().isEmpty()) {
            addLabeledLine("Vendedor:", labelFont, v.getVendedor(), valueFont);
        }
        // Payment method and date/time are written unconditionally; date and hour are joined as
        // "<date> / <hour>" exactly as the sale stores them.
        addLabeledLine("Forma de pagamento:", labelFont, v.getFormaPagamento(), valueFont);
        addLabeledLine("Data/Hora:", labelFont, v.getDataVenda() + " / " + v.getHoraVenda(), valueFont);
    }

    /**
     * Writes the service order's customer and vehicle block; each optional field is skipped when
     * null or empty, while code, plate and entry date are always written.
     */
    public final void addServiceOrderInfo(CarroDTO c) throws DocumentException {
        if (c.getNomeCliente() != null && !c.getNomeCliente().isEmpty()) {
            addLabeledLine("Nome:", labelFont, c.getNomeCliente(), valueFont);
        }
        if (c.getCpfCnpj() != null && !c.getCpfCnpj().isEmpty()) {
            addLabeledLine("CPF/CNPJ:", labelFont, c.getCpfCnpj(), valueFont);
        }
        if (c.getEndereco() != null && !c.getEndereco().isEmpty()) {
            addLabeledLine("Endereço:", labelFont, c.getEndereco(), valueFont);
        }
        if (c.getCelularCliente() != null && !c.getCelularCliente().isEmpty()) {
            // The phone is reformatted by AppUtils.formatPhone before printing; the raw stored
            // value is not shown.
            String celularFormatado = AppUtils.formatPhone(c.getCelularCliente());
            addLabeledLine("Telefone:", labelFont, celularFormatado, valueFont);
        }
        if (c.getConvenio() != null && !c.getConvenio().isEmpty()) {
            addLabeledLine("Convênio:", labelFont, c.getConvenio(), valueFont);
        }
        // The code line is written even when getNumero is empty.
        addLabeledLine("Código:", labelFont, c.getNumero(), valueFont);
        // With a model the line reads "model / plate"; without one only the plate is shown, under
        // a shorter label.
        if (c.getModelo() != null && !c.getModelo().isEmpty()) {
            addLabeledLine("Veículo/Placa:", labelFont, c.getModelo() + " / " + c.getPlaca(), valueFont);
        } else {
            addLabeledLine("Placa:", labelFont, c.getPlaca(), valueFont);
        }
        if (c.getPrisma() != null && !c.getPrisma().isEmpty()) {
            addLabeledLine("Prisma:", labelFont, c.getPrisma(), valueFont);
        }
        // The photo-count line needs the global print setting on, a non-empty photo field, and a
        // count above zero from AppUtils.getHighestDigit; any of these failing omits the line.
        if (AppSettings.printDamagePhotos) {
            if (c.getFotosAvarias() != null && !c.getFotosAvarias().isEmpty()) {
                int numeroFotos = AppUtils.getHighestDigit(c.getFotosAvarias());
                if (numeroFotos > 0) {
                    addLabeledLine("Foto(s) registrada(s):", labelFont, ToStringHelper.format("", numeroFotos), valueFont);
                }
            }
        }
        if (c.getAnoFabricacaoModelo() != null && !c.getAnoFabricacaoModelo().isEmpty()) {
            addLabeledLine("Ano fabricação/Ano modelo:", labelFont, c.getAnoFabricacaoModelo(), valueFont);
        }
        if (c.getQuilometragem() != null && !c.getQuilometragem().isEmpty()) {
            addLabeledLine("Quilometragem:", labelFont, c.getQuilometragem(), valueFont);
        }
        // The entry date is stored as text here and parsed before formatting, unlike addEntryInfo,
        // which formats its entry value directly.
        Date entrada = DateUtils.parse(c.getDataEntrada());
        addLabeledLine("Data/Hora entrada:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", entrada), valueFont);
    }

    /**
     * Same block as addServiceOrderInfo for a car record, except the code comes from getId, the
     * photo count comes before the prism field, and the entry time is formatted without parsing.
     */
    public final void addEntryInfo(CarRecord c) throws DocumentException {
        if (c.getNomeCliente() != null && !c.getNomeCliente().isEmpty()) {
            addLabeledLine("Nome:", labelFont, c.getNomeCliente(), valueFont);
        }
        if (c.getCpfCnpj() != null && !c.getCpfCnpj().isEmpty()) {
            addLabeledLine("CPF/CNPJ:", labelFont, c.getCpfCnpj(), valueFont);
        }
        if (c.getEndereco() != null && !c.getEndereco().isEmpty()) {
            addLabeledLine("Endereço:", labelFont, c.getEndereco(), valueFont);
        }
        if (c.getCelularCliente() != null && !c.getCelularCliente().isEmpty()) {
            String celularFormatado = AppUtils.formatPhone(c.getCelularCliente());
            addLabeledLine("Telefone:", labelFont, celularFormatado, valueFont);
        }
        if (c.getConvenio() != null && !c.getConvenio().isEmpty()) {
            addLabeledLine("Convênio:", labelFont, c.getConvenio(), valueFont);
        }
        addLabeledLine("Código:", labelFont, c.getId(), valueFont);
        if (c.getModelo() != null && !c.getModelo().isEmpty()) {
            addLabeledLine("Veículo/Placa:", labelFont, c.getModelo() + " / " + c.getPlaca(), valueFont);
        } else {
            addLabeledLine("Placa:", labelFont, c.getPlaca(), valueFont);
        }
        if (AppSettings.printDamagePhotos) {
            if (c.getFotosAvarias() != null && !c.getFotosAvarias().isEmpty()) {
                int numeroFotos = AppUtils.getHighestDigit(c.getFotosAvarias());
                if (numeroFotos > 0) {
                    addLabeledLine("Foto(s) registrada(s):", labelFont, ToStringHelper.format("", numeroFotos), valueFont);
                }
            }
        }
        if (c.getPrisma() != null && !c.getPrisma().isEmpty()) {
            addLabeledLine("Prisma:", labelFont, c.getPrisma(), valueFont);
        }
        if (c.getAnoFabricacaoModelo() != null && !c.getAnoFabricacaoModelo().isEmpty()) {
            addLabeledLine("Ano fabricação/Ano modelo:", labelFont, c.getAnoFabricacaoModelo(), valueFont);
        }
        if (c.getQuilometragem() != null && !c.getQuilometragem().isEmpty()) {
            addLabeledLine("Quilometragem:", labelFont, c.getQuilometragem(), valueFont);
        }
        // Formatted with day, month, four-digit year, then hours, minutes and seconds on a 24-hour
        // clock, separated by " - ".
        addLabeledLine("Data/Hora entrada:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", c.getHoraEntrada()), valueFont);
    }

    /**
     * Writes the budget's customer and vehicle block; unlike the service order it has no agreement
     * or prism lines but adds the employee who made the budget.
     */
    public final void addBudgetInfo(Budget c) throws DocumentException {
        // The name line is written even when the name is null or empty, since no check guards it
        // here.
        addLabeledLine("Nome:", labelFont, c.getNomeCliente(), valueFont);
        if (c.getCpfCliente() != null && !c.getCpfCliente().isEmpty()) {
            addLabeledLine("CPF/CNPJ:", labelFont, c.getCpfCliente(), valueFont);
        }
        if (c.getEndereco() != null && !c.getEndereco().isEmpty()) {
            addLabeledLine("Endereço:", labelFont, c.getEndereco(), valueFont);
        }
        if (c.getCelularCliente() != null && !c.getCelularCliente().isEmpty()) {
            String celularFormatado = AppUtils.formatPhone(c.getCelularCliente());
            addLabeledLine("Telefone:", labelFont, celularFormatado, valueFont);
        }
        addLabeledLine("Código:", labelFont, c.getId(), valueFont);
        if (c.getModelo() != null && !c.getModelo().isEmpty()) {
            addLabeledLine("Veículo/Placa:", labelFont, c.getModelo() + " / " + c.getPlaca(), valueFont);
        } else {
            addLabeledLine("Placa:", labelFont, c.getPlaca(), valueFont);
        }
        if (c.getAnoFabricacaoModelo() != null && !c.getAnoFabricacaoModelo().isEmpty()) {
            addLabeledLine("Ano fabricação/Ano modelo:", labelFont, c.getAnoFabricacaoModelo(), valueFont);
        }
        if (c.getQuilometragem() != null && !c.getQuilometragem().isEmpty()) {
            addLabeledLine("Quilometragem:", labelFont, c.getQuilometragem(), valueFont);
        }
        if (c.getFuncionarioOrcamento() != null && !c.getFuncionarioOrcamento().isEmpty()) {
            addLabeledLine("Funcionário:", labelFont, c.getFuncionarioOrcamento(), valueFont);
        }
        // The budget date is formatted with seconds, the same pattern as the entry dates.
        addLabeledLine("Data/Hora orçamento:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", c.getDataOrcamento()), valueFont);
    }

    /**
     * Same layout as addBudgetInfo for a scheduled review, ending with the review date.
     */
    public final void addReviewInfo(ScheduledService c) throws DocumentException {
        addLabeledLine("Nome:", labelFont, c.getNomeCliente(), valueFont);
        if (c.getCpfCliente() != null && !c.getCpfCliente().isEmpty()) {
            addLabeledLine("CPF/CNPJ:", labelFont, c.getCpfCliente(), valueFont);
        }
        if (c.getEndereco() != null && !c.getEndereco().isEmpty()) {
            addLabeledLine("Endereço:", labelFont, c.getEndereco(), valueFont);
        }
        if (c.getCelularCliente() != null && !c.getCelularCliente().isEmpty()) {
            String celularFormatado = AppUtils.formatPhone(c.getCelularCliente());
            addLabeledLine("Telefone:", labelFont, celularFormatado, valueFont);
        }
        addLabeledLine("Código:", labelFont, c.getId(), valueFont);
        if (c.getModelo() != null && !c.getModelo().isEmpty()) {
            addLabeledLine("Veículo/Placa:", labelFont, c.getModelo() + " / " + c.getPlaca(), valueFont);
        } else {
            addLabeledLine("Placa:", labelFont, c.getPlaca(), valueFont);
        }
        if (c.getAnoFabricacaoModelo() != null && !c.getAnoFabricacaoModelo().isEmpty()) {
            addLabeledLine("Ano fabricação/Ano modelo:", labelFont, c.getAnoFabricacaoModelo(), valueFont);
        }
        if (c.getQuilometragem() != null && !c.getQuilometragem().isEmpty()) {
            addLabeledLine("Quilometragem:", labelFont, c.getQuilometragem(), valueFont);
        }
        if (c.getFuncionarioRevisaoProgramada() != null && !c.getFuncionarioRevisaoProgramada().isEmpty()) {
            addLabeledLine("Funcionário:", labelFont, c.getFuncionarioRevisaoProgramada(), valueFont);
        }
        Date data = c.getDataRevisao();
        // Only the day is printed here, with no time part, because the pattern holds no hour
        // fields.
        addLabeledLine("Data da revisão programada:", labelFont, DateUtils.format("dd/MM/yyyy", data), valueFont);
    }

    /**
     * Places up to six bitmaps as inline images: the first three share one line and the fourth to
     * sixth a second line, all scaled with a factor worked out from the first image's size.
     */
    public final void addPhotos(android.graphics.Bitmap b1, android.graphics.Bitmap b2, android.graphics.Bitmap b3,
                           android.graphics.Bitmap b4, android.graphics.Bitmap b5, android.graphics.Bitmap b6) throws IOException, DocumentException {
        // b1 must be non-null, since toJpegBytes calls compress on it; the other five may be null.
        Image imagem1 = Image.getInstance(toJpegBytes(b1));
        float height = imagem1.getTop() - imagem1.getBottom();
        // The height band sets a base divisor: up to 150 gives 3, up to 200 gives 4, above 200
        // gives 5.
        int divisorAltura;
        if (height <= 100) {
            divisorAltura = 3;
        } else if (height > 100 && height <= 150) {
            divisorAltura = 3;
        } else if (height > 150 && height <= 200) {
            divisorAltura = 4;
        } else {
            divisorAltura = 5;
        }

        // The width band then multiplies or raises the divisor; for a 120×90 image, height 90
        // gives 3 and width 120 gives 3×3 = 9, while an image 300 or wider keeps the base divisor.
        float width = imagem1.getRight() - imagem1.getLeft();
        int novoFator = divisorAltura;
        if (width < 100) {
            novoFator = divisorAltura * 4;
        } else if (width >= 100 && width < 150) {
            novoFator = (int) (divisorAltura * 3);
        } else if (width >= 150 && width < 200) {
            novoFator = divisorAltura * 2;
        } else if (width >= 200 && width < 250) {
            novoFator = (int) (divisorAltura + 2);
        } else if (width >= 250 && width < 300) {
            novoFator = (int) (divisorAltura + 1);
        }

        // Each image is fitted into a box of A4 width divided by the factor and full A4 height,
        // keeping its aspect ratio; with factor 9 that box is about 66 points wide, so width
        // nearly always governs.
        Rectangle rect = PageSize.A4;
        imagem1.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
        Image imagem2 = null;
        Image imagem3 = null;
        Image imagem4 = null;
        Image imagem5 = null;
        Image imagem6 = null;
        // The nesting means a null bitmap ends the chain: if b3 is null, b4 to b6 are never loaded
        // even when given.
        if (b2 != null) {
            imagem2 = Image.getInstance(toJpegBytes(b2));
            imagem2.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
            if (b3 != null) {
                imagem3 = Image.getInstance(toJpegBytes(b3));
                imagem3.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                if (b4 != null) {
                    imagem4 = Image.getInstance(toJpegBytes(b4));
                    imagem4.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                    if (b5 != null) {
                        imagem5 = Image.getInstance(toJpegBytes(b5));
                        imagem5.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                        if (b6 != null) {
                            imagem6 = Image.getInstance(toJpegBytes(b6));
                            imagem6.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                        }
                    }
                }
            }
        }

        // The whitespace paragraphs act as vertical gaps before each photo line, and the leading
        // spaces in each phrase indent its first image.
        Paragraph paragrafo1 = new Paragraph("   ");
        Phrase textoFoto1 = new Phrase("      ");
        Paragraph paragrafo2 = new Paragraph("    ");
        Phrase textoFoto2 = new Phrase("      ");
        // Offsets of 0,0 keep each image on the text baseline; three-space chunks separate
        // neighbours, with none after the third and sixth images since they end their lines.
        textoFoto1.add(new Chunk(imagem1, 0, 0));
        textoFoto1.add(new Chunk("   "));
        if (imagem2 != null) {
            textoFoto1.add(new Chunk(imagem2, 0, 0));
            textoFoto1.add(new Chunk("   "));
            if (imagem3 != null) {
                textoFoto1.add(new Chunk(imagem3, 0, 0));
                if (imagem4 != null) {
                    textoFoto2.add(new Chunk(imagem4, 0, 0));
                    textoFoto2.add(new Chunk("   "));
                    if (imagem5 != null) {
                        textoFoto2.add(new Chunk(imagem5, 0, 0));
                        textoFoto2.add(new Chunk("   "));
                        if (imagem6 != null) {
                            textoFoto2.add(new Chunk(imagem6, 0, 0));
                        }
                    }
                }
            }
        }

        // The first line is always added because imagem1 always exists at this point.
        document.add(paragrafo1);
        document.add(textoFoto1);
        // The second gap and photo line appear only when a fourth image was loaded, so reports
        // with three or fewer photos get a single line.
        if (imagem4 != null) {
            document.add(paragrafo2);
            document.add(textoFoto2);
        }
    }

    /**
     * Same layout and sizing as addPhotos, but takes already-encoded image bytes, which skips the
     * JPEG re-encoding and accepts whatever formats Image.getInstance can read; b1 must be
     * non-null.
     */
    public final void addPhotoBytes(byte[] b1, byte[] b2, byte[] b3,
                               byte[] b4, byte[] b5, byte[] b6) throws IOException, DocumentException {
        Image imagem1 = Image.getInstance(b1);
        float height = imagem1.getTop() - imagem1.getBottom();
        int divisorAltura;
        if (height <= 100) {
            divisorAltura = 3;
        } else if (height > 100 && height <= 150) {
            divisorAltura = 3;
        } else if (height > 150 && height <= 200) {
            divisorAltura = 4;
        } else {
            divisorAltura = 5;
        }

        float width = imagem1.getRight() - imagem1.getLeft();
        int novoFator = divisorAltura;
        if (width < 100) {
            novoFator = divisorAltura * 4;
        } else if (width >= 100 && width < 150) {
            novoFator = (int) (divisorAltura * 3);
        } else if (width >= 150 && width < 200) {
            novoFator = divisorAltura * 2;
        } else if (width >= 200 && width < 250) {
            novoFator = (int) (divisorAltura + 2);
        } else if (width >= 250 && width < 300) {
            novoFator = (int) (divisorAltura + 1);
        }

        Rectangle rect = PageSize.A4;
        imagem1.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
        Image imagem2 = null;
        Image imagem3 = null;
        Image imagem4 = null;
        Image imagem5 = null;
        Image imagem6 = null;
        if (b2 != null) {
            imagem2 = Image.getInstance(b2);
            imagem2.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
            if (b3 != null) {
                imagem3 = Image.getInstance(b3);
                imagem3.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                if (b4 != null) {
                    imagem4 = Image.getInstance(b4);
                    imagem4.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                    if (b5 != null) {
                        imagem5 = Image.getInstance(b5);
                        imagem5.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                        if (b6 != null) {
                            imagem6 = Image.getInstance(b6);
                            imagem6.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
                        }
                    }
                }
            }
        }

        Paragraph paragrafo1 = new Paragraph("   ");
        Phrase textoFoto1 = new Phrase("      ");
        Paragraph paragrafo2 = new Paragraph("    ");
        Phrase textoFoto2 = new Phrase("      ");
        textoFoto1.add(new Chunk(imagem1, 0, 0));
        textoFoto1.add(new Chunk("   "));
        if (imagem2 != null) {
            textoFoto1.add(new Chunk(imagem2, 0, 0));
            textoFoto1.add(new Chunk("   "));
            if (imagem3 != null) {
                textoFoto1.add(new Chunk(imagem3, 0, 0));
                if (imagem4 != null) {
                    textoFoto2.add(new Chunk(imagem4, 0, 0));
                    textoFoto2.add(new Chunk("   "));
                    if (imagem5 != null) {
                        textoFoto2.add(new Chunk(imagem5, 0, 0));
                        textoFoto2.add(new Chunk("   "));
                        if (imagem6 != null) {
                            textoFoto2.add(new Chunk(imagem6, 0, 0));
                        }
                    }
                }
            }
        }

        document.add(paragrafo1);
        document.add(textoFoto1);
        if (imagem4 != null) {
            document.add(paragrafo2);
            document.add(textoFoto2);
        }
    }

    /**
     * Appends one nine-cell row in the header order from initTable; ten arguments map to nine
     * cells because the entry and exit employees share one column.
     */
    public final void addTableRow(String placa, String dataHoraEntrada, String dataHoraSaida, String funcionarioEntrada, String funcionarioSaida, String funcionarioRevisaoProgramada, String servicoProduto, String modelo, String desconto, String total) {
        table.addCell(placa);
        table.addCell(dataHoraEntrada);
        table.addCell(dataHoraSaida);
        // funcionarioEntrada must be non-null since equals is called on it; when both employees
        // match, the name appears once instead of as "A / A".
        if (funcionarioEntrada.equals(funcionarioSaida)) {
            table.addCell(funcionarioEntrada);
        } else {
            table.addCell(funcionarioEntrada + " / " + funcionarioSaida);
        }
        // An empty or null service employee prints "Não especificado" so the cell is never blank.
        if (funcionarioRevisaoProgramada != null && !funcionarioRevisaoProgramada.isEmpty()) {
            table.addCell(funcionarioRevisaoProgramada);
        } else {
            table.addCell("Não especificado");
        }
        table.addCell(servicoProduto);
        // A missing model prints "--" in its column.
        if (modelo != null && !modelo.isEmpty()) {
            table.addCell(modelo);
        } else {
            table.addCell("--");
        }
        table.addCell(desconto);
        table.addCell(total);
    }

    /**
     * Draws the stored logo at a fixed left position near the page top, then adds spacer lines so
     * the flowing content that follows starts below it.
     */
    public final void addLogoBlock(boolean portrait, int topoExtra) throws IOException, DocumentException {
        // Passo 1: Considerar o logotipo como imagem
        Image imagemLogotipo = Image.getInstance(toJpegBytes(AppSettings.logo));
        float height = imagemLogotipo.getTop() - imagemLogotipo.getBottom();
        // Faixas de altura original
        int emptyLines = 0;
        int divisorAltura = 0;
        // Each height band adds its own offset to topoExtra, the distance from the page top to the
        // image's bottom edge, and for taller logos sets how many spacer lines follow.
        if (height <= 100) {
            divisorAltura = 3;
            topoExtra += 90;
        } else if (height > 100 && height <= 150) {
            divisorAltura = 3;
            topoExtra += 100;
        } else if (height > 150 && height <= 200) {
            divisorAltura = 4;
            if (portrait) {
                topoExtra += 110;
                emptyLines = 1;
            } else {
                topoExtra += 130;
                emptyLines = 2;
            }
        } else if (height > 200) {
            divisorAltura = 5;
            if (portrait) {
                topoExtra += 120;
                emptyLines = 2;
            } else {
                topoExtra += 140;
                emptyLines = 3;
            }
        }
        float width = imagemLogotipo.getRight() - imagemLogotipo.getLeft();
        // Ajusta o divisor conforme a largura da imagem
        int novoFator = divisorAltura;
        // For a 300×180 logo in portrait: height 180 gives divisor 4, topoExtra 110 and one spacer
        // line; width 300 matches no width band, so the factor stays 4.
        if (width < 100) {
            novoFator = divisorAltura * 4;
        } else if (width >= 100 && width < 150) {
            novoFator = (int) (divisorAltura * 3);
        } else if (width >= 150 && width < 200) {
            novoFator = divisorAltura * 2;
        } else if (width >= 200 && width < 250) {
            novoFator = (int) (divisorAltura + 2);
        } else if (width >= 250 && width < 300) {
            novoFator = (int) (divisorAltura + 1);
        }
        float baseTopY;
        // Passo 4: Aplicar os tamanhos encontrados
        if (portrait) {
            Rectangle rect = PageSize.A4;
            imagemLogotipo.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
            baseTopY = (rect.getTop() - rect.getBottom());
        } else {
            Rectangle rect = PageSize.A4;
            Rectangle rectRotatedX = rect.rotate();
            // Landscape divides the rotated page's width by factor + 1, so the logo gets a smaller
            // share of the wider page.
            imagemLogotipo.scaleToFit((rectRotatedX.getRight() - rectRotatedX.getLeft()) / (float) (novoFator + 1), rectRotatedX.getTop() - rectRotatedX.getBottom());
            Rectangle rectRotated = rect.rotate();
            baseTopY = rectRotated.getTop() - rectRotated.getBottom();
        }
        // The example's bottom edge lands at 842 - 110 = 732 points from the page bottom.
        float finalY = baseTopY - topoExtra;
        // An absolutely positioned image does not move the text flow, which is why the spacer
        // lines below and the spacers in addHeader are needed to keep text from overlapping it.
        imagemLogotipo.setAbsolutePosition(40, finalY);
        // Agora adiciona ao documento
        document.add(imagemLogotipo);
        for (int i = 0; i < emptyLines; ++i) {
            addWhiteSpacer();
        }
    }

    /**
     * Draws the logo horizontally centered near the page top, used by addHeader when no text is
     * printed beside it; semTelCnpj adds three more spacer lines when the name paragraph follows
     * under the logo.
     */
    public final void addNameLogoBlock(boolean portrait, boolean semTelCnpj) throws IOException, DocumentException {
        // Passo 1: Considerar o logotipo como imagem
        Image imagemLogotipo = Image.getInstance(toJpegBytes(AppSettings.logo));
        Rectangle rect = PageSize.A4;
        // This first fit to a third of the page width is replaced by the scaleToFit below, which
        // always runs for either orientation.
        imagemLogotipo.scaleToFit((rect.getRight() - rect.getLeft()) / 3f, rect.getTop() - rect.getBottom());
        // Height and width are the image's own size: the scaleToFit call above changes only its
        // scaled size, so the bands below see the raw bitmap's values.
        float height = imagemLogotipo.getTop() - imagemLogotipo.getBottom();
        // Faixas de altura
        int emptyLines = 2;
        // These defaults cover the 150–200 band, where divisorAltura is not reassigned and
        // landscape keeps two spacer lines; the other bands overwrite what they need.
        int divisorAltura = 4;
        int topoExtra;
        if (height <= 100) {
            topoExtra = 90;
            divisorAltura = 3;
            emptyLines = 0;
        } else if (height > 100 && height <= 150) {
            topoExtra = 100;
            divisorAltura = 3;
            emptyLines = 0;
        } else if (height > 150 && height <= 200) {
            // In the 150–200 band portrait uses 110 points and one line, landscape 130 points and
            // the default two lines.
            if (portrait) {
                topoExtra = 110;
                emptyLines = 1;
            } else {
                topoExtra = 130;
            }
        } else if (height > 200) {
            divisorAltura = 5;
            if (portrait) {
                topoExtra = 120;
            } else {
                topoExtra = 140;
                emptyLines = 3;
            }
        } else {
            topoExtra = 0;
            divisorAltura = 0;
            emptyLines = 0;
        }
        float width = imagemLogotipo.getRight() - imagemLogotipo.getLeft();
        // Ajusta o divisor conforme a largura da imagem
        int novoFator = divisorAltura;
        if (width < 100) {
            novoFator = divisorAltura * 4;
        } else if (width >= 100 && width < 150) {
            novoFator = (int) (divisorAltura * 3);
        } else if (width >= 150 && width < 200) {
            novoFator = divisorAltura * 2;
        } else if (width >= 200 && width < 250) {
            novoFator = (int) (divisorAltura + 2);
        } else if (width >= 250 && width < 300) {
            novoFator = (int) (divisorAltura + 1);
        }
        float baseTopY;
        // Passo 4: Aplicar os tamanhos encontrados
        if (portrait) {
            // Scaled as in addLogoBlock: portrait fits A4 width over the factor, landscape the
            // rotated width over factor + 1.
            imagemLogotipo.scaleToFit((rect.getRight() - rect.getLeft()) / (float) novoFator, rect.getTop() - rect.getBottom());
            baseTopY = (rect.getTop() - rect.getBottom());
        } else {
            Rectangle rectRotatedX = rect.rotate();
            imagemLogotipo.scaleToFit((rectRotatedX.getRight() - rectRotatedX.getLeft()) / (float) (novoFator + 1), rectRotatedX.getTop() - rectRotatedX.getBottom());
            Rectangle rectRotated = rect.rotate();
            baseTopY = rectRotated.getTop() - rectRotated.getBottom();
        }
        float finalY = baseTopY - topoExtra;
        float larguraImagem = imagemLogotipo.getScaledWidth();           // Largura ajustada da imagem
        Rectangle pagina = portrait ? rect : rect.rotate();
        // Centering uses the scaled width; a 148.75-point-wide logo on a 595-point portrait page
        // starts at x = (595 - 148.75) / 2 = 223.125.
        float centralizacaoX = (pagina.getRight() - pagina.getLeft() - larguraImagem) / 2f;
        imagemLogotipo.setAbsolutePosition(centralizacaoX, finalY);
        // Agora adiciona ao documento
        document.add(imagemLogotipo);
        // Three extra spacer lines leave room for the company name paragraph that addHeader writes
        // right after this call.
        if (semTelCnpj) {
            emptyLines += 3;
        }
        for (int i = 0; i < emptyLines; ++i) {
            addWhiteSpacer();
        }
    }

    /**
     * Alignment is an OpenPDF element constant: 0 left, 1 center, 2 right, as the callers in this
     * class use it.
     */
    public final void addParagraph(String text, int alignment, Font font) throws DocumentException {
        Chunk t = new Chunk(text, font);
        Paragraph p = new Paragraph(t);
        p.setAlignment(alignment);
        document.add(p);
    }

    /**
     * Prints a label and a value on one line with separate fonts; the separator chunk between them
     * pushes the value to the right margin.
     */
    public final void addLabeledLine(String label, Font labelFont, String value, Font valueFont) throws DocumentException {
        Chunk chunkLabel = new Chunk(label, labelFont);
        Chunk chunkValue = new Chunk(value, valueFont);
        Paragraph p = new Paragraph(chunkLabel);
        // Added as a horizontal separator (the false flag), it takes up the free space on the
        // line, leaving the label at the left and the value at the right.
        VerticalPositionMark sep = new VerticalPositionMark();
        p.add(new Chunk(sep, false));
        p.add(chunkValue);
        document.add(p);
    }

    /**
     * Fits the bitmap within one sixth of A4 in both directions, about 99 by 140 points, and
     * centers it through alignment 1.
     */
    public final void addSmallImage(android.graphics.Bitmap b) throws IOException, DocumentException {
        Image image = Image.getInstance(toJpegBytes(b));
        Rectangle rect = PageSize.A4;
        image.scaleToFit((rect.getRight() - rect.getLeft()) / 6f, (rect.getTop() - rect.getBottom()) / 6f);
        image.setAlignment(1);
        document.add(image);
    }


    /**
     * Adds a faint horizontal rule between two empty paragraphs to split report sections.
     */
    public final void addDarkSeparator() throws DocumentException {
        LineSeparator sep = new LineSeparator();
        // Black at alpha 68 of 255 gives a light gray line instead of solid black.
        sep.setLineColor(new Color(0, 0, 0, 68));
        addEmptyLine();
        document.add(new Chunk(sep, false));
        addEmptyLine();
    }

    /**
     * Same structure as addDarkSeparator with a fully transparent line, so it adds vertical space
     * without anything visible; the logo methods and addHeader use it for that.
     */
    public final void addWhiteSpacer() throws DocumentException {
        LineSeparator sep = new LineSeparator();
        sep.setLineColor(new Color(255, 255, 255, 0));
        addEmptyLine();
        document.add(new Chunk(sep, false));
        addEmptyLine();
    }

    /**
     * Opens the system share chooser for the file at filePath; the document must be closed first
     * so the shared file is complete.
     */
    public final void sharePdf() {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app, with a path covering the output folder; otherwise getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/pdf");
        List<ResolveInfo> resInfoList;
        Intent shareIntent = Intent.createChooser(intent, activity.getResources().getText(R.string.compartilhar_pdf));
        // Read and write access to the content URI is granted to each package in the list returned
        // for the chooser intent before it starts.
        resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The chooser title comes from the compartilhar_pdf string resource.
        activity.startActivity(shareIntent);
    }

    /**
     * Encodes the bitmap at JPEG quality 100 into memory so OpenPDF can build an Image from the
     * bytes; a null bitmap throws on compress.
     */
    public final byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Writes the page header from AppSettings: a logo, the company name, or both, then optional
     * header text, phone or WhatsApp, and CNPJ lines, aligned to suit where the logo sits.
     */
    public final void addHeader(boolean portrait) throws IOException, DocumentException {
        // Starts as the count of text lines printed beside the logo; the phone and CNPJ lines are
        // added to it further down to decide how many spacers are needed.
        int nomeEmpresaExtras = AppSettings.showHeaderText ? 1 : 0;
        boolean telefone = AppSettings.showCustomField;
        boolean cnpj = AppSettings.showCnpj;
        boolean logoAdicionado = false;
        boolean nomeAbaixoDoLogo = false;
        int alinhamento;
        // The logo modes apply only with a stored logo; a null logo or any other mode string falls
        // through to a centered name in the title font.
        if (AppSettings.logoMode.equals("Imprimir logotipo") && AppSettings.logo != null) {
            // With no extra lines the logo is centered and stands alone; with extras the logo goes
            // to the left and the text lines are right-aligned beside it.
            if (nomeEmpresaExtras == 0 && !telefone && !cnpj) {
                addNameLogoBlock(portrait, false);
                alinhamento = 1;
            } else {
                // Zero extra offset keeps this logo higher than in the name-and-logo case below,
                // which passes 15 to make room for the name.
                addLogoBlock(portrait, 0);
                alinhamento = 2;
            }
            logoAdicionado = true;
        } else if (AppSettings.logoMode.equals("Imprimir nome e logotipo") && AppSettings.logo != null) {
            if (nomeEmpresaExtras == 0 && !telefone && !cnpj) {
                addNameLogoBlock(portrait, true);
                addParagraph(AppSettings.establishmentName, 1, subtitleFont);
                alinhamento = 1;
                nomeAbaixoDoLogo = true;
            } else {
                // The name is printed right-aligned in the subtitle font next to the left-placed
                // logo.
                addLogoBlock(portrait, 15);
                addParagraph(AppSettings.establishmentName, 2, subtitleFont);
                alinhamento = 2;
            }
            logoAdicionado = true;
        } else {
            // Without a logo the establishment name becomes the large centered title.
            addParagraph(AppSettings.establishmentName, 1, titleFont);
            alinhamento = 1;
        }
        // Every following header line uses the alignment chosen above, center or right, so it
        // lines up with the name and logo.
        if (nomeEmpresaExtras != 0) {
            addParagraph(AppSettings.headerText, alinhamento, smallFont);
        }
        if (telefone) {
            // Any phoneType other than Settings.TIPO_TELEFONE is labelled "WhatsApp:".
            if (AppSettings.customFieldName.equals(Settings.TIPO_TELEFONE)) {
                addParagraph(new StringBuilder("Telefone: ").append(AppSettings.customFieldValue).toString(), alinhamento, smallFont);
            } else {
                addParagraph(new StringBuilder("WhatsApp: ").append(AppSettings.customFieldValue).toString(), alinhamento, smallFont);
            }
        }
        if (cnpj) {
            addParagraph(new StringBuilder("CNPJ: ").append(AppSettings.cnpj).toString(), alinhamento, smallFont);
        }
        // Spacers are skipped when the name sits under a centered logo, since addNameLogoBlock
        // already added its own.
        if (logoAdicionado && !nomeAbaixoDoLogo) {
            if (telefone) {
                ++nomeEmpresaExtras;
            }
            if (cnpj) {
                ++nomeEmpresaExtras;
            }
            // Fewer text lines beside the logo take less height, so more spacers follow: 0 lines
            // get three, 1 gets two, 2 get one and 3 get none; for header text plus CNPJ, the
            // count 2 yields one spacer.
            if (nomeEmpresaExtras == 0) {
                addWhiteSpacer();
                addWhiteSpacer();
                addWhiteSpacer();
            } else if (nomeEmpresaExtras == 1) {
                addWhiteSpacer();
                addWhiteSpacer();
            } else if (nomeEmpresaExtras == 2) {
                addWhiteSpacer();
            }
        }
    }

    /**
     * Sets fileName from the customer name, date and code; codigo must be non-null because isEmpty
     * is called on it.
     */
    public final void buildFileName(String nomeCliente, String suffix, String data, String codigo) {
        // Slashes in the name become hyphens so they cannot add folder levels to the path built in
        // openOutputFile; "A/B" with code "12" gives "A-B - <data> - 12".
        if (nomeCliente != null && !nomeCliente.isEmpty()) {
            if (!codigo.isEmpty()) {
                fileName = nomeCliente.replace("/", "-") + " - " + data + " - " + codigo;
            } else {
                fileName = nomeCliente.replace("/", "-") + " - " + data;
            }
        } else if (!codigo.isEmpty()) {
            fileName = suffix + " - " + data + " - " + codigo;
        } else {
            // Without a name and without a code, the suffix and date are combined through
            // CellWriter.join.
            fileName = CellWriter.join(suffix, " - ", data);
        }
    }

    /**
     * Sets fileName for a sale receipt: "Venda - <name> - <code>" when a name exists, otherwise
     * "Venda" combined with the code through CellWriter.join.
     */
    public final void buildSaleFileName(String nomeCliente, String codigo) {
        if (nomeCliente != null && !nomeCliente.isEmpty()) {
            fileName = "Venda - " + nomeCliente.replace("/", "-") + " - " + codigo;
        } else {
            fileName = CellWriter.join("Venda", " - ", codigo);
        }
    }

    /**
     * Closing finishes the PDF and its output file; no content can be added afterwards, and a new
     * openOutputFile call is needed for another report.
     */
    public final void closeDocument(boolean showToast) {
        document.close();
        if (showToast) {
            Toast.makeText(activity, "PDF gerado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the document after a failed write, if it was opened and is still open. openpdf
     * throws when a document with no pages is closed; that is only printed.
     */
    public final void closeAfterError() {
        // The null check covers the case where no document was ever created, and isOpen skips
        // documents already closed.
        if (document != null && document.isOpen()) {
            try {
                document.close();
            } catch (RuntimeException closeError) {
                closeError.printStackTrace();
            }
        }
    }

    /**
     * Builds, saves and shares a sale receipt, listing the products from productArrayList or, when
     * it is null, the sale's own product text.
     */
    public final void generateSaleReport(DirectSale sale, ArrayList<ProdutoImprimir> productArrayList) {
        try {
            // Brazilian locale makes the two-decimal amounts use a comma, so 1234.5 prints as
            // "1234,50" (%.2f adds no grouping).
            Locale locale = new Locale("pt", "BR");
            buildSaleFileName(sale.getNomeCliente(), sale.getOrdenacaoDataNumero() + "");
            // The receipt goes to the "Vendas" folder as a portrait page; this must follow
            // buildSaleFileName because the path uses fileName.
            openOutputFile("Vendas", true);
            addHeader(true);
            addDarkSeparator();
            addParagraph("Comprovante ", 1, headerFont);
            addDarkSeparator();
            addSaleInfo(sale);
            addDarkSeparator();
            // This labeled line acts as a column header, with both sides in the label font.
            addLabeledLine("Nome do produto", labelFont, "Valor R$", labelFont);
            addDarkSeparator();
            // Each listed product prints its name and total on one line and a smaller quantity
            // times unit value line below it.
            if (productArrayList == null) {
                addParagraph("Produto(s)", 0, tableHeaderFont);
                addParagraph(sale.getProdutos(), 0, tableValueFont);
            } else {
                for (ProdutoImprimir produtoImprimir : productArrayList) {
                    addLabeledLine(produtoImprimir.getNome(), tableHeaderFont, produtoImprimir.getTotal(), tableValueFont);
                    addParagraph("Quantidade: " + produtoImprimir.getQuantidade() + " * " + produtoImprimir.getValor(), 0, tableSmallFont);
                }
            }
            // The gross total is formatted once and reused in both branches below.
            String valorTotal = String.format(locale, "%.2f", sale.getValorTotal());
            // A positive discount prints total, the discount with a minus sign and the net amount;
            // 150.00 with 20.00 off prints "-20,00" and "R$ 130,00". Zero or negative discounts
            // print only the total.
            if (sale.getValorDesconto() > 0) {
                addDarkSeparator();
                addLabeledLine("Total", labelFont, valorTotal, valueFont);
                addLabeledLine("Desconto", tableHeaderFont, "-" + String.format(locale, "%.2f", sale.getValorDesconto()), tableValueFont);
                addDarkSeparator();
                addLabeledLine("Valor final", totalFont, "R$ " + String.format(locale, "%.2f", sale.getValorTotal() - sale.getValorDesconto()), totalBoldFont);
            } else {
                addDarkSeparator();
                addLabeledLine("Total", totalFont, valorTotal, totalBoldFont);
            }
            addDarkSeparator();
            // The toast is off because the share chooser opens right after. Any exception above is
            // printed, the document is closed and its file removed, the user is told, and no share
            // happens.
            closeDocument(false);
            sharePdf();
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Problema ao gerar o comprovante", Toast.LENGTH_SHORT).show();
            // After closing, the partly written file is deleted so no broken receipt stays in the
            // folder.
            closeAfterError();
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
    }

    /**
     * Builds the output path from categoria, today's date and fileName, creates the folders, opens
     * a new Document writing there, and creates the colors and fonts the other methods use.
     */
    public final void openOutputFile(String categoria, boolean portrait) throws DocumentException {
        // The day-month-year folder groups reports by day, and a report with the same fileName on
        // the same day replaces the earlier file.
        String data = DateUtils.format("dd-MM-yyyy", new Date());
        String originalPath;
        String destino;
        // With scoped storage the app folder sits inside the Download directory; otherwise it sits
        // directly under the external storage root. Both end in categoria, then the date, then
        // fileName with ".pdf".
        if (AppUtils.isScopedStorage()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory());
            String separator = File.separator;
            builder.append(separator);
            StringBuilderUtils.appendAll(builder, Environment.DIRECTORY_DOWNLOADS, separator, "Minha Oficina Digital", separator);
            StringBuilderUtils.appendAll(builder, categoria, separator, data, separator);
            originalPath = CurrencyFormatter.appendAndBuild(builder, fileName, ".pdf");
            StringBuilder destinoBuilder = new StringBuilder();
            destinoBuilder.append(Environment.getExternalStorageDirectory());
            destinoBuilder.append(separator);
            StringBuilderUtils.appendAll(destinoBuilder, Environment.DIRECTORY_DOWNLOADS, separator, "Minha Oficina Digital", separator);
            destino = destinoBuilder.append(categoria).append(separator).append(data).toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory());
            String separator = File.separator;
            StringBuilderUtils.appendAll(builder, separator, "Minha Oficina Digital", separator, categoria);
            StringBuilderUtils.appendAll(builder, separator, data, separator);
            originalPath = CurrencyFormatter.appendAndBuild(builder, fileName, ".pdf");
            destino = CurrencyFormatter.appendAndBuild(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(separator)
                    .append("Minha Oficina Digital").append(separator).append(categoria), separator, data);
        }
        // filePath is set before any file is opened, so the error cleanup in generateSaleReport
        // can delete it even if opening fails.
        filePath = originalPath;
        File dstFile = new File(destino);
        // mkdirs creates every missing parent folder; its result is not checked, so a folder that
        // cannot be created surfaces as the FileNotFoundException below.
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        File outputFile = new File(filePath);
        // An existing file at the path is removed first so the new report replaces it.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            document = new Document();
            // When the stream cannot be opened, a DocumentException goes to the caller, whose
            // error path closes what was opened and tells the user.
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            // The page size must be set before open for the first page to use it; landscape pairs
            // with the table width from initTable.
            if (portrait) {
                document.setPageSize(PageSize.A4);
            } else {
                Rectangle r = PageSize.A4.rotate();
                document.setPageSize(r);
            }
            // The creation date and metadata are added right after open.
            document.open();
            document.addCreationDate();
            // The signed-in user is the author; the workshop, through the app, the creator.
            String author = AppState.nomeUsuario;
            // Failures adding author and creator are rethrown wrapped rather than as DocumentException.
            document.addAuthor(author);
            String creator = AppSettings.establishmentName + " - Minha Oficina Digital";
            document.addCreator(creator);
            accentColor = new Color(0, 95, 125, 255);
            Color black = Color.BLACK;
            // Font(2, size, style, color) is Times Roman; style 0 is normal, 1 bold and 2 italic,
            // so tableSmallFont is 10-point dark gray italic.
            titleFont = new Font(2, 26, 1, black);
            subtitleFont = new Font(2, 14, 1, black);
            smallFont = new Font(2, 10, 0, black);
            tableHeaderFont = new Font(2, 12, 1, black);
            tableValueFont = new Font(2, 12, 0, black);
            tableSmallFont = new Font(2, 10, 2, Color.DARK_GRAY);
            headerFont = new Font(2, 17, 1, black);
            labelFont = new Font(2, 12, 1, accentColor);
            valueFont = new Font(2, 12, 0, black);
            totalFont = new Font(2, 14, 1, accentColor);
            totalBoldFont = new Font(2, 14, 1, black);
            footerFont = new Font(2, 12, 0, black);
        } catch (FileNotFoundException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * Adds an empty paragraph; the separator methods wrap their lines in these for spacing.
     */
    public final void addEmptyLine() throws DocumentException {
        Paragraph p = new Paragraph("");
        document.add(p);
    }

    /**
     * Adds the table built by initTable and addTableRow; initTable must have run first, otherwise
     * table is null.
     */
    public final void addTable() throws DocumentException {
        document.add(table);
    }

    /**
     * Returns null until openOutputFile has run, and afterwards the path of the latest report.
     */
    public final String getFilePath() {
        return filePath;
    }

}
