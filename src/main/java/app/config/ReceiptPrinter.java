/*
 * Builds receipts, tickets, budgets and other slips as text and image commands and streams them to
 * a Bluetooth printer whose socket FileExport holds. Each builder that writes takes the socket
 * from FileExport and stores its stream in the shared static `out`. It then sends resetPrinter,
 * reconnects once if that write fails, prints the establishment header chosen in AppSettings, and
 * prints its own body, mostly laid out for 32-character lines with padding from spaces(). The
 * helpers printLine, writeText, printNewLine, printBitmap and printEncodedText write only to
 * `out`, so it must be assigned before any of them runs. printServiceOrder and printEntryTicket
 * only adapt their records into the long argument list of printOrderDetails, and printSaleReceipt
 * alone among the builders reports through its result whether it finished.
 */
package app.config;

import app.format.BitmapEncoder;
import app.format.DateUtils;
import app.format.PrinterCommands;
import app.format.PromotionConfig;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import app.model.Advertisement;
import app.model.Agreement;
import app.model.Budget;
import app.model.CarRecord;
import app.model.DirectSale;
import app.model.ScheduledService;
import app.qr.QrCodeFactory;
import app.settings.AppSettings;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so receipts share the state held in `out` instead of per-instance state,
 * and callers use the methods without creating an object.
 */
public final class ReceiptPrinter {
    /**
     * Stream that every helper writes to; each builder that prints replaces it with the current
     * socket's stream before its first write and again after a reconnect. Because it is one static
     * field, two receipts printed at the same time would write into the same stream, so print
     * calls need to run one after another. While it is null, most helpers throw
     * NullPointerException, which the builders catch.
     */
    public static OutputStream out;

    /**
     * Turns a CarroDTO into the values printOrderDetails expects: the check-in date becomes
     * separate date and time strings, the QR code is built from the order number and plate, and
     * nullable text fields become empty strings. Model and insurance must not be null because
     * printOrderDetails calls isEmpty() on them without a null check; the other blanked fields are
     * checked there as well, so for them an empty string and null give the same result.
     */
    public static void printServiceOrder(CarroDTO carroDTO, Bitmap img, Date checkinDate, ArrayList<Advertisement> advertisements) {
        // Format date and time of check-in
        String checkinDateText = DateUtils.format("dd/MM/yy", checkinDate);
        String checkinTimeText = DateUtils.format("HH:mm:ss", checkinDate);

        // QrCodeFactory turns the order number and plate into the image printed right after the
        // date line of the order receipt.
        Bitmap qrCode = QrCodeFactory.generate(carroDTO.getNumero(), carroDTO.getPlaca());

        Bitmap photo = null;

        // With printPhotos on, the photo goes through grayscale and then black-and-white
        // conversion before printing. With it off, the original image is passed on unconverted,
        // but printOrderDetails prints a picture only when printPhotos is on, so that unconverted
        // image is not sent.
        if ((img != null) && (AppSettings.printPhotos))
            photo = ImageUtils.toBlackAndWhite(ImageUtils.toGrayscale(img));
        else
            photo = img;

        String model = carroDTO.getModelo();
        model = (model == null) ? "" : model;

        String insurance = carroDTO.getConvenio();
        insurance = (insurance == null)? "" : insurance;

        String damages = carroDTO.getAvarias();
        damages = (damages == null)? "" : damages;

        String observations = carroDTO.getObservacoes();
        observations = (observations == null)? "" : observations;

        String prisma = carroDTO.getPrisma();
        prisma = (prisma == null)? "" : prisma;

        int pictures = 0;
        // A count other than 0 is produced only when damage-photo printing is enabled and the
        // photo list is present and non-empty; otherwise 0 is passed, and printOrderDetails prints
        // the photo count line only for values above 0. The count itself is whatever
        // AppUtils.getHighestDigit returns for that list.
        if ((AppSettings.printDamagePhotos) && (carroDTO.getFotosAvarias() != null) && (!carroDTO.getFotosAvarias().isEmpty()))
            pictures = AppUtils.getHighestDigit(carroDTO.getFotosAvarias());

        // Arguments are positional and many neighbours share the type String or double, so
        // swapping two of them still compiles but prints a value under the wrong label; the order
        // here must follow the parameter list of printOrderDetails exactly.
        printOrderDetails(qrCode,
                photo,
                carroDTO.getPlaca(),
                carroDTO.getNumero(),
                carroDTO.getServicos(),
                model,
                carroDTO.getNomeCliente(),
                prisma,
                carroDTO.getValorEmServicos(),
                carroDTO.getNumeroAcessos(),
                checkinDateText,
                checkinTimeText,
                insurance,
                carroDTO.getDataPrevisaoEntrega(),
                carroDTO.getHoraPrevisaoEntrega(),
                damages,
                observations,
                carroDTO.isAgendado(),
                pictures,
                advertisements,
                carroDTO.getProdutosSelecionados(),
                carroDTO.getAnoFabricacaoModelo(),
                carroDTO.getDefeito(),
                carroDTO.getQuilometragem(),
                carroDTO.getValorEmProdutos(),
                carroDTO.getValorKmPercorridos(),
                carroDTO.getKmPercorridos(),
                carroDTO.getValorHorasTrabalhadas(),
                carroDTO.getHorasTrabalhadas());
    }

    /**
     * Does the same preparation as printServiceOrder for a stored CarRecord: the check-in time
     * comes from getHoraEntrada, and the record id serves as both the QR content and the printed
     * order number. Model and insurance are blanked when null for the same reason, because
     * printOrderDetails calls isEmpty() on them directly.
     */
    public static void printEntryTicket(CarRecord registro, Bitmap img, List<Advertisement> advList) {
        // Format date and time of check-in
        String checkinDateText = DateUtils.format("dd/MM/yy", registro.getHoraEntrada());
        String checkinTimeText = DateUtils.format("HH:mm:ss", registro.getHoraEntrada());

        // The identifier passed here is also the value printed after "Numero:" in
        // printOrderDetails, so the code and the printed number come from the same field.
        Bitmap qrCode = QrCodeFactory.generate(registro.getId(), registro.getPlaca());

        Bitmap photo = null;

        // Same photo handling as printServiceOrder: conversion happens only when printPhotos is
        // set.
        if ((img != null) && (AppSettings.printPhotos))
            photo = ImageUtils.toBlackAndWhite(ImageUtils.toGrayscale(img));
        else
            photo = img;

        String model = registro.getModelo();
        model = (model == null ) ? "" : model;

        String insurance = registro.getConvenio();
        insurance = (insurance == null)? "" : insurance;

        String damages = registro.getAvarias();
        damages = (damages == null)? "" : damages;

        String observations = registro.getObservacoes();
        observations = (observations == null)? "" : observations;

        String prisma = registro.getPrisma();
        prisma = (prisma == null)? "" : prisma;

        int pictures = 0;
        // Damage photo count follows the same gate as in printServiceOrder, so a record whose list
        // is null or empty prints no photo count line.
        if ((AppSettings.printDamagePhotos) && (registro.getFotosAvarias() != null) && (!registro.getFotosAvarias().isEmpty()))
            pictures = AppUtils.getHighestDigit(registro.getFotosAvarias());

        // Same positional call as in printServiceOrder; a change to the parameter list of
        // printOrderDetails has to be mirrored in both callers.
        printOrderDetails(qrCode,
                photo,
                registro.getPlaca(),
                registro.getId(),
                registro.getServicos(),
                model,
                registro.getNomeCliente(),
                prisma,
                registro.getValorEmServicos(),
                registro.getNumeroAcessos(),
                checkinDateText,
                checkinTimeText,
                insurance,
                registro.getDataPrevisaoEntrega(),
                registro.getHoraPrevisaoEntrega(),
                damages,
                observations,
                registro.isAgendado(),
                pictures,
                advList,
                registro.getProdutosSelecionados(),
                registro.getAnoFabricacaoModelo(),
                registro.getDefeito(),
                registro.getQuilometragem(),
                registro.getValorEmProdutos(),
                registro.getValorKmPercorridos(),
                registro.getKmPercorridos(),
                registro.getValorHorasTrabalhadas(),
                registro.getHorasTrabalhadas());
    }

