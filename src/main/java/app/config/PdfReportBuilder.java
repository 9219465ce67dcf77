package app.config;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.format.DateUtils;
import app.format.MessageBuilder;
import app.format.PageFormat;
import app.format.ToStringHelper;
import app.model.Budget;
import app.model.CarRecord;
import app.model.DirectSale;
import app.model.ScheduledService;
import app.model.Settings2;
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

import d9.b2_2;
import d9.x1_2;
import d9.x2_2;

import g9.b_2;
import g9.c_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import x8.e0_2;
import x8.e_2;
import x8.f0_2;
import x8.g0_2;
import x8.g_2;
import x8.h0_2;
import x8.j_2;
import x8.k_2;
import x8.n_2;
import x8.q_2;

public final class PdfReportBuilder {
    public Activity activity;
    public j_2 document;
    public b2_2 table;
    public String filePath, fileName;

    public e_2 accentColor;

    // Estilos (Font)
    public n_2 titleFont, subtitleFont, smallFont, headerFont, labelFont, valueFont;
    public n_2 tableHeaderFont, tableValueFont, tableSmallFont;
    public n_2 totalFont, totalBoldFont, footerFont;

    public PdfReportBuilder(Activity activity) {
        this.activity = activity;
    }

    public final void initTable() {
        // Nine relative widths summing to 21, so "Serviços / Produtos" gets 4/21 of the row. The
        // widths, the nine header labels below and the nine cells written by addTableRow must stay
        // the same length.
        table = new b2_2(new float[]{2f, 2f, 2f, 3f, 3f, 4f, 2f, 2f, 1f});
        table.j.w.g = 1;
        // The table spans rect.j(), the same rect openOutputFile uses when portrait is false. Pair
        // it with a landscape document.
        h0_2 rect = PageFormat.page.j();
        table.A(rect.g - rect.e);
        table.p = 100;
        table.c("Placa");
        table.c("Entrada");
        table.c("Saída");
        table.c("Func entrada/saída");
        table.c("Func serviço");
        table.c("Serviços / Produtos");
        table.c("Modelo");
        table.c("Desconto");
        table.c("Valor");
        table.o = 1;
        for (x1_2 c : table.t(0).g) {
            c.j = e_2.c;
        }
        table.j.w.g = 1;
    }

    public final void addSaleInfo(DirectSale v) throws k_2 {
        if (v.getNomeCliente() != null && !v.getNomeCliente().isEmpty()) {
            addLabeledLine("Cliente:", labelFont, v.getNomeCliente(), valueFont);
        }
        if (v.getVendedor() != null && !v.getVendedor().isEmpty()) {
            addLabeledLine("Vendedor:", labelFont, v.getVendedor(), valueFont);
        }
        // Payment and date/time are always written, while client and seller are optional.
        addLabeledLine("Forma de pagamento:", labelFont, v.getFormaPagamento(), valueFont);
        addLabeledLine("Data/Hora:", labelFont, v.getDataVenda() + " / " + v.getHoraVenda(), valueFont);
    }

    public final void addServiceOrderInfo(CarroDTO c) throws k_2 {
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
        // Code and plate are always printed. A model, when present, is joined with the plate on
        // one line.
        addLabeledLine("Código:", labelFont, c.getNumero(), valueFont);
        if (c.getModelo() != null && !c.getModelo().isEmpty()) {
            addLabeledLine("Veículo/Placa:", labelFont, c.getModelo() + " / " + c.getPlaca(), valueFont);
        } else {
            addLabeledLine("Placa:", labelFont, c.getPlaca(), valueFont);
        }
        if (c.getPrisma() != null && !c.getPrisma().isEmpty()) {
            addLabeledLine("Prisma:", labelFont, c.getPrisma(), valueFont);
        }
        // The photo count is printed only when the setting is on and AppUtils.getHighestDigit
        // returns more than 0.
        if (AppSettings.showPhotoCount) {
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
        // Order entry date arrives as text and is parsed first. addEntryInfo formats its Date
        // directly.
        Date entrada = DateUtils.parse(c.getDataEntrada());
        addLabeledLine("Data/Hora entrada:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", entrada), valueFont);
    }

