package com.mellatra.minhaoficinadigital.activity;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import app.config.AppState;
import app.config.DatabasePaths;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.model.Budget;
import app.model.CarRecord;
import app.model.Product;
import app.model.ScheduledService;
import app.settings.AppSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.mellatra.minhaoficinadigital.R;

import e.f_2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import z5.a_2;
import z5.b_2;
import z5.e_2;
import z5.o_2;

public class CadastroActivity extends f_2 {

    public ScheduledService ordemAtual;
    public Budget orcamentoAtual;

    // ||------------------------------- VIEWS --------------------------------------------------||
    public ImageButton dataButton, horarioButton;
    public AutoCompleteTextView placaInput, modeloInput;
    public TextView dataAgendamentoText, valorServicosText, horaAgendamentoText, previsaoText;
    public TextInputLayout nomeLayout, celularLayout, cpfLayout;
    public DatePickerDialog.OnDateSetListener dateListener;
    public TimePickerDialog.OnTimeSetListener timeListener;

    public Spinner corSpinner = null;
    public ArrayAdapter<CharSequence> spinnerAdapter;
    public RadioButton motoRadio, pequenoRadio, intermediarioRadio, grandeRadio, pickupRadio;
    public double valorServicos, valorPequeno, valorIntermediario, valorGrande, valorMoto, valorPickup;
    public double valorPequenoDesconto, valorIntermediarioDesconto, valorGrandeDesconto, valorMotoDesconto, valorPickupDesconto;
    public double custoServicos, custoPequeno, custoIntermediario, custoGrande, custoMoto, custoPickup;

    public boolean active;

    public String nomeCliente, celularCliente,agendamentoDate, agendamentoTime, tamanho = "Pequeno";

    public boolean agendarCliente;

    public boolean emPromocao;


    public ArrayList itemList;
    public ArrayList<ProdutoImprimir> productItems;
    public ArrayList<ServiceItem> serviceItems;

    public CarroDTO carroDto;
    public CarroDTO carroAgendar;

    public e_2 agendaRef;
    public o_2 produtosListener;


    public LinearLayout containerLayout;
    public ImageView imageIconG, imageIconH, photoView1, fotoUmView, fotoDoisView;
    public ImageView fotoAvaria4View, fotoAvaria6View, fotoExtraView;
    public CarRecord carroDto2;
    public CarRecord clienteDto;

    public Locale locale;