    /**
     * Uses FileExport.socket directly with no connection check. A null socket
     * throws NullPointerException, which is caught below, and nothing prints.
     */
    public static void printPaymentReceipt(Agreement agreement, double amount, String paymentDate, String paymentTime, String paymentMethod) {
        // Prints the receipt for a payment made by an agreement: header, title, the agreement's
        // name and contact padded to 32 columns, then date, time, method and amount, and a closing
        // reset and flush. The date and time strings are printed exactly as given; only the amount
        // is formatted here.
        try {
            // Brazilian Portuguese formatting makes "%.2f" use a comma as decimal separator with
            // no digit grouping, so an amount of 1234.5 prints as "1234,50".
            Locale locale = new Locale("pt", "BR");
            // Obtém o OutputStream da conexão Bluetooth
            OutputStream tempOut = FileExport.socket.getOutputStream();
            // The socket reference is kept so that, if the reset below fails, this exact socket is
            // closed before FileExport.reconnect() replaces it.
            BluetoothSocket tempSocket = FileExport.socket;
            out = tempOut;

            // Reseta a impressora
            boolean reset = resetPrinter();

            // resetPrinter returns false only when writing to the stream throws IOException; the
            // connection is then rebuilt once and `out` is pointed at the new socket's stream.
            // There is no second check, and later helpers catch and log their own IOExceptions.
            if (!reset) {
                tempSocket.close();
                FileExport.reconnect();
                out = FileExport.socket.getOutputStream();
            }

            // logoMode is compared with exact strings: the logo prints for "Imprimir logotipo",
            // the name for "Imprimir nome", and "Imprimir nome e logotipo" matches both tests,
            // giving the logo first and then the name in large centered text. Any other value,
            // including a differently capitalised one, prints neither.
            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            // Header text is accent-stripped here; the custom field and CNPJ lines below are sent
            // as stored.
            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(removeAccents(AppSettings.headerText), 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            // The header lines leave a large or centered style active, so this reset returns to
            // left alignment and the default font before the body; its result is not checked.
            resetPrinter();
            printNewLine();

            printLine("- Comprovante de pagamento -", 1, 1);

            printNewLine();

            // Pads the agreement name so that "Convenio:" (9 characters), the padding and the name
            // fill 32 columns; a 9-character name gets 14 spaces. A null name throws
            // NullPointerException here, which is caught below, and the rest of the receipt is not
            // written.
            int blank = 23 - agreement.getNome().length();

            printLine("Convenio:" + spaces((blank < 0) ? 0 : blank) + removeAccents(agreement.getNome()), 1, 0);

            // "Contato:" is 8 characters, so 24 minus the contact length gives the same 32-column
            // line; a contact of 10 characters gets 14 spaces.
            blank = 24 - agreement.getNomeContato().length();

            // The previous printLine ended with a line feed, so this text starts a new line; from
            // here on writeText is used, which adds no line break of its own, hence the leading
            // "\n" on each following field.
            writeText("Contato:" + spaces((blank < 0) ? 0 : blank) + removeAccents(agreement.getNomeContato()));

            writeText("\n-----------------------");

            // The labels carry their own spaces so that the date, the time and the "R$" of the
            // amount start in the same column.
            writeText("\nData pagamento:  " + paymentDate);
            writeText("\nHora pagamento:  " + paymentTime);

            // Cash, stored as "Dinheiro", prints as "Em especie"; any other method prints as given
            // without accents. A null method throws NullPointerException on equals and ends the
            // receipt.
            if (paymentMethod.equals("Dinheiro"))
                writeText("\nForma pgto:  Em especie");
            else
                writeText("\nForma pgto:  " + removeAccents(paymentMethod));

            writeText("\nValor:           R$ " + String.format(locale, "%.2f", amount));

            writeText("\n=======================");

            // Two feed commands plus two raw line breaks advance the paper past the last printed
            // line before the closing reset.
            printNewLine();
            printNewLine();
            writeText("\n\n");

            // Reseta a impressora novamente
            resetPrinter();

            // flush pushes any bytes the stream still buffers to the printer; without it the end
            // of the receipt may stay unsent.
            out.flush();
        } catch (IOException e) {
            // Failures are only logged with a stack trace; the caller gets no signal and cannot
            // tell whether anything printed.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a cancellation slip for a vehicle entry: header, title, plate, entry and exit times,
     * order number, and model, services, products and recorded amount when present. It opens the
     * connection the same way as printPaymentReceipt, through FileExport.socket directly.
     */
    public static void printCancellationReceipt(CarroDTO carroDTO) {
        try {
            Locale locale = new Locale("pt", "BR");
            // Obtém o OutputStream da conexão Bluetooth
            OutputStream tempOut = FileExport.socket.getOutputStream();
            BluetoothSocket tempSocket = FileExport.socket;
            out = tempOut;

            // Reseta a impressora
            boolean reset = resetPrinter();

            if (!reset) {
                tempSocket.close();
                FileExport.reconnect();
                out = FileExport.socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(removeAccents(AppSettings.headerText), 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();

            // The stored entry date string is parsed by DateUtils.parse so it can be reprinted in
            // the "dd/MM/yyyy-HH:mm:ss" form below.
            Date formattedDate = DateUtils.parse(carroDTO.getDataEntrada());

            printLine("- Comprovante de cancelamento -", 1, 1);
            resetPrinter();
            printNewLine();
            printLine("Placa:       " + carroDTO.getPlaca(), 1, 0);
            writeText("Entrada:     " + DateUtils.format("dd/MM/yyyy-HH:mm:ss", formattedDate));
            // The exit date is printed as stored with every space removed, so a value of the form
            // "A - B" prints as the single token "A-B" under the entry value.
            writeText("\nSaida:       " + carroDTO.getDataSaida().replaceAll(" ", ""));
            writeText("\nNumero:      " + carroDTO.getNumero());

            // "Modelo:" is 7 characters and the pad is 24 minus the model length, so a short model
            // ends at column 31; the block is skipped when showModel is off or the model is null
            // or empty.
            if ((AppSettings.showModel) && (carroDTO.getModelo() != null) && (!carroDTO.getModelo().isEmpty())) {
                int missingBlanks = (24 - carroDTO.getModelo().length());
                writeText("\nModelo:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(carroDTO.getModelo()));
            }

            // Services and products are printed as one text each, with accents removed and
            // otherwise as stored.
            if ((carroDTO.getServicos() != null) && (!carroDTO.getServicos().isEmpty()))
                writeText("\nServicos:    " + removeAccents(carroDTO.getServicos()));

            if ((carroDTO.getProdutosSelecionados() != null) && (!carroDTO.getProdutosSelecionados().isEmpty()))
                writeText("\nProdutos:    " + removeAccents(carroDTO.getProdutosSelecionados()));

            // A received value of zero or less leaves the amount line out.
            if (carroDTO.getValorRecebido() > 0)
                writeText("\nValor registrado: R$ " + String.format(locale, "%.2f", carroDTO.getValorRecebido()));

            printNewLine();
            printNewLine();
            // The message ends with "\n" and printLine adds its own line feed, so the centered
            // thanks is followed by a blank line.
            printLine(">>> Obrigado! <<<\n", 1, 1);

            writeText("\n\n");

            // Reseta a impressora novamente
            resetPrinter();

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a budget: header, dated title, customer and vehicle data, an itemised service table
     * with its total, and an optional product table followed by the grand total, ending with the
     * validity line. Nothing is sent when printerEnabled is off. Unlike the receipts above, it
     * first reconnects when FileExport.isConnected() reports no connection, and then takes the
     * socket from FileExport.getSocket().
     */
    public static void printBudget(Budget budget, ArrayList<ServiceItem> servicos, ArrayList<ProdutoImprimir> produtos, Activity activity) {
        if (!AppSettings.printerEnabled)
            return;

        try {
            Locale locale = new Locale("pt", "BR");

            // Tenta reconectar antes de obter o socket
            if (!FileExport.isConnected()) {
                FileExport.reconnect();
            }

            // If getSocket() returns null, getOutputStream throws NullPointerException, which is
            // caught below, and nothing is printed.
            BluetoothSocket socket = FileExport.getSocket();

            out = socket.getOutputStream();

            boolean reset = resetPrinter();

            // On a failed reset the old socket is closed, the connection rebuilt, and both the
            // local socket and `out` are pointed at the new one.
            if (!reset) {
                socket.close();
                FileExport.reconnect();
                socket = FileExport.getSocket(); // Obtém o novo socket
                out = socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            // In this method the header text is printed without removeAccents, unlike in the
            // receipts; any accented characters are then written as multi-byte UTF-8 by printLine.
            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(AppSettings.headerText, 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();

            // The budget date is formatted as "dd/MM/yyyy" and shown in the large centered title.
            String checkinDate = DateUtils.format("dd/MM/yyyy", budget.getDataOrcamento());

            printLine("-- Orcamento - " + checkinDate + " --", 3, 1);

            printNewLine();
            printLine("Nome: " + removeAccents(budget.getNomeCliente()), 1, 0);
            printLine("Placa: " + budget.getPlaca(), 1, 0);

            // The model line is written with writeText right after the plate's printLine, so it
            // starts on its own line without a leading "\n". When the model is hidden, the
            // "\nQuilometragem" line follows the plate's line feed directly and leaves a blank
            // line.
            if ((AppSettings.showModel) && (budget.getModelo() != null) && !budget.getModelo().equals("")) {
                writeText("Modelo: " + removeAccents(budget.getModelo()));
            }

            if ((budget.getQuilometragem() != null) && !budget.getQuilometragem().isEmpty())
                writeText("\nQuilometragem: " + budget.getQuilometragem());

            if ((budget.getDefeito() != null) && !budget.getDefeito().isEmpty())
                writeText("\nDefeito: " + removeAccents(budget.getDefeito()));

            if ((budget.getObservacoes() != null) && (!budget.getObservacoes().isEmpty()))
                writeText("\nObservacoes: " + removeAccents(budget.getObservacoes()));

            // The table uses a 32-character width: the heading puts "Valor(R$)" against the right
            // edge, and each row pads so that its value ends there too.
            writeText("\n--------------------------------");
            writeText("\nServico(s)             Valor(R$)");

            for (ServiceItem servico : servicos) {
                // A service with no value is either a one-off service whose price is embedded in
                // its name as "<<digits.digits>>", or a name not in the catalogue; the first is
                // converted, the second stops the budget. A marker whose content does not parse as
                // a number throws NumberFormatException, which this method does not catch.
                if ((servico.getValor() == null) && (servico.getNome().contains("<<"))) {

                    // Servico avulso: o valor vem no nome entre << e >>
                    String price = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                    // Trace for the name "Lavagem<<25.50>>": the text from "<<" on is "<<25.50>>",
                    // removing "<<" leaves "25.50>>", cutting at ">>" gives "25.50", which is
                    // parsed and formatted as "25,50". The regex then removes the marker, leaving
                    // "Lavagem". Both setters change the caller's ServiceItem, so a later print of
                    // the same list finds the value set and the name clean. The name is cleaned
                    // only when the marker holds digits, a point and digits.
                    servico.setValor(String.format(locale, "%.2f", Double.parseDouble(price.substring(0, price.indexOf(">>")))));
                    servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                } else if ((servico.getValor() == null) && (!servico.getNome().contains("<<"))){
                    // The two toasts need the Activity as context, and the same notice is also
                    // written on the paper; the method then returns before the totals, the closing
                    // reset and the flush.
                    Toast.makeText(activity, "O serviço " + servico.getNome() + ", presente neste orçamento, não está cadastrado.", Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, "Cadastre esse serviço entre os serviços oferecidos no estabelecimento.", Toast.LENGTH_LONG).show();

                    writeText("\n\nO servico " + removeAccents(servico.getNome()) + ", presente neste orcamento, nao esta cadastrado.");
                    writeText("\nCadastre esse servico entre os  servicos oferecidos no estabelecimento.\n\n\n\n");

                    return;
                }

                // Names of 22 or more characters are cut to 22 and the value is right-aligned with
                // a gap picked from its length: 5 characters get 5 spaces, 6 get 4, 7 get 3 and 8
                // get 2, so each sum is 32. For example "Alinhamento e balanceamento" with
                // "120,00" prints its first 22 characters, 4 spaces and the value. Any other
                // length gets a single space.
                if (servico.getNome().length() >= 22) {
                    writeText("\n" + removeAccents(servico.getNome().substring(0, 22)));

                    if (servico.getValor().length() == 5) {
                        writeText("     " + servico.getValor());
                    } else if (servico.getValor().length() == 6) {
                        writeText("    " + servico.getValor());
                    } else if (servico.getValor().length() == 7) {
                        writeText("   " + servico.getValor());
                    } else if (servico.getValor().length() == 8) {
                        writeText("  " + servico.getValor());
                    } else {
                        writeText(" " + servico.getValor());
                    }
                } else {
                    // Shorter names are padded to 32 columns: "Lavagem" (7 characters) with
                    // "25,50" (5 characters) needs 20 spaces.
                    int totalLength = 32;
                    int spaceCount = (totalLength - servico.getNome().length() - servico.getValor().length());
                    String spaces = spaces(spaceCount);

                    writeText("\n" + removeAccents(servico.getNome()) + spaces + servico.getValor());
                }
            }

            writeText("\n--------------------------------");

            // The label "Total em servicos " is 18 characters and "R$ " is 3, hence the 21: a
            // total of "150,00" gets 32 - 6 - 21 = 5 spaces and the line is exactly 32 wide.
            String totalServicos = String.format(locale, "%.2f", budget.getValorEmServicos());
            int totalLength = 32;
            int spaceCount = (totalLength - totalServicos.length() - 21);
            String spaces = spaces(spaceCount);

            writeText("\nTotal em servicos " + spaces + "R$ " + totalServicos);

            // The product table and the grand total appear only when products are given; a budget
            // without products ends with the service total.
            if ((produtos != null) && !produtos.isEmpty()) {
                writeText("\n================================");
                writeText("\nProduto(s)             Valor(R$)");

                for (ProdutoImprimir produto : produtos) {
                    // Product rows follow the same truncate-or-pad rule as the services, but use
                    // getTotal() as the right-hand value and print through printLine, which sets
                    // size 1 and left alignment again for every row.
                    if (produto.getNome().length() >= 22) {
                        String space;

                        if (produto.getTotal().length() == 5) {
                            space = "     ";
                        } else if (produto.getTotal().length() == 6) {
                            space = "    ";
                        } else if (produto.getTotal().length() == 7) {
                            space = "   ";
                        } else if (produto.getTotal().length() == 8) {
                            space = "  ";
                        } else {
                            space = " ";
                        }

                        printLine(removeAccents(produto.getNome().substring(0, 22)) + space + produto.getTotal(), 1, 0);
                    } else {
                        int totalLength2 = 32;
                        int spaceCount2 = (totalLength2 - produto.getNome().length() - produto.getTotal().length());
                        String spaces2 = spaces(spaceCount2);

                        printLine(removeAccents(produto.getNome()) + spaces2 + produto.getTotal(), 1, 0);
                    }

                    // Each product gets a second line in size 0 with its quantity and unit price,
                    // printed as ProdutoImprimir gives them.
                    printLine("Quantidade: " + produto.getQuantidade() + "  Unidade: RS " + produto.getValor(), 0, 0);
                }

                printLine("--------------------------------", 1, 0);

                // "Total em produtos " is also 18 characters, so the same 21 applies. The line
                // that follows uses writeText without a leading break because the separator above
                // came from printLine, which already ended its line.
                String totalProdutos = String.format(locale, "%.2f", budget.getValorEmProdutos());
                int totalLength1 = 32;
                int spaceCount1 = (totalLength1 - totalProdutos.length() - 21);
                String spaces1 = spaces(spaceCount1);

                writeText("Total em produtos " + spaces1 + "R$ " + totalProdutos);
                writeText("\n================================");

                printNewLine();

                // Totalizar orcamento
                double totalOrcamento = budget.getValorEmServicos() + budget.getValorEmProdutos();
                String valorTotal = String.format(locale, "%.2f", totalOrcamento);
                int totalLength1x = 32;
                int spaceCount1x = totalLength1x - valorTotal.length() - 9;
                String spaces1x = spaces(spaceCount1x);

                writeText("\nTotal " + spaces1x + "R$ " + valorTotal);
            }

            printNewLine();

            // The validity value is printed as the budget stores it, centered, after the blank
            // line made by the leading "\n".
            printLine("\n- Valido ate: " + budget.getValidoAte() + " -", 1, 1);

            printNewLine();
            printLine(">>>> Volte sempre! <<<<\n", 1, 1);

            writeText("\n\n");

            resetPrinter();

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the check-in receipt from prepared values: header, date and time, QR code, plate in
     * large type, optional customer and vehicle lines, services and their totals, extra charges,
     * notes, photo, promotion status, footer and partner ads. Model, insurance and services must
     * be non-null because they are used without null checks; other text fields may be null or
     * empty and are then skipped. The socket comes from FileExport.getSocket() with no prior
     * connection check.
     */
    public static void printOrderDetails(Bitmap qrCode,
                                          Bitmap picture,
                                          String plate,
                                          String number,
                                          String services,
                                          String model,
                                          String clientName,
                                          String prisma,
                                          double total,
                                          int checkinCount,
                                          String date,
                                          String time,
                                          String insurance,
                                          String predictedDate,
                                          String predictedTime,
                                          String damages,
                                          String observations,
                                          boolean isScheduled,
                                          int damagePictures,
                                          List advertisements,
                                          String productsSelected,
                                          String anoModelo,
                                          String defect,
                                          String mileage,
                                          double productsTotal,
                                          double chargedKm,
                                          double totalKm,
                                          double chargedHours,
                                          int totalHours) {
        try {
            Locale locale = new Locale("pt", "BR");

            BluetoothSocket socket = FileExport.getSocket();
            out = socket.getOutputStream();

            boolean reset = resetPrinter();

            if (!reset) {
                socket.close();
                FileExport.reconnect();
                socket = FileExport.getSocket(); // Obtém o novo socket
                out = socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null)) {
                printLine(removeAccents(AppSettings.headerText), 1, 1);
            }

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();

            // Date and time arrive already formatted by the callers; this line is left-aligned in
            // size 1 above the QR code.
            String line1 = "Data: " + date + "   Hora: " + time;
            printLine(line1, 1, 0);

            // printBitmap leaves center alignment set, but the plate line after it sets its own
            // alignment through printLine.
            printBitmap(qrCode);

            String plateFormatted = "Placa: " + plate;
            printLine(plateFormatted, 3, 1);

            printNewLine();

            // The customer name prints only when showClientName is on and the name is non-empty;
            // the callers pass it without blanking nulls, so the null check is needed here.
            if ((AppSettings.showClientName) && (clientName != null) && (!clientName.isEmpty())) {
                String clientNameFormatted = "Cliente: " + removeAccents(clientName);
                printLine(clientNameFormatted, 1, 0);
            }

            if ((AppSettings.showModel) && (!model.isEmpty())) {
                String modelFormatted = "Modelo: " + removeAccents(model);
                printLine(modelFormatted, 1, 0);
            }

            // Repeats the printDamagePhotos check made by the callers, so a caller passing a count
            // while the setting is off still prints no photo line.
            if ((AppSettings.printDamagePhotos) && (damagePictures > 0))
                printLine("Foto(s) registrada(s): " + damagePictures, 1, 0);

            if ((AppSettings.showPrisma) && (prisma != null) && (!prisma.isEmpty()))
                printLine("Prisma: " + prisma, 1, 0);

            if ((anoModelo != null) && (!anoModelo.isEmpty()))
                printLine("Ano fab/mod: " + removeAccents(anoModelo), 1, 0);

            if ((mileage != null) && (!mileage.isEmpty()))
                printLine("Quilometragem: " + mileage, 1, 0);

            if (!insurance.isEmpty()) {
                String insuranceFormatted = "Convenio: " + removeAccents(insurance);
                printLine(insuranceFormatted, 1, 0);
            }

            // The forecast needs showForecast, an unscheduled entry and a non-empty predicted
            // time, and prints the first five characters of date and time. predictedDate must be
            // non-null, and both strings need at least five characters: a shorter value throws
            // StringIndexOutOfBoundsException, which this method does not catch and which reaches
            // the caller.
            if ((AppSettings.showForecast) && (!isScheduled) && (predictedTime != null) && (!predictedTime.isEmpty())) {
                String predictedDateTime = "Prev entrega: " + predictedDate.substring(0, 5) + " - " + predictedTime.substring(0, 5);
                printLine(predictedDateTime, 1, 0);
            }

            String processedServices = services;

            // Strips one-off price markers of the form "<<digits.digits>>" from the services text
            // so that only names print; the stripped text is also what the promotion checks below
            // search.
            if (processedServices.contains("<<")) {
                processedServices = processedServices.replaceAll("<<[0-9]+[.][0-9]+>>", "");
            }

            String numberFormatted = "Numero: " + number;
            printLine(numberFormatted, 1, 0);

            String servicesFormatted = "\nServico(s): " + removeAccents(processedServices) + ".";
            printLine(servicesFormatted, 1, 0);

            // The services value is formatted with a comma decimal, so 80 prints as "80,00".
            String totalServicesFormatted = "Valor em servicos: R$ " + String.format(locale, "%.2f", total);
            printLine(totalServicesFormatted, 1, 0);

            if ((productsSelected != null) && !productsSelected.isEmpty()) {
                String productsFormatted = "\nProduto(s): " + removeAccents(productsSelected) + ".";
                printLine(productsFormatted, 1, 0);

                String totalProductsFormatted = "Valor em produtos: R$ " + String.format(locale, "%.2f", productsTotal);
                printLine(totalProductsFormatted, 1, 0);
            }

            // Km lines appear only with the feature on and a positive charge. totalKm is a double
            // joined by string concatenation, so it prints in Java's default form with a point,
            // for example "12.0", unlike the comma amounts.
            if ((AppSettings.kmPercorridosAtivo)&& (chargedKm > 0)) {
                String totalKmTraveledFormatted = "\nKm percorridos: " + totalKm;
                printLine(totalKmTraveledFormatted, 1, 0);

                String chargedKmFormatted = "Valor km percorridos: R$ " + String.format(locale, "%.2f", chargedKm);
                printLine(chargedKmFormatted, 1, 0);
            }

            // Hours follow the same rule; totalHours is an int and prints as a plain whole number.
            if ((AppSettings.horasTrabalhadasAtivo) && (chargedHours > 0)) {
                String totalHoursWorkedFormatted = "\nHoras trabalhadas: " + totalHours;
                printLine(totalHoursWorkedFormatted, 1, 0);

                String chargedHoursFormatted = "Valor hs trabalhadas: R$ " + String.format(locale, "%.2f", chargedHours);
                printLine(chargedHoursFormatted, 1, 0);
            }

            // A grand total is printed only when something beyond services was charged; otherwise
            // the services value already is the total. Example: services 100, products 20 and km
            // 15.5 give "135,50".
            if ((productsTotal > 0) || (chargedKm > 0) || (chargedHours > 0)) {
                double grandTotal = total + productsTotal + chargedKm + chargedHours;
                String grandTotalFormatted = "\nTotal: R$ " + String.format(locale, "%.2f", grandTotal);

                printLine(grandTotalFormatted, 1, 0);
            }

            if ((damages != null) && !damages.isEmpty()) {
                String damagesFormatted = "\nAvaria(s): " + removeAccents(damages);
                printLine(damagesFormatted, 1, 0);
            }

            if ((defect != null) && !defect.isEmpty()) {
                String defectFormatted = "\nDefeito: " + removeAccents(defect);
                printLine(defectFormatted, 1, 0);
            }

            if ((observations != null) && !observations.isEmpty()) {
                String observationsFormatted = "\nObservacoes: " + removeAccents(observations);
                printLine(observationsFormatted, 1, 0);
            }

            // The photo prints only with printPhotos on and a non-null picture, after a feed,
            // through printBitmap, which centers it.
            if ((AppSettings.printPhotos) && (picture != null)) {
                printNewLine();
                printBitmap(picture);
            }

            // Imprime promoção de serviços prestados
            if (PromotionConfig.ativa) {
                printLine("\n-- Promocao --", 2, 1);
                printLine(removeAccents("A cada " + PromotionConfig.minAccesses + " " +
                        PromotionConfig.tipoServico + ", voce ganha 01 " +
                        PromotionConfig.PROMOTION_REWARD + "!"), 1, 1);

                if (checkinCount <= PromotionConfig.minAccesses) {
                    printLine("Numero de servicos: " + checkinCount, 1, 0);

                    if (checkinCount == PromotionConfig.minAccesses) {
                        if (processedServices.contains(PromotionConfig.tipoServico)) {
                            printLine("\n** Parabens! Proximo(a) " + removeAccents(PromotionConfig.PROMOTION_REWARD) + " fica por nossa conta! **", 1, 1);
                        } else {
                            printLine("\n** Voce tem direito a 01 " + removeAccents(PromotionConfig.PROMOTION_REWARD) + " por nossa conta! **", 1, 1);
                        }
                    }
                } else {
                    printLine("Numero de servicos: " + checkinCount, 1, 0);

                    if (processedServices.contains(PromotionConfig.PROMOTION_REWARD)) {
                        printLine("\n** " + removeAccents(PromotionConfig.PROMOTION_REWARD) + " por nossa conta! **", 1, 1);
                    } else {
                        printLine("\n** Voce tem direito a 01 " + removeAccents(PromotionConfig.PROMOTION_REWARD) + " por nossa conta! **", 1, 1);
                    }
                }
            }

            printNewLine();

            // Footer text from rodape prints left-aligned when set. The second message falls back
            // to a fixed welcome line only when msgDoisReciboEntrada is null; an empty string
            // prints an empty centered line.
            if ((AppSettings.rodape != null) && (!AppSettings.rodape.isEmpty())) {
                printLine(removeAccents(AppSettings.rodape) + "\n", 1, 0);
            }

            if (AppSettings.msgDoisReciboEntrada == null) {
                printLine(">>>> Bem-vindo(a)! <<<<\n", 1, 1);
            } else {
                printLine(removeAccents(AppSettings.msgDoisReciboEntrada), 1, 1);
            }

            // Imprime anúncios, se houver
            if ((advertisements != null) && (advertisements.size() > 0)) {
                printEncodedText();

                printLine("NOSSOS PARCEIROS", 3, 1);
                printLine("Aproveite os descontos abaixo", 1, 1);

                for (Object advertisement : advertisements) {
                    Advertisement advertisement1 = (Advertisement) advertisement;
                    printNewLine();
                    writeText(">>----------------------------");
                    printNewLine();
                    printLine(removeAccents(advertisement1.getEmpresa()), 2, 1);
                    printNewLine();
                    printLine(removeAccents(advertisement1.getTexto()), 1, 0);
                    printNewLine();

                    // The validity date prints as stored, centered, unless isNaoExibirValidade()
                    // is true for that ad.
                    if (!advertisement1.isNaoExibirValidade())
                        printLine("Validade: " + advertisement1.getDataValidade(), 1, 1);
                }

                printNewLine();
                printNewLine();
            } else {
                printNewLine();
                printNewLine();
            }

            // Reseta a impressora novamente
            resetPrinter();

            // Garante que todos os dados foram enviados para a impressora
            out.flush();
        } catch (IOException e) {
            // As in the other builders, only IOException and NullPointerException are caught;
            // other runtime exceptions raised during layout reach the caller.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the vehicle exit receipt in one of two layouts. A non-empty serviceDetails gives a
     * compact form listing the services as one sentence; an empty one with a non-null services
     * list gives itemised service and product tables with right-aligned amounts, and with both
     * absent only the header, the optional signature and the closing print. serviceDetails must be
     * non-null, since equals on null throws NullPointerException, which is caught after the header
     * has been written.
     */
    public static void printVehicleReceipt(
        CarroDTO carroDTO,
        String model,
        String serviceDetails,
        ArrayList<ServiceItem> services,
        String products,
        ArrayList<ProdutoImprimir> productList,
        boolean isPayment,
        boolean printOnlyServices,
        boolean includeSignatureLine
    ) {
        try {
            Locale locale = new Locale("pt", "BR");

            // The receipt shows the time of printing, taken once here so that the date and time
            // fields come from the same instant.
            Date currentDate = new Date();

            String currentDateText = DateUtils.format("dd/MM/yyyy", currentDate);
            String currentTimeText = DateUtils.format("HH:mm:ss", currentDate);

            Date formattedDate;

            BluetoothSocket socket = FileExport.getSocket();
            out = socket.getOutputStream();

            boolean reset = resetPrinter();

            if (!reset) {
                socket.close();
                FileExport.reconnect();
                socket = FileExport.getSocket(); // Obtém o novo socket
                out = socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null)) {
                printLine(removeAccents(AppSettings.headerText), 1, 1);
            }

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();

            if (!serviceDetails.equals("")) {

                // CPF/CNPJ and the customer name under it print only with mostrarCpfCnpj on and a
                // document number present; the name follows the printLine's line feed and is
                // closed with a feed.
                if ((AppSettings.mostrarCpfCnpj) && (carroDTO.getCpfCnpj() != null) && !carroDTO.getCpfCnpj().isEmpty()) {
                    printLine("CPF/CNPJ:    " + carroDTO.getCpfCnpj(), 1, 0);

                    if ((carroDTO.getNomeCliente() != null) && !carroDTO.getNomeCliente().isEmpty()) {
                        writeText("Nome:        " + removeAccents(carroDTO.getNomeCliente()));
                        printNewLine();
                    }
                }

                // The title is chosen in order: not a payment gives "Pagamento em aberto"; a
                // payment with printOnlyServices gives the service receipt; a payment whose stay
                // is "00:00:00" and that has no payment method gives the cancellation title;
                // anything else is a payment receipt. Because of this order, printOnlyServices
                // takes precedence over the cancellation case.
                if (!isPayment)
                    printLine("-> Pagamento em aberto <-\n", 1, 1);
                else if (printOnlyServices)
                    printLine("-> Comprovante de servico <-\n", 1, 1);
                else if ((isPayment) && (carroDTO.getPermanencia().equals("00:00:00")) && (carroDTO.getFormaPagamento() == null))
                    printLine("- Comprovante de cancelamento -\n", 1, 1);
                else
                    printLine("-> Comprovante de pagamento <-\n", 1, 1);

                printLine("Data/Hora: " + currentDateText + " - " + currentTimeText, 1, 0);

                writeText("--------------------------------");
                writeText("\nPlaca:                  " + carroDTO.getPlaca());

                // The entry date is parsed once here and printed in both branches below as
                // "dd/MM/yyyy-HH:mm:ss".
                formattedDate = DateUtils.parse(carroDTO.getDataEntrada());

                int missingBlanks;

                if ((carroDTO.getNomeCliente() != null) && !carroDTO.getNomeCliente().isEmpty()) {
                    // "Cliente:" is 8 characters and the padding is 24 minus the name length, so a
                    // name under 24 characters ends at column 32.
                    missingBlanks = (24 - carroDTO.getNomeCliente().length());
                    writeText("\nCliente:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(carroDTO.getNomeCliente()));
                }

                // Here model must be non-null, since equals is called on it directly; the itemised
                // layout checks for null first. Both branches print the same entry, exit and stay
                // lines, and differ only in the model line before them.
                if ((AppSettings.showModel) && !model.equals("")) {
                    missingBlanks = (24 - model.length());
                    writeText("\nModelo:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(model));

                    writeText("\nEntrada:     " + DateUtils.format("dd/MM/yyyy-HH:mm:ss", formattedDate));
                    writeText("\nSaida:       " + carroDTO.getDataSaida().replaceAll(" ", ""));
                    writeText("\nPermanencia:            " + carroDTO.getPermanencia());
                } else {
                    writeText("\nEntrada:     " + DateUtils.format("dd/MM/yyyy-HH:mm:ss", formattedDate));
                    writeText("\nSaida:       " + carroDTO.getDataSaida().replaceAll(" ", ""));
                    writeText("\nPermanencia:            " + carroDTO.getPermanencia());
                }

                if ((carroDTO.getQuilometragem() != null) && !carroDTO.getQuilometragem().isEmpty()) {
                    String mileage = carroDTO.getQuilometragem();
                    // "Quilometragem:" is 14 characters, so 18 minus the value length right-aligns
                    // the mileage at column 32; "45000" gets 13 spaces.
                    int totalLimit = 18;
                    int spaceCount = totalLimit - mileage.length();
                    String spaces = spaces(spaceCount);

                    writeText("\nQuilometragem:" + spaces + carroDTO.getQuilometragem());
                }

                if ((carroDTO.getGarantia() != null) && !carroDTO.getGarantia().isEmpty()) {
                    String warranty = carroDTO.getGarantia();
                    // "Garantia:" is 9 characters and 23 minus the length right-aligns the
                    // warranty at column 32; "90 dias" (7 characters) gets 16 spaces.
                    int totalLimit = 23;
                    int spaceCount = totalLimit - warranty.length();
                    String spaces = spaces(spaceCount);

                    writeText("\nGarantia:" + spaces + carroDTO.getGarantia());
                }

                // Agreement and payment method exclude each other: with an agreement only its name
                // prints, followed by an extra line break; otherwise the method prints when
                // present, cash as "Em especie" and others padded so that "Forma pgto:" (11
                // characters) plus 21 fills 32 columns.
                if ((carroDTO.getConvenio() != null) && !carroDTO.getConvenio().isEmpty()) {
                    writeText("\nConvenio:    " + removeAccents(carroDTO.getConvenio()));
                    writeText("\n");
                } else if (carroDTO.getFormaPagamento() != null) {
                    if (carroDTO.getFormaPagamento().equals("Dinheiro")) {
                        writeText("\nForma pgto:           Em especie");
                    } else {
                        missingBlanks = (21 - carroDTO.getFormaPagamento().length());
                        writeText("\nForma pgto:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(carroDTO.getFormaPagamento()));
                    }
                }

                // Defect, technical report and observations each end with "\n", which leaves a
                // blank line before a following field that starts with "\n".
                if ((carroDTO.getDefeito() != null) && !carroDTO.getDefeito().isEmpty())
                    writeText("\nDefeito: " + removeAccents(carroDTO.getDefeito()) + "\n");

                if ((carroDTO.getLaudoTecnico() != null) && !carroDTO.getLaudoTecnico().isEmpty())
                    writeText("\nLaudo tecnico: " + removeAccents(carroDTO.getLaudoTecnico()) + "\n");

                if ((carroDTO.getObservacoes() != null) && !carroDTO.getObservacoes().isEmpty())
                    writeText("\nObservacoes: " + removeAccents(carroDTO.getObservacoes()) + "\n");

                String processedServices = serviceDetails;

                // Strips one-off price markers so that only service names show in the sentence.
                if (serviceDetails.contains("<<")) {
                    processedServices = serviceDetails.replaceAll("<<[0-9]+[.][0-9]+>>", "");
                }

                writeText("================================");
                writeText("\nServico(s):  " + removeAccents(processedServices) + ".");

                // Service and product subtotals appear only when a products text is present;
                // without it, the services sentence leads straight to the total.
                if ((products != null) && !products.isEmpty()) {
                    writeText("\nTotal em servicos: R$ " + String.format(locale, "%.2f", carroDTO.getValorEmServicos()));
                    writeText("\n================================");

                    writeText("\nProdutos(s): " + removeAccents(products) + ".");

                    writeText("\nTotal em produtos: R$ " + String.format(locale, "%.2f", carroDTO.getValorEmProdutos()));
                }

                // Km and hours blocks print when the feature is on and either the quantity or its
                // charge is positive, so kilometres without a charge still show both lines;
                // printOrderDetails instead requires a positive charge.
                if ((AppSettings.kmPercorridosAtivo) && ((carroDTO.getKmPercorridos() > 0) || (carroDTO.getValorKmPercorridos() > 0))) {
                    writeText("\n================================");
                    writeText("\nKm percorridos: " + carroDTO.getKmPercorridos());
                    writeText("\nValor km percorridos: R$ " + String.format(locale, "%.2f", carroDTO.getValorKmPercorridos()));
                }

                if ((AppSettings.horasTrabalhadasAtivo) && ((carroDTO.getHorasTrabalhadas() > 0) || (carroDTO.getValorHorasTrabalhadas() > 0))) {
                    writeText("\n================================");
                    writeText("\nHoras trabalhadas: " + carroDTO.getHorasTrabalhadas());
                    writeText("\nValor hs trabalhadas: R$ " + String.format(locale, "%.2f", carroDTO.getValorHorasTrabalhadas()));
                }

                writeText("\n================================");
                // The total is taken from getValorTotal as stored, not summed from the parts
                // printed above.
                writeText("\nTotal:       R$ " + String.format(locale, "%.2f", carroDTO.getValorTotal()));

                // With a discount, the final value is total minus discount: a total of 200 and a
                // discount of 15 print "-15,00" and "185,00".
                if (carroDTO.getDesconto() > 0) {
                    writeText("\nDesconto:    R$ -" + String.format(locale, "%.2f", carroDTO.getDesconto()));
                    writeText("\nValor final: R$ " + String.format(locale, "%.2f", carroDTO.getValorTotal() - carroDTO.getDesconto()));
                }
            } else {
                // Itemised layout, entered only when serviceDetails is empty and a services list
                // is given.
                if (services != null) {

                    if ((AppSettings.mostrarCpfCnpj) && (carroDTO.getCpfCnpj() != null) && !carroDTO.getCpfCnpj().isEmpty()) {
                        // "CPF/CNPJ:" is 9 characters, so 23 minus the document length fills 32
                        // columns; an 18-character CNPJ gets 5 spaces.
                        int missingBlanks = (23 - carroDTO.getCpfCnpj().length());
                        printLine("CPF/CNPJ:" + spaces(missingBlanks) + carroDTO.getCpfCnpj(), 1, 0);

                        if ((carroDTO.getNomeCliente() != null) && !carroDTO.getNomeCliente().isEmpty()) {
                            // "Nome:" is 5 characters and 27 minus the name length fills 32
                            // columns; a name of 28 or more characters gets a single space
                            // instead. The name keeps its accents in this layout.
                            missingBlanks = (27 - carroDTO.getNomeCliente().length());

                            if (missingBlanks < 0) {
                                writeText("Nome: " + carroDTO.getNomeCliente());
                                printNewLine();
                            } else {
                                writeText("Nome:" + spaces(missingBlanks) + carroDTO.getNomeCliente());
                                printNewLine();
                            }
                        }
                    }

                    if (!isPayment)
                        printLine("-> Pagamento em aberto <-\n", 1, 1);
                    else if (printOnlyServices)
                        printLine("-> Comprovante de servico <-\n", 1, 1);
                    else if ((isPayment) && (carroDTO.getPermanencia().equals("00:00:00")) && (carroDTO.getFormaPagamento() == null))
                        printLine("- Comprovante de cancelamento -\n", 1, 1);
                    else
                        printLine("-> Comprovante de pagamento <-\n", 1, 1);

                    printLine("Data/Hora: " + currentDateText + " - " +  currentTimeText, 1, 0);

                    writeText("--------------------------------");
                    writeText("\nPlaca:                  " + carroDTO.getPlaca());

                    formattedDate = DateUtils.parse(carroDTO.getDataEntrada());

                    int missingBlanks;

                    if ((carroDTO.getNomeCliente() != null) && !carroDTO.getNomeCliente().isEmpty()) {
                        missingBlanks = (24 - carroDTO.getNomeCliente().length());
                        writeText("\nCliente:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(carroDTO.getNomeCliente()));
                    }

                    // Here the model pad is 25, so "Modelo:" (7 characters) plus padding plus
                    // model is 32 wide, one column more than in the compact layout.
                    if ((AppSettings.showModel) && (model != null) && !model.isEmpty()) {
                        missingBlanks = (25 - model.length());
                        writeText("\nModelo:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(model));

                        writeText("\nEntrada:     " + DateUtils.format("dd/MM/yyyy-HH:mm:ss", formattedDate));
                        writeText("\nSaida:       " + carroDTO.getDataSaida().replaceAll(" ", ""));
                        writeText("\nPermanencia:            " + carroDTO.getPermanencia());
                    } else {
                        writeText("\nEntrada:     " + DateUtils.format("dd/MM/yyyy-HH:mm:ss", formattedDate));
                        writeText("\nSaida:       " + carroDTO.getDataSaida().replaceAll(" ", ""));
                        writeText("\nPermanencia:            " + carroDTO.getPermanencia());
                    }

                    if ((carroDTO.getQuilometragem() != null) && !carroDTO.getQuilometragem().isEmpty()) {
                        String mileage = carroDTO.getQuilometragem();
                        int totalLimit = 18;
                        int spaceCount = totalLimit - mileage.length();
                        String spaces = spaces(spaceCount);

                        writeText("\nQuilometragem:" + spaces + carroDTO.getQuilometragem());
                    }

                    if ((carroDTO.getGarantia() != null) && !carroDTO.getGarantia().isEmpty()) {
                        String warranty = carroDTO.getGarantia();
                        int totalLimit = 23;
                        int spaceCount = totalLimit - warranty.length();
                        String spaces = spaces(spaceCount);

                        writeText("\nGarantia:" + spaces + carroDTO.getGarantia());
                    }

                    // In this layout the agreement or payment method is shown only for payments,
                    // while the compact layout shows it regardless of isPayment.
                    if (isPayment) {
                        if ((carroDTO.getConvenio() != null) && !carroDTO.getConvenio().isEmpty()) {
                            writeText("\nConvenio -> " + removeAccents(carroDTO.getConvenio()));
                        } else if (carroDTO.getFormaPagamento() != null) {
                            if (carroDTO.getFormaPagamento().equals("Dinheiro")) {
                                writeText("\nForma pgto:           Em especie");
                            } else {
                                missingBlanks = (21 - carroDTO.getFormaPagamento().length());
                                writeText("\nForma pgto:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(carroDTO.getFormaPagamento()));
                            }
                        }
                    }

                    if ((carroDTO.getDefeito() != null) && !carroDTO.getDefeito().isEmpty())
                        writeText("\nDefeito: " + removeAccents(carroDTO.getDefeito()) + "\n");

                    if ((carroDTO.getLaudoTecnico() != null) && !carroDTO.getLaudoTecnico().isEmpty())
                        writeText("\nLaudo tecnico: " + removeAccents(carroDTO.getLaudoTecnico()) + "\n");

                    if ((carroDTO.getObservacoes() != null) && !carroDTO.getObservacoes().isEmpty())
                        writeText("\nObservacoes: " + removeAccents(carroDTO.getObservacoes()) + "\n");

                    writeText("\n================================");
                    writeText("\nServico(s)             Valor(R$)");

                    // An item with a null value and a "<<digits.digits>>" marker in its name has
                    // its price read from the marker, and the item is updated in place, as in
                    // printBudget. A null value without a marker (a service no longer in the
                    // catalogue) is listed without a price.
                    for (ServiceItem service : services) {
                        if (service.getValor() == null && service.getNome().contains("<<")) {
                            String price = service.getNome().substring(service.getNome().indexOf("<<")).replace("<<", "");

                            service.setValor(String.format(locale, "%.2f", Double.parseDouble(price.substring(0, price.indexOf(">>")))));
                            service.setNome(service.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                        } else if (service.getValor() == null) {
                            service.setValor("");
                        }

                        // Same truncate-or-pad rule as in printBudget; a service left with an
                        // empty value gets 32 minus its name length in padding and no amount.
                        if (service.getNome().length() >= 22) {
                            writeText("\n" + removeAccents(service.getNome().substring(0, 22)));

                            if (service.getValor().length() == 5) {
                                writeText("     " + service.getValor());
                            } else if (service.getValor().length() == 6) {
                                writeText("    " + service.getValor());
                            } else if (service.getValor().length() == 7) {
                                writeText("   " + service.getValor());
                            } else if (service.getValor().length() == 8) {
                                writeText("  " + service.getValor());
                            } else {
                                writeText(" " + service.getValor());
                            }
                        } else {
                            int totalLength = 32;
                            int spaceCount = (totalLength - service.getNome().length() - service.getValor().length());
                            String spaces = spaces(spaceCount);

                            writeText("\n" + removeAccents(service.getNome()) + spaces + service.getValor());
                        }
                    }

                    // The product table is gated by getProdutosSelecionados() being non-empty but
                    // iterates productList, so productList must be non-null whenever the entry has
                    // products; a null list throws NullPointerException, which is caught below
                    // after part of the receipt is written.
                    if ((carroDTO.getProdutosSelecionados() != null) && !carroDTO.getProdutosSelecionados().isEmpty()) {
                        writeText("\n--------------------------------");

                        String totalServicos = String.format(locale, "%.2f", carroDTO.getValorEmServicos());
                        int totalLength = 32;
                        // "Total em servicos: " shows 19 characters and "R$ " 3, hence 22;
                        // "150,00" gets 4 spaces for a 32-column line.
                        int spaceCount = (totalLength - totalServicos.length() - 22);
                        String spaces = spaces(spaceCount);

                        writeText("\nTotal em servicos: " + spaces + "R$ " + totalServicos);
                        writeText("\n================================");
                        writeText("\nProduto(s)             Valor(R$)");

                        for (ProdutoImprimir prod : productList) {
                            if (prod.getNome().length() >= 22) {
                                String space;

                                if (prod.getTotal().length() == 5) {
                                    space = "     ";
                                } else if (prod.getTotal().length() == 6) {
                                    space = "    ";
                                } else if (prod.getTotal().length() == 7) {
                                    space = "   ";
                                } else if (prod.getTotal().length() == 8) {
                                    space = "  ";
                                } else {
                                    space = " ";
                                }

                                printLine(removeAccents(prod.getNome().substring(0, 22)) + space + prod.getTotal(), 1, 0);
                            } else {
                                int totalLength2 = 32;
                                int spaceCount2 = (totalLength2 - prod.getNome().length() - prod.getTotal().length());
                                String spaces2 = spaces(spaceCount2);

                                printLine(removeAccents(prod.getNome()) + spaces2 + prod.getTotal(), 1, 0);
                            }

                            printLine("Quantidade: " + prod.getQuantidade() + "  Unidade: RS " + prod.getValor(), 0, 0);
                        }

                        printLine("--------------------------------", 1, 0);

                        String totalProdutos = String.format(locale, "%.2f", carroDTO.getValorEmProdutos());
                        int totalLength2 = 32;
                        // The same 22 applies to "Total em produtos: "; its line needs no leading
                        // break because the separator above came from printLine.
                        int spaceCount2 = (totalLength2 - totalProdutos.length() - 22);
                        String spaces2 = spaces(spaceCount2);

                        writeText("Total em produtos: " + spaces2 + "R$ " + totalProdutos);
                    }

                    if ((AppSettings.kmPercorridosAtivo) && ((carroDTO.getKmPercorridos() > 0) || (carroDTO.getValorKmPercorridos() > 0))) {
                        writeText("\n================================");

                        // "Km percorridos: " shows 16 characters; the distance is a double
                        // converted with default formatting, so 12.5 becomes "12.5" and gets 12
                        // spaces.
                        String totalKmPercorrido = "" + carroDTO.getKmPercorridos();
                        writeText("\nKm percorridos: " + spaces(32 - totalKmPercorrido.length() - 16) + totalKmPercorrido);

                        String totalValorKmPercorrido = String.format(locale, "%.2f", carroDTO.getValorKmPercorridos());
                        // "Valor km percorridos " shows 21 characters and "R$ " 3, hence 24:
                        // "31,25" gets 3 spaces for a 32-column line.
                        writeText("\nValor km percorridos " + spaces(32 - totalValorKmPercorrido.length() - 24) + "R$ " + totalValorKmPercorrido);
                    }

                    if ((AppSettings.horasTrabalhadasAtivo) && ((carroDTO.getHorasTrabalhadas() > 0) || (carroDTO.getValorHorasTrabalhadas() > 0))) {
                        writeText("\n================================");

                        String totalHorasTrabalhadas = "" + carroDTO.getHorasTrabalhadas();
                        // "Horas trabalhadas: " is 19 characters; 3 hours gives "3" and 12 spaces.
                        writeText("\nHoras trabalhadas: " + spaces(32 - totalHorasTrabalhadas.length() - 19) + totalHorasTrabalhadas);

                        String totalValorHorasTrabalhadas = String.format(locale, "%.2f", carroDTO.getValorHorasTrabalhadas());
                        // "Valor hs trabalhadas: " is 22 characters and "R$ " makes 25; "90,00"
                        // gets 2 spaces.
                        writeText("\nValor hs trabalhadas: " + spaces(32 - totalValorHorasTrabalhadas.length() - 25) + "R$ " + totalValorHorasTrabalhadas);
                    }

                    writeText("\n================================");

                    String totalValue = String.format(locale, "%.2f", carroDTO.getValorTotal());
                    int totalLength = 32;
                    // "Total " and "R$ " make 9; "350,00" gets 17 spaces.
                    int spaceCount = (totalLength - totalValue.length() - 9);
                    String spaces = spaces(spaceCount);

                    writeText("\nTotal " + spaces + "R$ " + totalValue);

                    if (carroDTO.getDesconto() > 0) {
                        String discount = String.format(locale, "%.2f", carroDTO.getDesconto());
                        int discountTotalLength = 32;
                        // "Desconto " and "R$ -" make 13; "15,00" gets 14 spaces.
                        int discountSpaceCount = (discountTotalLength - discount.length() - 13);
                        String discountSpaces = spaces(discountSpaceCount);

                        writeText("\nDesconto " + discountSpaces + "R$ -" + discount);

                        String finalValue = String.format(locale, "%.2f", carroDTO.getValorTotal() - carroDTO.getDesconto());
                        int finalTotalLength = 32;
                        // "Valor final " and "R$ " make 15; "335,00" gets 11 spaces.
                        int finalSpaceCount = (finalTotalLength - finalValue.length() - 15);
                        String finalSpaces = spaces(finalSpaceCount);

                        writeText("\nValor final " + finalSpaces + "R$ " + finalValue);
                    }
                }
            }

            // The signature line needs both the imprimirAssinatura setting and the caller's
            // includeSignatureLine flag.
            if ((AppSettings.imprimirAssinatura) && (includeSignatureLine)) {
                printLine("\n\n\n____________________________", 1, 1);
                writeText("Assinatura do cliente");
            }

            printNewLine();
            printNewLine();
            printLine(">>>> Volte sempre! <<<<\n", 1, 1);

            writeText("\n\n");

            // Reseta a impressora novamente
            resetPrinter();

            // Garante que todos os dados da impressora foram enviados
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a direct-sale receipt and reports the outcome: false when there is no socket or
     * stream, or when an IOException or NullPointerException interrupts printing, and true after
     * the final flush. A null product list prints the sale's stored products text in a short form;
     * a list prints an itemised table with right-aligned totals.
     */
    public static boolean printSaleReceipt(DirectSale venda, ArrayList<ProdutoImprimir> products) {
        try {
            Locale locale = new Locale("pt", "BR");

            // Obtém o OutputStream da conexão Bluetooth
            BluetoothSocket socket = FileExport.getSocket();

            // When FileExport has no socket or the socket has no stream, the method returns false
            // without writing anything.
            if ((socket == null) || (socket.getOutputStream() == null))
                return false;

            OutputStream tempOut = socket.getOutputStream();
            out = tempOut;

            // Reseta a impressora
            boolean reset = resetPrinter();

            if (!reset) {
                socket.close();
                FileExport.reconnect();
                socket = FileExport.getSocket(); // Obtém o novo socket
                out = socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(removeAccents(AppSettings.headerText), 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();
            printLine("- Comprovante de pagamento -", 1, 1);
            // An empty printLine sets size 1 and left alignment and emits only a line feed,
            // leaving a blank line before the date.
            printLine("", 1, 0);
            // Sale date and hour are printed as the sale stores them.
            writeText("Data/Hora: " + venda.getDataVenda() + " - " + venda.getHoraVenda());

            // The payment method must be non-null; equals on null throws NullPointerException and
            // the method returns false.
            if (venda.getFormaPagamento().equals("Dinheiro"))
                writeText("\nForma pgto:           Em especie");
            else {
                int missingBlanks = (21 - venda.getFormaPagamento().length());
                writeText("\nForma pgto:" + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(venda.getFormaPagamento()));
            }

            if ((venda.getNomeCliente() != null) && !venda.getNomeCliente().isEmpty()) {
                // "\nCliente: " shows 9 characters with its trailing space, so the padded line is
                // 33 wide for names under 24 characters.
                int missingBlanks = (24 - venda.getNomeCliente().length());
                writeText("\nCliente: " + spaces((missingBlanks < 0) ? 0 : missingBlanks) + removeAccents(venda.getNomeCliente()));
            }

            // With no product list, the short form prints the products text, the total and, when
            // there is a discount, the discount and the total minus it.
            if (products == null) {
                writeText("\n----------------------------");
                writeText("\nProdutos(s):  " + removeAccents(venda.getProdutos()) + ".");
                writeText("\n----------------------------");
                writeText("\nTotal:       R$ " + String.format(locale, "%.2f", venda.getValorTotal()));

                if (venda.getValorDesconto() > 0) {
                    writeText("\nDesconto:    R$ -" + String.format(locale, "%.2f", venda.getValorDesconto()));
                    writeText("\nValor final: R$ " + String.format(locale, "%.2f", venda.getValorTotal() - venda.getValorDesconto()));
                }
            } else {
                writeText("\n--------------------------------");
                writeText("\nProduto(s)             Valor(R$)");
                writeText("\n--------------------------------");

                for (ProdutoImprimir prod : products) {
                    if (prod.getNome().length() >= 22) {
                        String space;

                        if (prod.getTotal().length() == 5) {
                            space = "     ";
                        } else if (prod.getTotal().length() == 6) {
                            space = "    ";
                        } else if (prod.getTotal().length() == 7) {
                            space = "   ";
                        } else if (prod.getTotal().length() == 8) {
                            space = "  ";
                        } else {
                            space = " ";
                        }

                        printLine(removeAccents(prod.getNome().substring(0, 22)) + space + prod.getTotal(), 1, 0);
                    } else {
                        int totalLength = 32;
                        int spaceCount = (totalLength - prod.getNome().length() - prod.getTotal().length());
                        String spaces = spaces(spaceCount);

                        printLine(removeAccents(prod.getNome()) + spaces + prod.getTotal(), 1, 0);
                    }

                    printLine("Quantidade: " + prod.getQuantidade() + "  Unidade: RS " + prod.getValor(), 0, 0);
                }

                printLine("--------------------------------", 1, 0);

                // The itemised total uses the sale's getValorTotal, not a sum of the rows; "Total
                // " and "R$ " make 9, so "89,90" gets 18 spaces.
                String totalProdutos = String.format(locale, "%.2f", venda.getValorTotal());
                int totalLength = 32;
                int spaceCount = (totalLength - totalProdutos.length() - 9);
                String spaces = spaces(spaceCount);

                writeText("Total " + spaces + "R$ " + totalProdutos);

                if (venda.getValorDesconto() > 0) {
                    String discount = String.format(locale, "%.2f", venda.getValorDesconto());
                    int discountTotalLength = 32;
                    int discountSpaceCount = (discountTotalLength - discount.length() - 13);
                    String discountSpaces = spaces(discountSpaceCount);

                    writeText("\nDesconto " + discountSpaces + "R$ -" + discount);

                    // The final value is total minus discount, formatted with a comma decimal.
                    String finalValue = String.format(locale, "%.2f", venda.getValorTotal() - venda.getValorDesconto());
                    int finalTotalLength = 32;
                    int finalSpaceCount = (finalTotalLength - finalValue.length() - 15);
                    String finalSpaces = spaces(finalSpaceCount);

                    writeText("\nValor final " + finalSpaces + "R$ " + finalValue);
                }
            }

            printNewLine();
            printNewLine();

            printLine(">>>> Volte sempre! <<<<\n", 1, 1);

            writeText("\n\n");

            // Reseta a impressora novamente
            resetPrinter();

            // Garante que todos os dados da impressora foram enviados
            out.flush();

            // true means the method reached its end; failures inside the write helpers are logged
            // there and do not change this result.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints the standard header followed by caller-supplied text, then flushes. It opens the
     * connection through FileExport.socket directly, like printPaymentReceipt, and sends no
     * closing reset after the text.
     */
    public static void printText(String text) {
        try {
            // Obtém o OutputStream da conexão Bluetooth
            OutputStream tempOut = FileExport.socket.getOutputStream();

            BluetoothSocket tempSocket = FileExport.socket;

            out = tempOut;

            // Reseta a impressora
            boolean reset = resetPrinter();

            if (!reset) {
                tempSocket.close();
                FileExport.reconnect();
                out = FileExport.socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(removeAccents(AppSettings.headerText), 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();

            // The text is sent raw, without accent removal or a trailing line feed, so the caller
            // supplies its own line breaks and characters.
            writeText(text);

            // Garante que todos os dados da impressora foram enviados
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a scheduled-review slip with the same structure and column rules as printBudget,
     * taking customer, vehicle, services and products from a ScheduledService and ending with the
     * date it was scheduled on and a closing line. It also returns at once when printerEnabled is
     * off, and stops after a notice when a service has neither a value nor a price marker.
     */
    public static void printScheduledReview(ScheduledService agendamento, ArrayList<ServiceItem> servicos, ArrayList<ProdutoImprimir> produtos, Activity activity) {
        if (!AppSettings.printerEnabled)
            return;

        try {
            Locale locale = new Locale("pt", "BR");

            // Tenta reconectar antes de obter o socket
            if (!FileExport.isConnected()) {
                FileExport.reconnect();
            }

            BluetoothSocket socket = FileExport.getSocket();

            out = socket.getOutputStream();

            boolean reset = resetPrinter();

            if (!reset) {
                socket.close();
                FileExport.reconnect();
                socket = FileExport.getSocket(); // Obtém o novo socket
                out = socket.getOutputStream();
            }

            if (AppSettings.logoMode != null) {
                // Exibe o logotipo se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir logotipo")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo"))) {
                    printBitmap(AppSettings.logo);
                }

                // Exibe o nome do estabelecimento se o modo estiver configurado para isso
                if ((AppSettings.logoMode.equals("Imprimir nome")) || (AppSettings.logoMode.equals("Imprimir nome e logotipo")))
                    printLine(">> " + removeAccents(AppSettings.establishmentName) + " <<", 3, 1);
            }

            if ((AppSettings.showHeaderText) && (AppSettings.headerText != null))
                printLine(AppSettings.headerText, 1, 1);

            if ((AppSettings.showCustomField) && (AppSettings.customFieldName != null) && (AppSettings.customFieldValue != null))
                printLine(AppSettings.customFieldName + ": " + AppSettings.customFieldValue, 1, 1);

            if ((AppSettings.showCnpj) && (AppSettings.cnpj != null))
                printLine("CNPJ: " + AppSettings.cnpj, 1, 1);

            resetPrinter();
            printNewLine();

            // Two large centered headings: the title and then the scheduled date as stored.
            printLine("-- Revisao programada -- ", 3, 1);
            printLine("-- " + agendamento.getDataAgendada() + " --", 3, 1);

            printNewLine();
            printLine("Nome: " + removeAccents(agendamento.getNomeCliente()), 1, 0);
            printLine("Placa: " + agendamento.getPlaca(), 1, 0);

            if ((AppSettings.showModel) && (agendamento.getModelo() != null) && !agendamento.getModelo().isEmpty()) {
                writeText("Modelo: " + removeAccents(agendamento.getModelo()));
            }

            if ((agendamento.getQuilometragem() != null) && !agendamento.getQuilometragem().isEmpty())
                writeText("\nQuilometragem: " + agendamento.getQuilometragem());

            if ((agendamento.getDefeito() != null) && !agendamento.getDefeito().isEmpty())
                writeText("\nDefeito: " + removeAccents(agendamento.getDefeito()));

            if ((agendamento.getObservacoes() != null) && (!agendamento.getObservacoes().isEmpty()))
                writeText("\nObservacoes: " + removeAccents(agendamento.getObservacoes()));

            writeText("\n--------------------------------");
            writeText("\nServico(s)             Valor(R$)");

            for (ServiceItem servico : servicos) {
                // Same marker parsing as in printBudget; the caller's ServiceItem is updated in
                // place, and a marker that does not parse throws an uncaught
                // NumberFormatException.
                if ((servico.getValor() == null) && (servico.getNome().contains("<<"))) {
                    // Servico avulso: o valor vem no nome entre << e >>
                    String price = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                    servico.setValor(String.format(locale, "%.2f", Double.parseDouble(price.substring(0, price.indexOf(">>")))));
                    servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                } else if ((servico.getValor() == null) && (!servico.getNome().contains("<<"))){
                    // The notice names a scheduled review; as in printBudget, the method returns
                    // before the totals, the closing reset and the flush.
                    Toast.makeText(activity, "O serviço " + servico.getNome() + ", presente nesta revisão programada, não está cadastrado.", Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, "Cadastre esse serviço entre os serviços oferecidos no estabelecimento.", Toast.LENGTH_LONG).show();

                    writeText("\n\nO servico " + removeAccents(servico.getNome()) + ", presente nesta revisao programada, nao esta cadastrado.");
                    writeText("\nCadastre esse servico entre os  servicos oferecidos no estabelecimento.\n\n\n\n");
                    return;
                }

                if (servico.getNome().length() >= 22) {
                    writeText("\n" + removeAccents(servico.getNome().substring(0, 22)));

                    if (servico.getValor().length() == 5) {
                        writeText("     " + servico.getValor());
                    } else if (servico.getValor().length() == 6) {
                        writeText("    " + servico.getValor());
                    } else if (servico.getValor().length() == 7) {
                        writeText("   " + servico.getValor());
                    } else if (servico.getValor().length() == 8) {
                        writeText("  " + servico.getValor());
                    } else {
                        writeText(" " + servico.getValor());
                    }
                } else {
                    int totalLength = 32;
                    int spaceCount = (totalLength - servico.getNome().length() - servico.getValor().length());
                    String spaces = spaces(spaceCount);

                    writeText("\n" + removeAccents(servico.getNome()) + spaces + servico.getValor());
                }
            }

            writeText("\n--------------------------------");

            String totalServicos = String.format(locale, "%.2f", agendamento.getValorEmServicos());
            int totalLength = 32;
            // The same 21 as in printBudget: "Total em servicos " is 18 characters and "R$ " 3.
            int spaceCount = (totalLength - totalServicos.length() - 21);
            String spaces = spaces(spaceCount);

            writeText("\nTotal em servicos " + spaces + "R$ " + totalServicos);

            if ((produtos != null) && !produtos.isEmpty()) {
                writeText("\n================================");
                writeText("\nProduto(s)             Valor(R$)");

                for (ProdutoImprimir produto : produtos) {
                    if (produto.getNome().length() >= 22) {
                        String space;

                        if (produto.getTotal().length() == 5) {
                            space = "     ";
                        } else if (produto.getTotal().length() == 6) {
                            space = "    ";
                        } else if (produto.getTotal().length() == 7) {
                            space = "   ";
                        } else if (produto.getTotal().length() == 8) {
                            space = "  ";
                        } else {
                            space = " ";
                        }

                        printLine(removeAccents(produto.getNome().substring(0, 22)) + space + produto.getTotal(), 1, 0);
                    } else {
                        int totalLength2 = 32;
                        int spaceCount2 = (totalLength2 - produto.getNome().length() - produto.getTotal().length());
                        String spaces2 = spaces(spaceCount2);

                        printLine(removeAccents(produto.getNome()) + spaces2 + produto.getTotal(), 1, 0);
                    }

                    printLine("Quantidade: " + produto.getQuantidade() + "  Unidade: RS " + produto.getValor(), 0, 0);
                }

                printLine("--------------------------------", 1, 0);

                String totalProdutos = String.format(locale, "%.2f", agendamento.getValorEmProdutos());
                int totalLength1 = 32;
                int spaceCount1 = (totalLength1 - totalProdutos.length() - 21);
                String spaces1 = spaces(spaceCount1);

                writeText("Total em produtos " + spaces1 + "R$ " + totalProdutos);
                writeText("\n================================");

                printNewLine();

                // Totalizar revisao
                double totalOrcamento = agendamento.getValorEmServicos() + agendamento.getValorEmProdutos();
                String valorTotal = String.format(locale, "%.2f", totalOrcamento);
                int totalLength1x = 32;
                int spaceCount1x = totalLength1x - valorTotal.length() - 9;
                String spaces1x = spaces(spaceCount1x);

                // Unlike printBudget, this total has no leading "\n" and follows the feed
                // directly; the 9 still covers "Total " and "R$ ".
                writeText("Total " + spaces1x + "R$ " + valorTotal);
            }

            printNewLine();

            // The leading "\n" plus printLine's own feed gives a blank line before the scheduling
            // date, which prints as stored.
            printLine("\n- Revisao programada em - ", 1, 1);
            printLine("- " + agendamento.getDataDoAgendamento() + " -", 1, 1);

            printNewLine();
            printLine(">>> Aguardamos por voce! <<<\n", 1, 1);

            writeText("\n\n");

            resetPrinter();

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Print image
     *
     * @param bitmap image to be printed
     */
    public static void printBitmap(Bitmap bitmap) {
        // The bitmap is encoded by BitmapEncoder, written after a center command and followed by a
        // feed. Center alignment stays set afterwards, so text sent with writeText right after a
        // bitmap is also centered, while printLine sets its own alignment. A null bitmap is only
        // logged. Any exception from encoding or writing is caught and logged, so a failed logo or
        // QR code does not stop the receipt.
        try {
            if (bitmap != null) {
                byte[] data = BitmapEncoder.encode(bitmap);

                out.write(PrinterCommands.ALIGN_CENTER);
                try {
                    out.write(data);
                    printNewLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Writes one line: a size command chosen by `size` (0 to 3), an alignment command chosen by
     * `align` (0 left, 1 center, 2 right), the text bytes and a line feed. Values outside those
     * ranges send no command, so the previous size or alignment stays in effect. String.getBytes()
     * uses the platform default charset, UTF-8 on Android, so accented characters left in `msg`
     * become several bytes; most callers strip accents first. A null `msg` throws
     * NullPointerException, which is not caught here.
     */
    public static void printLine(String msg, int size, int align) {
        // Set font size
        byte[] cMediaFont = {0x1B, 0x21, 0x08};
        byte[] cFonteGrande = {0x1B, 0x21, 0x20};
        byte[] cFonteNormalExpandida = {0x1B, 0x21, 0x10};
        byte[] cFonteNormalBold = {0x1B, 0x21, 0x03};

        try {
            switch (size) {
                case 0:
                    out.write(cFonteNormalBold);
                    break;
                case 1:
                    out.write(cMediaFont);
                    break;
                case 2:
                    out.write(cFonteGrande);
                    break;
                case 3:
                    out.write(cFonteNormalExpandida);
                    break;
            }

            switch (align) {
                case 0:
                    out.write(PrinterCommands.ALIGN_LEFT);
                    break;
                case 1:
                    out.write(PrinterCommands.ALIGN_CENTER);
                    break;
                case 2:
                    out.write(PrinterCommands.ALIGN_RIGHT);
                    break;
            }

            out.write(msg.getBytes());
            // Byte 10 is the line feed that ends the line after the text.
            out.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feed one line
     *
     */
    public static void printNewLine() {
        // FEED_LINE is written as defined; an IOException is logged and ignored, so the caller
        // goes on with the next step.
        try {
            out.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Print text
     *
     */
    public static void writeText(String msg) {
        // Writes the text with no size, alignment or line-feed command, so the style left by the
        // previous command still applies and any line breaks must be inside `msg`.
        try {
            out.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends center alignment, BitmapEncoder.TEXT_ENCODING_COMMAND and a feed before the ads
     * section. UnsupportedEncodingException is a subclass of IOException, so it has to be caught
     * first for the code to compile; both handlers only log.
     */
    public static void printEncodedText() {
        try {
            out.write(PrinterCommands.ALIGN_CENTER);
            out.write(BitmapEncoder.TEXT_ENCODING_COMMAND);
            printNewLine();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove all accents from a text
     *
     */
    public static String removeAccents(String text) {
        // Decomposes the text into base letters plus combining marks (NFD) and deletes the marks,
        // so "Serviço" becomes "Servico" and "Revisão" becomes "Revisao". Characters without a
        // decomposition are left unchanged. A null text throws NullPointerException, which the
        // receipt builders catch.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Reset printer
     */
    public static boolean resetPrinter() {
        // Sends INIT, left alignment and the default font in that order; the first IOException
        // stops the sequence and gives false, which the builders take as a sign to reconnect. A
        // null `out` throws NullPointerException instead, which is not caught here.
        try {
            out.write(PrinterCommands.INIT);
            out.write(PrinterCommands.ALIGN_LEFT);
            out.write(PrinterCommands.DEFAULT_FONT);

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a run of exactly `quantity` spaces for 1 to 25; any other value, including 0 and
     * negatives, falls to the default and returns 26 spaces. For example, spaces(5) gives five
     * spaces and spaces(30) gives 26.
     */
    public static String spaces(int quantity) {
        switch (quantity) {
            case 1:
                return " ";
            case 2:
                return "  ";
            case 3:
                return "   ";
            case 4:
                return "    ";
            case 5:
                return "     ";
            case 6:
                return "      ";
            case 7:
                return "       ";
            case 8:
                return "        ";
            case 9:
                return "         ";
            case 10:
                return "          ";
            case 11:
                return "           ";
            case 12:
                return "            ";
            case 13:
                return "             ";
            case 14:
                return "              ";
            case 15:
                return "               ";
            case 16:
                return "                ";
            case 17:
                return "                 ";
            case 18:
                return "                  ";
            case 19:
                return "                   ";
            case 20:
                return "                    ";
            case 21:
                return "                     ";
            case 22:
                return "                      ";
            case 23:
                return "                       ";
            case 24:
                return "                        ";
            case 25:
                return "                         ";
            default:
                return "                          ";
        }
    }
}