    public final void addEntryInfo(CarRecord c) throws k_2 {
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
        if (AppSettings.showPhotoCount) {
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
        addLabeledLine("Data/Hora entrada:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", c.getHoraEntrada()), valueFont);
    }

    public final void addBudgetInfo(Budget c) throws k_2 {
        // Budget and review always print the name line, unlike the order and entry forms.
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
        addLabeledLine("Data/Hora orçamento:", labelFont, DateUtils.format("dd/MM/yyyy - HH:mm:ss", c.getDataOrcamento()), valueFont);
    }

    public final void addReviewInfo(ScheduledService c) throws k_2 {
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
        // Reviews show the date only, with no time.
        addLabeledLine("Data da revisão programada:", labelFont, DateUtils.format("dd/MM/yyyy", data), valueFont);
    }

    public final void addPhotos(android.graphics.Bitmap b1, android.graphics.Bitmap b2, android.graphics.Bitmap b3,
                           android.graphics.Bitmap b4, android.graphics.Bitmap b5, android.graphics.Bitmap b6) throws IOException, k_2 {
        q_2 imagem1 = q_2.m(toJpegBytes(b1));
        // The first image alone decides the factor for all six. For example, height 120 gives
        // divisor 3 and width 180 gives factor 3 * 2 = 6, so with g - e = 600 each image's first y
        // argument is 100.
        float height = imagem1.h - imagem1.f;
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

        float width = imagem1.g - imagem1.e;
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

        h0_2 rect = PageFormat.page;
        imagem1.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
        q_2 imagem2 = null;
        q_2 imagem3 = null;
        q_2 imagem4 = null;
        q_2 imagem5 = null;
        q_2 imagem6 = null;
        // Images are taken strictly in order: a null b2 stops b3 to b6 from being read even if
        // they are set. b1 must not be null.
        if (b2 != null) {
            imagem2 = q_2.m(toJpegBytes(b2));
            imagem2.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
            if (b3 != null) {
                imagem3 = q_2.m(toJpegBytes(b3));
                imagem3.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                if (b4 != null) {
                    imagem4 = q_2.m(toJpegBytes(b4));
                    imagem4.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                    if (b5 != null) {
                        imagem5 = q_2.m(toJpegBytes(b5));
                        imagem5.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                        if (b6 != null) {
                            imagem6 = q_2.m(toJpegBytes(b6));
                            imagem6.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                        }
                    }
                }
            }
        }

        // Images 1–3 go into the first group and 4–6 into the second. Q() is called between images
        // but not after the last one of each group.
        f0_2 paragrafo1 = new f0_2("   ");
        g0_2 textoFoto1 = new g0_2("      ");
        f0_2 paragrafo2 = new f0_2("    ");
        g0_2 textoFoto2 = new g0_2("      ");
        textoFoto1.add(new g_2(imagem1));
        textoFoto1.Q();
        if (imagem2 != null) {
            textoFoto1.add(new g_2(imagem2));
            textoFoto1.Q();
            if (imagem3 != null) {
                textoFoto1.add(new g_2(imagem3));
                if (imagem4 != null) {
                    textoFoto2.add(new g_2(imagem4));
                    textoFoto2.Q();
                    if (imagem5 != null) {
                        textoFoto2.add(new g_2(imagem5));
                        textoFoto2.Q();
                        if (imagem6 != null) {
                            textoFoto2.add(new g_2(imagem6));
                        }
                    }
                }
            }
        }

        document.d(paragrafo1);
        document.d(textoFoto1);
        // The second group is only written when a fourth image exists, so one to three photos
        // produce a single block.
        if (imagem4 != null) {
            document.d(paragrafo2);
            document.d(textoFoto2);
        }
    }