    /**
     * Picks the price and cost of the checked vehicle size. With no other size checked, including
     * none at all, the final else falls through to pickup. Only the price gets the discount; the
     * cost stays the same.
     */
    public final void updatePrice() {

        // Com a promoção ativa, o desconto vale quando o próximo acesso atinge o mínimo exigido
        if (emPromocao && PromotionConfig.enabled && carroDto2 != null) {

            if (motoRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorMoto - valorMotoDesconto;
                    custoServicos = custoMoto;
                } else {
                    valorServicos = valorMoto;
                    custoServicos = custoMoto;
                }
            }else if (pequenoRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorPequeno - valorPequenoDesconto;
                    custoServicos = custoPequeno;

                } else {
                    valorServicos = valorPequeno;
                    custoServicos = custoPequeno;
                }
            }else if (intermediarioRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorIntermediario - valorIntermediarioDesconto;
                    custoServicos = custoIntermediario;
                } else {
                    valorServicos = valorIntermediario;
                    custoServicos = custoIntermediario;
                }
            }else if (grandeRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorGrande - valorGrandeDesconto;
                    custoServicos = custoGrande;
                } else {
                    valorServicos = valorGrande;
                    custoServicos = custoGrande;
                }
            }else{
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorPickup - valorPickupDesconto;
                    custoServicos = custoPickup;
                } else {
                    valorServicos = valorPickup;
                    custoServicos = custoPickup;
                }
            }


        } else {


            if (motoRadio.isChecked()) {
                valorServicos = valorMoto;
                custoServicos = custoMoto;
            } else if (pequenoRadio.isChecked()) {
                valorServicos = valorPequeno;
                custoServicos = custoPequeno;
            } else if (intermediarioRadio.isChecked()) {
                valorServicos = valorIntermediario;
                custoServicos = custoIntermediario;
            } else if (grandeRadio.isChecked()) {
                valorServicos = valorGrande;
                custoServicos = custoGrande;
            } else {
                valorServicos = valorPickup;
                custoServicos = custoPickup;
            }

        }
        // Formatted with the default locale, unlike product values, which use the locale field.
        valorServicosText.setText(String.format("%.2f",valorServicos));


    }

    /**
     * Inflates the scheduling block into the form, wires its date and time pickers and, when
     * carroAgendar is set, fills the vehicle and customer fields from it.
     */
    public final void setupAgendamento() {

        getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_agendar_cliente, null);
        // Index childCount - 1 puts the block before the container's last child. The lookups below
        // run after this, so they find views that are now in the activity's hierarchy.
        containerLayout.addView(view, containerLayout.getChildCount() - 1);

        dataButton = findViewById(R.id.ib_definir_data);
        horarioButton = findViewById(R.id.ib_definir_horario);

        dataAgendamentoText = findViewById(R.id.tv_data_agendamento);
        horaAgendamentoText = findViewById(R.id.tv_hora_agendamento);
        TextView previsao = findViewById(R.id.tv_descricao_agenda_previsao);

        // The same date and time fields mean an appointment when agendarCliente is true and a
        // delivery estimate otherwise.
        if (agendarCliente) {
            previsao.setText("Data/Hora agendada");
        } else {
            previsao.setText("Previsão de entrega");
        }


        // The dialog always opens on today's date, not on a date picked earlier.
        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int ano = calendar.get(Calendar.YEAR);
                int mes = calendar.get(Calendar.MONTH);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);


                // dateListener is read when the button is clicked. It is assigned further down in
                // this method, before any click can happen, so the dialog gets the listener.
                DatePickerDialog dialog = new DatePickerDialog(CadastroActivity.this, dateListener, ano, mes, dia);
                dialog.setTitle("Selecione a data");
                dialog.show();
            }
        });

        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String day = DateUtils.formatDay(dayOfMonth);
                String mMonth = DateUtils.formatMonth(month);
                String data = day + "/" + mMonth + "/" + year;
                // Stored with the year first and no separators. Only the text shown to the user
                // uses day/month/year.
                agendamentoDate = year + mMonth + day;
                dataAgendamentoText.setText(data);
            }
        };

        // Tapping the date text does the same as the date button.
        dataAgendamentoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int ano = calendar.get(Calendar.YEAR);
                int mes = calendar.get(Calendar.MONTH);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog dialog = new DatePickerDialog(CadastroActivity.this, dateListener, ano, mes, dia);
                dialog.setTitle("Selecione a data");
                dialog.show();
            }
        });

        horarioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                int hora = calendar.get(Calendar.HOUR_OF_DAY);
                int minutos = calendar.get(Calendar.MINUTE);

                // The last argument makes it a 24-hour picker.
                TimePickerDialog dialog = new TimePickerDialog(CadastroActivity.this, timeListener, hora, minutos, true);
                dialog.setTitle("Selecione a hora");
                dialog.show();
            }
        });

        // Tapping the time text does the same as the time button.
        horaAgendamentoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                int hora = calendar.get(Calendar.HOUR_OF_DAY);
                int minutos = calendar.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(CadastroActivity.this, timeListener, hora, minutos, true);
                dialog.setTitle("Selecione a hora");
                dialog.show();


            }
        });

        timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String hourOfDay = "" + hour;
                String mMinute = "" + minute;



                // Pads to two digits. Hour 9 and minute 5 give "090500" for agendamentoTime and
                // "09:05:00" for display. Seconds are always zero.
                if (hourOfDay.length() == 1) {
                    hourOfDay = "0" + hourOfDay;
                }

                if (mMinute.length() == 1) {
                    mMinute = "0" + mMinute;
                }
                agendamentoTime = hourOfDay + mMinute + "00";
                String hora = hourOfDay + ":" + mMinute + ":00";
                horaAgendamentoText.setText(hora);
            }
        };


        if (carroAgendar != null) {
            placaInput.setText(carroAgendar.getPlaca());
            // Size strings must match exactly. Any other value leaves the radio buttons as they
            // were, while tamanho still takes the new value.
            tamanho = carroAgendar.getTamanho();

            if (tamanho.equals("Moto")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(true);
            } else if (tamanho.equals("Pequeno")) {
                pequenoRadio.setChecked(true);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Intermediario")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(true);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Grande")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(true);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Pickup")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(true);
                motoRadio.setChecked(false);
            }

            if (AppSettings.modelAndColorEnabled) {
                modeloInput.setText(carroAgendar.getModelo());
                // A missing color is written back to carroAgendar as "Sem cor" before the spinner
                // lookup.
                if (carroAgendar.getCor() == null) {
                    carroAgendar.setCor("Sem cor");
                }
                corSpinner.setSelection(findCorIndex(carroAgendar.getCor()));
            }

            // Name and phone are copied only when the phone is non-empty. Otherwise the fields
            // keep what they had.
            if (!carroAgendar.getCelularCliente().isEmpty()) {
                nomeCliente = carroAgendar.getNomeCliente();
                celularCliente = carroAgendar.getCelularCliente();
                nomeLayout.getEditText().setText(carroAgendar.getNomeCliente());
                celularLayout.getEditText().setText(carroAgendar.getCelularCliente());
            }

        }


    }

    /**
     * Fills the form from carroDto2 when it is set, then always moves focus to the name field.
     */
    public final void fillCustomerFields() {

        if (carroDto2 != null) {
            nomeLayout.getEditText().setText(carroDto2.getNomeCliente());
            celularLayout.getEditText().setText(carroDto2.getCelularCliente());
            cpfLayout.getEditText().setText(carroDto2.getCpfCnpj());
            if (AppState.userType.equals("funcionario")) {
                // The CPF/CNPJ text is still set. INVISIBLE hides it but keeps its space in the
                // layout.
                cpfLayout.setVisibility(View.INVISIBLE);
            }

            if (AppSettings.modelAndColorEnabled) {
                modeloInput.setText(carroDto2.getModelo());
                if (carroDto2.getCor() == null) {
                    carroDto2.setCor("Sem cor");
                }
                corSpinner.setSelection(findCorIndex(carroDto2.getCor()));
            }

            // A null size is saved into carroDto2 as "Pequeno", so the radio selection and later
            // reads agree.
            if (carroDto2.getTamanho() == null) {
                carroDto2.setTamanho("Pequeno");
            }
            selectTamanho(carroDto2.getTamanho());

            // Runs after selectTamanho so the price follows the radio that was just checked.
            updatePrice();
        }

        nomeLayout.requestFocus();
    }

    /**
     * Parses the products saved for the customer, then replaces their unit price and total with
     * the current price of the product with the same name.
     */
    public final void loadSelectedProducts() {

        // clienteDto must be set before this call.
        productItems = parseServicos(clienteDto.getProdutosSelecionados());

        // Sem produtos em memória, os preços atuais vêm do banco
        if (AppState.products.isEmpty()) {
            agendaRef = AppSettings.getDatabase().o(DatabasePaths.companyId).o("produtos");
            produtosListener = new o_2() {
                @Override
                public void c(a_2 snapshot) {

                    // Each child is turned into a Product and compared by name with every item. An
                    // item with no matching name keeps its saved values.
                    for (a_2 child : snapshot.a()) {

                        Product product = child.c(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                // Quantity must be an integer string, or parseInt throws. Price
                                // 12.5 with quantity "3" gives a total of 37.50, with the decimal
                                // separator taken from locale.
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }

                }

                @Override
                public void e(b_2 error) {

                }
            };

            agendaRef.b(produtosListener);
        } else {
            // Uses the products already in memory, so no database read is made.
            for (Product product : AppState.products) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }
        }


    }

    /**
     * Refreshes product prices, then prints and sends orcamentoAtual and closes the screen.
     * orcamentoAtual and serviceItems must be set before the call. The budget argument only
     * supplies the product list.
     */
    public final void loadQuote(Budget budget) {

        productItems = parseServicos(budget.getProdutos());

        if (AppState.products.isEmpty()) {
            agendaRef = AppSettings.getDatabase().o(DatabasePaths.companyId).o("produtos");
            produtosListener = new o_2() {
                @Override
                public void c(a_2 snapshot) {

                    for (a_2 child : snapshot.a()) {

                        Product product = child.c(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }
                    // Printing, sending and finish run here, after the price loop, so they use
                    // refreshed prices. They run only when this method is called, and nothing here
                    // calls it on error.
                    ReceiptPrinter.printBudget(orcamentoAtual, serviceItems, productItems, CadastroActivity.this);
                    sendBudget(orcamentoAtual, serviceItems, productItems);
                    finish();

                }

                // On error nothing is printed or sent, and the screen stays open.
                @Override
                public void e(b_2 error) {

                }
            };

            agendaRef.b(produtosListener);
        } else {

            for (Product product : AppState.products) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }

            // Same order as the database branch: prices first, then print, send and finish.
            ReceiptPrinter.printBudget(orcamentoAtual, serviceItems, productItems, CadastroActivity.this);
            sendBudget(orcamentoAtual, serviceItems, productItems);
            finish();
        }

    }

    /**
     * Same flow as loadQuote, but it prints and sends a revision reminder for ordemAtual, which
     * must be set before the call along with serviceItems.
     */
    public final void loadOrder(ScheduledService ordem) {

        productItems = parseServicos(ordem.getProdutos());

        if (AppState.products.isEmpty()) {
            agendaRef = AppSettings.getDatabase().o(DatabasePaths.companyId).o("produtos");
            produtosListener = new o_2() {
                @Override
                public void c(a_2 snapshot) {

                    for (a_2 child : snapshot.a()) {

                        Product product = child.c(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }
                    // Runs after the price loop so the printed and sent reminder carry current
                    // prices.
                    ReceiptPrinter.printScheduledReview(ordemAtual, serviceItems, productItems, CadastroActivity.this);
                    sendRevisionReminder(ordemAtual, serviceItems, productItems);
                    finish();

                }

                // On error no reminder is printed or sent, and the screen stays open.
                @Override
                public void e(b_2 error) {

                }
            };

            agendaRef.b(produtosListener);
        } else {

            for (Product product : AppState.products) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }

            ReceiptPrinter.printScheduledReview(ordemAtual, serviceItems, productItems, CadastroActivity.this);
            sendRevisionReminder(ordemAtual, serviceItems, productItems);
            finish();
        }

    }

}