    public final void addPhotoBytes(byte[] b1, byte[] b2, byte[] b3,
                               byte[] b4, byte[] b5, byte[] b6) throws IOException, k_2 {
        // Same layout as addPhotos for images that are already encoded. Keep the two methods in
        // step when changing bands or grouping.
        q_2 imagem1 = q_2.m(b1);
        float height = imagem1.h - imagem1.f;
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

        float width = imagem1.g - imagem1.e;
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

        h0_2 rect = PageFormat.page;
        imagem1.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
        q_2 imagem2 = null;
        q_2 imagem3 = null;
        q_2 imagem4 = null;
        q_2 imagem5 = null;
        q_2 imagem6 = null;
        if (b2 != null) {
            imagem2 = q_2.m(b2);
            imagem2.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
            if (b3 != null) {
                imagem3 = q_2.m(b3);
                imagem3.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                if (b4 != null) {
                    imagem4 = q_2.m(b4);
                    imagem4.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                    if (b5 != null) {
                        imagem5 = q_2.m(b5);
                        imagem5.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                        if (b6 != null) {
                            imagem6 = q_2.m(b6);
                            imagem6.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
                        }
                    }
                }
            }
        }

        f0_2 paragrafo1 = new f0_2("   ");
        g0_2 textoFoto1 = new g0_2("      ");
        f0_2 paragrafo2 = new f0_2("    ");
        g0_2 textoFoto2 = new g0_2("      ");
        textoFoto1.add(new g_2(imagem1));
        textoFoto1.Q();
        if (imagem2 != null) {
            textoFoto1.add(new g_2(imagem2));
            textoFoto1.Q();
            if (imagem3 != null) {
                textoFoto1.add(new g_2(imagem3));
                if (imagem4 != null) {
                    textoFoto2.add(new g_2(imagem4));
                    textoFoto2.Q();
                    if (imagem5 != null) {
                        textoFoto2.add(new g_2(imagem5));
                        textoFoto2.Q();
                        if (imagem6 != null) {
                            textoFoto2.add(new g_2(imagem6));
                        }
                    }
                }
            }
        }

        document.d(paragrafo1);
        document.d(textoFoto1);
        if (imagem4 != null) {
            document.d(paragrafo2);
            document.d(textoFoto2);
        }
    }

    public final void addTableRow(String placa, String dataHoraEntrada, String dataHoraSaida, String funcionarioEntrada, String funcionarioSaida, String funcionarioRevisaoProgramada, String servicoProduto, String modelo, String desconto, String total) {
        table.c(placa);
        table.c(dataHoraEntrada);
        table.c(dataHoraSaida);
        // funcionarioEntrada must not be null. When entry and exit employee are equal, the name is
        // printed once instead of "X / X".
        if (funcionarioEntrada.equals(funcionarioSaida)) {
            table.c(funcionarioEntrada);
        } else {
            table.c(funcionarioEntrada + " / " + funcionarioSaida);
        }
        // Empty service employee or model is replaced by a placeholder so every row still has nine
        // cells.
        if (funcionarioRevisaoProgramada != null && !funcionarioRevisaoProgramada.isEmpty()) {
            table.c(funcionarioRevisaoProgramada);
        } else {
            table.c("Não especificado");
        }
        table.c(servicoProduto);
        if (modelo != null && !modelo.isEmpty()) {
            table.c(modelo);
        } else {
            table.c("--");
        }
        table.c(desconto);
        table.c(total);
    }

    public final void addLogoBlock(boolean portrait, int topoExtra) throws IOException, k_2 {
        // Passo 1: Considerar o logotipo como imagem
        q_2 imagemLogotipo = q_2.m(toJpegBytes(AppSettings.logo));
        float height = imagemLogotipo.h - imagemLogotipo.f;
        // Faixas de altura original
        int emptyLines = 0;
        int divisorAltura = 0;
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
        } else if (height > 200 && height <= 250) {
            divisorAltura = 5;
            if (portrait) {
                topoExtra += 120;
                emptyLines = 2;
            } else {
                topoExtra += 140;
                emptyLines = 3;
            }
        }
        float width = imagemLogotipo.g - imagemLogotipo.e;
        // Ajusta o divisor conforme a largura da imagem
        int novoFator = divisorAltura;
        // Narrower images get a larger divisor. For example, height 180 gives divisor 4, and width
        // 220 gives factor 4 + 2 = 6; widths of 300 or more keep the divisor unchanged.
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
            h0_2 rect = PageFormat.page;
            imagemLogotipo.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
            baseTopY = (rect.h - rect.f);
        } else {
            h0_2 rect = PageFormat.page;
            h0_2 rectRotatedX = rect.j();
            imagemLogotipo.y((rectRotatedX.g - rectRotatedX.e) / (float) (novoFator + 1), rectRotatedX.h - rectRotatedX.f);
            h0_2 rectRotated = rect.j();
            baseTopY = rectRotated.h - rectRotated.f;
        }
        // Example: with h - f = 842 and topoExtra 110, finalY = 842 - 110 = 732.
        float finalY = baseTopY - topoExtra;
        imagemLogotipo.C = 40;
        imagemLogotipo.D = finalY;
        // Agora adiciona ao documento
        document.d(imagemLogotipo);
        // Spacers run after the image is added, so they follow it in the document flow.
        for (int i = 0; i < emptyLines; ++i) {
            addWhiteSpacer();
        }
    }

    public final void addNameLogoBlock(boolean portrait, boolean semTelCnpj) throws IOException, k_2 {
        // Passo 1: Considerar o logotipo como imagem
        q_2 imagemLogotipo = q_2.m(toJpegBytes(AppSettings.logo));
        h0_2 rect = PageFormat.page;
        imagemLogotipo.y((rect.g - rect.e) / 3f, rect.h - rect.f);
        // Height and width are read after the first y call with a divisor of 3, so the bands below
        // see the values after that call, not the raw bitmap's.
        float height = imagemLogotipo.h - imagemLogotipo.f;
        // Faixas de altura
        int emptyLines = 2;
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
            if (portrait) {
                topoExtra = 110;
                emptyLines = 1;
            } else {
                topoExtra = 130;
            }
        } else if (height > 200 && height <= 250) {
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
        float width = imagemLogotipo.g - imagemLogotipo.e;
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
            imagemLogotipo.y((rect.g - rect.e) / (float) novoFator, rect.h - rect.f);
            baseTopY = (rect.h - rect.f);
        } else {
            h0_2 rectRotatedX = rect.j();
            imagemLogotipo.y((rectRotatedX.g - rectRotatedX.e) / (float) (novoFator + 1), rectRotatedX.h - rectRotatedX.f);
            h0_2 rectRotated = rect.j();
            baseTopY = rectRotated.h - rectRotated.f;
        }
        float finalY = baseTopY - topoExtra;
        float larguraImagem = imagemLogotipo.G;           // Largura ajustada da imagem
        // Horizontal position centres the logo in the page span: with g - e = 595 and G = 195, the
        // offset is (595 - 195) / 2 = 200.
        float centralizacaoX = (rect.g - rect.e - larguraImagem) / 2f;
        imagemLogotipo.C = centralizacaoX;
        imagemLogotipo.D = finalY;
        // Agora adiciona ao documento
        document.d(imagemLogotipo);
        // The caller passes true when the company name is printed under the logo. The three extra
        // spacers push that name below the logo.
        if (semTelCnpj) {
            emptyLines += 3;
        }
        for (int i = 0; i < emptyLines; ++i) {
            addWhiteSpacer();
        }
    }

    public final void addParagraph(String text, int alignment, n_2 font) throws k_2 {
        g_2 t = new g_2(text, font);
        f0_2 p = new f0_2(t);
        p.j = alignment;
        document.d(p);
    }

    public final void addLabeledLine(String label, n_2 labelFont, String value, n_2 valueFont) throws k_2 {
        g_2 chunkLabel = new g_2(label, labelFont);
        g_2 chunkValue = new g_2(value, valueFont);
        f0_2 p = new f0_2(chunkLabel);
        c_2 sep = new c_2();
        p.add(new g_2(sep, false));
        p.add(chunkValue);
        document.d(p);
    }

    public final void addSmallImage(android.graphics.Bitmap b) throws IOException, k_2 {
        q_2 image = q_2.m(toJpegBytes(b));
        h0_2 rect = PageFormat.page;
        // Both span values are divided by 6.
        image.y((rect.g - rect.e) / 6f, (rect.h - rect.f) / 6f);
        image.B = 1;
        document.d(image);
    }


    /**
     * Each separator or spacer adds three elements (empty line, separator, empty line). Header
     * spacing in addHeader counts on that height.
     */
    public final void addDarkSeparator() throws k_2 {
        b_2 sep = new b_2();
        sep.e = new e_2(0, 0, 0, 68);
        addEmptyLine();
        document.d(new g_2(sep, false));
        addEmptyLine();
    }

    public final void addWhiteSpacer() throws k_2 {
        b_2 sep = new b_2();
        // Same shape as the dark separator, with colour values 255, 255, 255, 0, so it takes
        // vertical space.
        sep.e = new e_2(255, 255, 255, 0);
        addEmptyLine();
        document.d(new g_2(sep, false));
        addEmptyLine();
    }

    public final void sharePdf() {
        // The authority is the package name plus ".fileprovider", and it must match the
        // FileProvider declared for the app.
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/pdf");
        List<ResolveInfo> resInfoList;
        Intent shareIntent = Intent.createChooser(intent, activity.getResources().getText(R.string.compartilhar_pdf));
        // Permission is granted to each package that can handle the chooser before it starts,
        // since the receiving app opens the content URI rather than the file path.
        resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(shareIntent);
    }

    public final byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100. bitmap must not be null, since compress is called on it directly.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public final void addHeader(boolean portrait) throws IOException, k_2 {
        int nomeEmpresaExtras = AppSettings.showCompanyInfo ? 1 : 0;
        boolean telefone = AppSettings.showPhone;
        boolean cnpj = AppSettings.showCnpj;
        boolean logoAdicionado = false;
        boolean nomeAbaixoDoLogo = false;
        int alinhamento;
        // Header modes are matched by exact text. A null logo or any other mode falls through to
        // the plain title branch.
        if (AppSettings.headerMode.equals("Imprimir logotipo") && AppSettings.logo != null) {
            // With nothing shown beside the logo, the logo is placed by addNameLogoBlock and the
            // following text uses alignment 1. Otherwise the logo goes through addLogoBlock and
            // the text uses alignment 2.
            if (nomeEmpresaExtras == 0 && !telefone && !cnpj) {
                addNameLogoBlock(portrait, false);
                alinhamento = 1;
            } else {
                addLogoBlock(portrait, 0);
                alinhamento = 2;
            }
            logoAdicionado = true;
        } else if (AppSettings.headerMode.equals("Imprimir nome e logotipo") && AppSettings.logo != null) {
            if (nomeEmpresaExtras == 0 && !telefone && !cnpj) {
                addNameLogoBlock(portrait, true);
                addParagraph(AppSettings.companyName, 1, subtitleFont);
                alinhamento = 1;
                nomeAbaixoDoLogo = true;
            } else {
                // The extra 15 is added on top of the height-band offset inside addLogoBlock,
                // leaving room for the company name paragraph that follows.
                addLogoBlock(portrait, 15);
                addParagraph(AppSettings.companyName, 2, subtitleFont);
                alinhamento = 2;
            }
            logoAdicionado = true;
        } else {
            addParagraph(AppSettings.companyName, 1, titleFont);
            alinhamento = 1;
        }
        // nomeEmpresaExtras starts as 0 or 1 here and is counted up further below for phone and
        // CNPJ. The spacer math at the end relies on that running total.
        if (nomeEmpresaExtras != 0) {
            addParagraph(AppSettings.companyInfo, alinhamento, smallFont);
        }
        if (telefone) {
            // Any phoneType other than Settings2.TIPO_TELEFONE is labelled "WhatsApp:".
            if (AppSettings.phoneType.equals(Settings2.TIPO_TELEFONE)) {
                addParagraph(new StringBuilder("Telefone: ").append(AppSettings.phone).toString(), alinhamento, smallFont);
            } else {
                addParagraph(new StringBuilder("WhatsApp: ").append(AppSettings.phone).toString(), alinhamento, smallFont);
            }
        }
        if (cnpj) {
            addParagraph(new StringBuilder("CNPJ: ").append(AppSettings.cnpj).toString(), alinhamento, smallFont);
        }
        if (logoAdicionado && !nomeAbaixoDoLogo) {
            if (telefone) {
                ++nomeEmpresaExtras;
            }
            if (cnpj) {
                ++nomeEmpresaExtras;
            }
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

    public final void buildFileName(String nomeCliente, String suffix, String data, String codigo) {
        if (nomeCliente != null && !nomeCliente.isEmpty()) {
            // codigo must not be null. An empty code drops the trailing " - codigo" part.
            if (!codigo.isEmpty()) {
                // Slashes in the client name become dashes because fileName ends up in a file
                // path. For example, "Auto/Peças" gives "Auto-Peças - <data> - 15". suffix and
                // data are used as given.
                fileName = nomeCliente.replace("/", "-") + " - " + data + " - " + codigo;
            } else {
                fileName = nomeCliente.replace("/", "-") + " - " + data;
            }
        } else if (!codigo.isEmpty()) {
            fileName = suffix + " - " + data + " - " + codigo;
        } else {
            fileName = CellWriter.join(suffix, " - ", data);
        }
    }

    public final void buildSaleFileName(String nomeCliente, String codigo) {
        if (nomeCliente != null && !nomeCliente.isEmpty()) {
            // Sale files always start with "Venda", with or without a client name.
            fileName = "Venda - " + nomeCliente.replace("/", "-") + " - " + codigo;
        } else {
            fileName = CellWriter.join("Venda", " - ", codigo);
        }
    }

    /**
     * Must be the last document call; sharePdf comes after it.
     */
    public final void closeDocument(boolean showToast) {
        document.close();
        if (showToast) {
            Toast.makeText(activity, "PDF gerado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The call order matters: file name, then output file, then header and body, then
     * closeDocument, then sharePdf, which reads the filePath set by openOutputFile.
     */
    public final void generateSaleReport(DirectSale sale, ArrayList<ProdutoImprimir> productArrayList) {
        try {
            Locale locale = new Locale("pt", "BR");
            buildSaleFileName(sale.getNomeCliente(), sale.getOrdenacaoDataNumero() + "");
            openOutputFile("Vendas", true);
            addHeader(true);
            addDarkSeparator();
            addParagraph("Comprovante ", 1, headerFont);
            addDarkSeparator();
            addSaleInfo(sale);
            addDarkSeparator();
            addLabeledLine("Nome do produto", labelFont, "Valor R$", labelFont);
            addDarkSeparator();
            // With no product list, the sale's products text is printed as one paragraph instead
            // of per-item lines.
            if (productArrayList == null) {
                addParagraph("Produto(s)", 0, tableHeaderFont);
                addParagraph(sale.getProdutos(), 0, tableValueFont);
            } else {
                for (ProdutoImprimir produtoImprimir : productArrayList) {
                    addLabeledLine(produtoImprimir.getNome(), tableHeaderFont, produtoImprimir.getTotal(), tableValueFont);
                    addParagraph("Quantidade: " + produtoImprimir.getQuantidade() + " * " + produtoImprimir.getValor(), 0, tableSmallFont);
                }
            }
            // The pt-BR locale gives a decimal comma: a total of 150.0 prints as "150,00".
            String valorTotal = String.format(locale, "%.2f", sale.getValorTotal());
            // Only a positive discount adds the breakdown. For example, 150,00 total and 20,00
            // discount print "-20,00" and "Valor final R$ 130,00".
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
            // only printed, and then neither close nor share happens.
            closeDocument(false);
            sharePdf();
        } catch (k_2 | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * fileName must be set by buildFileName or buildSaleFileName before this runs, because it
     * becomes the last part of filePath.
     */
    public final void openOutputFile(String categoria, boolean portrait) throws k_2 {
        // The date uses dashes because it is also a directory name, and slashes would add path
        // levels.
        String data = DateUtils.format("dd-MM-yyyy", new Date());
        String originalPath;
        String destino;
        // With scoped storage the tree is Downloads/Minha Oficina Digital/<categoria>/<data>/.
        // Otherwise it is Minha Oficina Digital/<categoria>/<data>/ directly under external
        // storage.
        if (AppUtils.isScopedStorage()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory());
            String separator = File.separator;
            builder.append(separator);
            MessageBuilder.appendAll(builder, Environment.DIRECTORY_DOWNLOADS, separator, "Minha Oficina Digital", separator);
            MessageBuilder.appendAll(builder, categoria, separator, data, separator);
            originalPath = CurrencyFormatter.appendAndBuild(builder, fileName, ".pdf");
            StringBuilder destinoBuilder = new StringBuilder();
            destinoBuilder.append(Environment.getExternalStorageDirectory());
            destinoBuilder.append(separator);
            MessageBuilder.appendAll(destinoBuilder, Environment.DIRECTORY_DOWNLOADS, separator, "Minha Oficina Digital", separator);
            destino = destinoBuilder.append(categoria).append(separator).append(data).toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory());
            String separator = File.separator;
            MessageBuilder.appendAll(builder, separator, "Minha Oficina Digital", separator, categoria);
            StringBuilderUtils.appendAll(builder, separator, data, separator);
            originalPath = CurrencyFormatter.appendAndBuild(builder, fileName, ".pdf");
            destino = CurrencyFormatter.appendAndBuild(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(separator)
                    .append("Minha Oficina Digital").append(separator).append(categoria), separator, data);
        }
        filePath = originalPath;
        File dstFile = new File(destino);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        File outputFile = new File(filePath);
        // An existing file with the same path is deleted first. Reports with the same name on the
        // same day overwrite each other.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            document = new j_2();
            // When the stream cannot be opened, the error is only printed and the method returns
            // normally, with the fonts below not assigned.
            x2_2.C(document, new FileOutputStream(filePath));
            if (portrait) {
                document.c(PageFormat.page);
            } else {
                h0_2 r = PageFormat.page.j();
                document.c(r);
            }
            document.b();
            document.f();
            String author = Session.nameB;
            try {
                // Failures adding author and creator are rethrown wrapped rather than as k_2.
                document.d(new e0_2(4, author));
            } catch (k_2 ex) {
                throw new x8.m(ex);
            }
            String creator = AppInfo.appName + " - Minha Oficina Digital";
            try {
                document.d(new e0_2(7, creator));
            } catch (k_2 ex) {
                throw new x8.m(ex);
            }
            // All fonts are created here, so every add* method that uses them must run after
            // openOutputFile.
            accentColor = new e_2(0, 95, 125, 255);
            e_2 black = e_2.e;
            titleFont = new n_2(2, 26, 1, black);
            subtitleFont = new n_2(2, 14, 1, black);
            smallFont = new n_2(2, 10, 0, black);
            tableHeaderFont = new n_2(2, 12, 1, black);
            tableValueFont = new n_2(2, 12, 0, black);
            tableSmallFont = new n_2(2, 10, 2, e_2.d);
            headerFont = new n_2(2, 17, 1, black);
            labelFont = new n_2(2, 12, 1, accentColor);
            valueFont = new n_2(2, 12, 0, black);
            totalFont = new n_2(2, 14, 1, accentColor);
            totalBoldFont = new n_2(2, 14, 1, black);
            footerFont = new n_2(2, 12, 0, black);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void addEmptyLine() throws k_2 {
        f0_2 p = new f0_2("");
        document.d(p);
    }

    public final void addTable() throws k_2 {
        document.d(table);
    }

    /**
     * Null until openOutputFile has run.
     */
    public final String getFilePath() {
        return filePath;
    }

}
