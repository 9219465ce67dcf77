package com.mellatra.minhaoficinadigital.activity;

import app.format.b6_2;
import app.format.d2_2;
import app.format.h5_2;
import app.format.i5_2;
import app.format.j4_2;
import app.format.s5_2;
import app.format.v5_2;
import app.format.x5_2;
import app.format.y5_2;
import app.format.z5_2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import app.config.AppState;
import app.config.ColorItem;
import app.model.CarRecord;
import app.settings.AppSettings;
import e.f_2;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import k4.f0_2;
import k4.j_2;
import z5.e_2;
import z5.o_2;

public class CadastroActivity extends f_2 {

    /**
     * Returns false when there is no active network as well as when the active one is not
     * connected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Builds a new CarRecord on every call and replaces the previous carroDto2; the order number
     * becomes its id.
     */
    public final void fillCarroDto(CarroDTO carroDtoCopy) {

        carroDto2 = new CarRecord();
        carroDto2.setId(carroDtoCopy.getNumero());
        carroDto2.setPlaca(carroDtoCopy.getPlaca());
        carroDto2.setTamanho(carroDtoCopy.getTamanho());
        carroDto2.setNomeCliente(carroDtoCopy.getNomeCliente());
        carroDto2.setCelularCliente(carroDtoCopy.getCelularCliente());
        carroDto2.setServicos(carroDtoCopy.getServicos());
        carroDto2.setValorEmServicos(carroDtoCopy.getValorEmServicos());
        carroDto2.setCustoEmServicos(carroDtoCopy.getCustoEmServicos());
        carroDto2.setProdutosSelecionados(carroDtoCopy.getProdutosSelecionados());
        carroDto2.setValorEmProdutos(carroDtoCopy.getValorEmProdutos());
        carroDto2.setCustoEmProdutos(carroDtoCopy.getCustoEmProdutos());
        carroDto2.setModelo(carroDtoCopy.getModelo());
        carroDto2.setCor(carroDtoCopy.getCor());
        carroDto2.setObservacoes(carroDtoCopy.getObservacoes());
        carroDto2.setAnoFabricacaoModelo(carroDtoCopy.getAnoFabricacaoModelo());
        carroDto2.setQuilometragem(carroDtoCopy.getQuilometragem());
        carroDto2.setDefeito(carroDtoCopy.getDefeito());
        carroDto2.setLaudoTecnico(carroDtoCopy.getLaudoTecnico());
        carroDto2.setGarantia(carroDtoCopy.getGarantia());
        carroDto2.setValorKmPercorridos(carroDtoCopy.getValorKmPercorridos());
        carroDto2.setKmPercorridos(carroDtoCopy.getKmPercorridos());
        carroDto2.setValorHorasTrabalhadas(carroDtoCopy.getValorHorasTrabalhadas());
        carroDto2.setHorasTrabalhadas(carroDtoCopy.getHorasTrabalhadas());
        carroDto2.setEmail(carroDtoCopy.getEmail());
        carroDto2.setEndereco(carroDtoCopy.getEndereco());
        carroDto2.setPontoReferencia(carroDtoCopy.getPontoReferencia());
        carroDto2.setStatus(carroDtoCopy.getStatus());


    }

    public boolean active;
    public boolean emPromocao;
    public boolean hasCloudRecognizer;

    // Reads the plate from the photo with text recognition when it was not typed in full
    public final void runTextRecognition() {

        // Recognition runs only when fewer than 7 characters of the plate were typed and a photo
        // exists, so a plate typed in full is never overwritten by a reading.
        if (placaInput.getText().toString().length() < 7 && this.bitmapFoto != null) {
            // rotateBitmapByExif assigns a new bitmapFoto and leaves its argument untouched, so
            // the photo must be read from the field after this call, as the next line does.
            if (!deviceModel.contains("moto"))
                this.rotateBitmapByExif(this.bitmapFoto);

            Bitmap foto = this.bitmapFoto;
            l7.a_2 image = new l7.a_2(foto);

            int codigoIdioma = h7.a_2.b;

            h5_2 mlKitContext = r5.f_2.e().c(h7.a_2.class).a;
            HashMap reconhecedoresCache = m7.c_2.g;

            // One recognizer instance is cached per persistence key
            m7.c_2 recognizer;
            // Locking on the class keeps two callers from creating two recognizers for the same
            // key.
            synchronized (m7.c_2.class) {
                i3.o_2.i(mlKitContext, "MlKitContext must not be null");
                i3.o_2.i(mlKitContext.b(), "Persistence key must not be null");
                b6_2 chave = b6_2.a(mlKitContext);
                HashMap cache = m7.c_2.g;
                recognizer = (m7.c_2) cache.get(chave);
                if (recognizer == null) {
                    recognizer = new m7.c_2(chave, null);
                    cache.put(chave, recognizer);
                }
            }

            // The default of 1 is kept when the image rotation is 1, because the chain below
            // assigns only 0, 2 and 3.
            int rotacao = 1;
            int girado = 0;
            // At least one recognizer must exist; when both exist the on-device one is used and
            // the cloud one is ignored.
            i3.o_2.b(recognizer.e != null || recognizer.f != null, "Either on-device or cloud text recognizer should be enabled.");
            v5_2 reconhecedorLocal = recognizer.e;
            k4.h tarefa;
            if (reconhecedorLocal != null) {
                l4.b_2 frame;
                // The frame is built once per image and cached in image.d, so later calls reuse
                // it; the lock keeps two threads from building it at the same time.
                synchronized (image) {
                    if (image.d == null) {
                        l4.b_2.a_2 frameBuilder = new l4.b_2.a_2();
                        if (image.b != null) {
                            // After the block below converts the data, the format is always 17, so
                            // the frame is tagged 17.
                            int formato = 842094169;
                            if (image.c.d != 17) {
                                if (image.c.d != 842094169) {
                                    throw new IllegalStateException("Must be one of: IMAGE_FORMAT_NV21, IMAGE_FORMAT_YV12");
                                }
                                // YV12 data is converted to NV21
                                ByteBuffer dadosYv12 = image.b;
                                ((Buffer) dadosYv12).rewind();
                                int limit = dadosYv12.limit();
                                byte[] bytes = new byte[limit];
                                dadosYv12.get(bytes, 0, limit);
                                image.b = ByteBuffer.wrap(x5_2.c(bytes));
                                int largura = image.c.a;
                                i3.o_2.b(largura > 0, "Image buffer width should be positive.");
                                int altura = image.c.b;
                                i3.o_2.b(altura > 0, "Image buffer height should be positive.");
                                int rotacaoImagem = image.c.c;
                                i3.o_2.a(rotacaoImagem == 0 || rotacaoImagem == 1 || rotacaoImagem == 2 || rotacaoImagem == 3);
                                image.c = new l7.b_2(largura, altura, rotacaoImagem, 17);
                            }
                            ByteBuffer dados = image.b;
                            int largura = image.c.a;
                            int altura = image.c.b;
                            int formatoImagem = image.c.d;
                            if (formatoImagem != 17) {
                                if (formatoImagem != 842094169) {
                                    formato = 0;
                                }
                            } else {
                                formato = 17;
                            }
                            frameBuilder.a(dados, largura, altura, formato);
                            int rotacaoImagem = image.c.c;
                            if (rotacaoImagem != 0) {
                                if (rotacaoImagem != 1) {
                                    if (rotacaoImagem != 2) {
                                        if (rotacaoImagem != 3) {
                                            throw new IllegalArgumentException("Invalid rotation: " + rotacaoImagem);
                                        }
                                        rotacao = 3;
                                    } else {
                                        rotacao = 2;
                                    }
                                }
                            } else {
                                rotacao = 0;
                            }
                            frameBuilder.a.a.d = rotacao;
                        } else {
                            // Without a raw buffer the frame is built from the bitmap, with no
                            // rotation set and its size taken from the bitmap.
                            Bitmap bitmap = image.c();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            l4.b_2 frameBitmap = frameBuilder.a;
                            frameBitmap.c = bitmap;
                            l4.b_2.b_3 metadadosBitmap = frameBitmap.a;
                            metadadosBitmap.a = width;
                            metadadosBitmap.b = height;
                        }
                        long timestamp = image.f;
                        l4.b_2 frameMontado = frameBuilder.a;
                        frameMontado.a.c = timestamp;
                        // An image with neither a buffer nor a bitmap fails here instead of
                        // reaching the recognizer.
                        if (frameMontado.b == null && frameMontado.c == null) {
                            throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
                        }
                        image.d = frameMontado;
                    }
                    frame = image.d;
                }
                l4.b_2.b_3 metadados = frame.a;
                // Frames under 32 pixels on either side produce a failed task with code 3 instead
                // of throwing, so the failure listener still runs.
                tarefa = metadados.a >= 32 && metadados.b >= 32 ? reconhecedorLocal.f.a(reconhecedorLocal.e, new y5_2(frame))
                        : k4.k_2.d(new f7.a_2("Image width and height should be at least 32!", 3));
            } else {
                z5_2 reconhecedorNuvem = recognizer.f;
                j4_2 tipoPadrao = j4_2.CLOUD_TEXT_DETECT;
                // Cloud mode 2 selects document text detection; any other mode uses plain text
                // detection.
                j4_2 tipoDeteccao = reconhecedorNuvem.j.a == 2 ? j4_2.CLOUD_DOCUMENT_TEXT_DETECT : tipoPadrao;
                i5_2.a(reconhecedorNuvem.i).b(d2_2.s(), tipoDeteccao);
                int largura;
                int altura;
                if (image.c != null) {
                    // Rotations 1 and 3 are quarter turns, so width and height swap: a 640x480
                    // buffer with rotation 1 is measured as 480x640.
                    if (image.c.c == 1 || image.c.c == 3) {
                        girado = 1;
                    }
                    l7.b_2 metadadosImagem = image.c;
                    largura = girado != 0 ? metadadosImagem.b : metadadosImagem.a;
                    altura = girado != 0 ? image.c.a : image.c.b;
                } else {
                    largura = image.c().getWidth();
                    altura = image.c().getHeight();
                }
                // Images sent to the cloud are limited to 1024x768
                float escala = Math.min((float) 1024 / largura, (float) 768 / altura);
                byte[] bytes;
                if (escala < 1.0F) {
                    Bitmap bitmap = image.c();
                    Matrix matrix = new Matrix();
                    matrix.postScale(escala, escala);
                    bytes = x5_2.a(Bitmap.createBitmap(bitmap, 0, 0, image.a.getWidth(), image.a.getHeight(), matrix, true));
                } else {
                    bytes = image.b(true);
                    // The scale is reset to 1 so the recognizer is never told a smaller image was
                    // enlarged.
                    escala = 1.0F;
                }
                Pair pair = Pair.create(bytes, escala);
                // Image data that cannot be converted to bytes gives a failed task with code 3
                // instead of a request.
                if (pair.first == null) {
                    tarefa = k4.k_2.d(new f7.a_2("Can not convert the image format", 3));
                } else {
                    List list = Collections.singletonList(reconhecedorNuvem.f);
                    tarefa = reconhecedorNuvem.g.a(reconhecedorNuvem.e, new s5_2((byte[]) pair.first, (Float) pair.second, list, reconhecedorNuvem.h));
                }
            }

            k4.f_2 sucessoListener = new k4.f_2() {
                @Override
                public final void e(Object texto) {
                    String resultText = ((m7.b_2) texto).b;
                    try {
                        // Any exception from the plate extraction or from setText is dropped, so
                        // the field keeps whatever it held before.
                        placaInput.setText(CadastroActivity.extrairPlaca(CadastroActivity.this, resultText));
                        placaInput.getText().toString().equals("");
                    } catch (Exception ex) {

                    }
                }
            };

            f0_2 result = (f0_2) tarefa;
            result.h(j_2.a, sucessoListener);
            // Failures of either recognizer are handled by LeituraPlacaFalhaListener.
            result.g(new LeituraPlacaFalhaListener());
        }

    }

    public String produtosSelecionados;
    public String servicosSelecionados;
    public String nomeCliente;
    public String celularCliente;
    public String cpfCnpj;

    // Splits entries written as "name(value)" and separated by ", "
    public final ArrayList<ProdutoImprimir> parseServicos(String servicos) {
        ArrayList<ProdutoImprimir> result = new ArrayList<>();
        while (!servicos.equals("")) {

            if (servicos.contains(",")) {


                String valor = servicos.substring(0, servicos.indexOf(","));
                String str = valor.substring(valor.indexOf("("));
                String valorStr = str.substring(1, str.indexOf(")"));
                String servico = valor.substring(0, valor.indexOf("("));


                result.add(new ProdutoImprimir(servico, valorStr));

                // Drops the entry just read by its length, then the ", " that follows it.
                servicos = servicos.substring(valor.length());
                if (servicos.startsWith(", ")) {
                    servicos = servicos.replaceFirst(", ", "");
                }

            } else {

                String str = servicos.substring(servicos.indexOf("("));
                String valorStr = str.substring(1, str.indexOf(")"));
                String servico = servicos.substring(0, servicos.indexOf("("));

                result.add(new ProdutoImprimir(servico, valorStr));

                servicos = "";
            }

        }


        return result;
    }

    /**
     * Splits on ", " and keeps each whole entry as one item: "Óleo, Filtro" gives "Óleo" and
     * "Filtro". An empty string gives an empty list.
     */
    public final ArrayList<ServiceItem> parseProdutos(String servicos) {
        ArrayList<ServiceItem> result = new ArrayList<>();
        while (!servicos.equals("")) {

            if (servicos.contains(",")) {


                String servico = servicos.substring(0, servicos.indexOf(","));

                result.add(new ServiceItem(servico));

                servicos = servicos.replace(servico, "");
                if (servicos.startsWith(", ")) {
                    servicos = servicos.replaceFirst(", ", "");
                }

            } else {

                result.add(new ServiceItem(servicos));

                servicos = "";
            }

        }


        return result;
    }



    public TextInputLayout cpfLayout;
    public TextInputLayout celularLayout;
    public TextInputLayout nomeLayout;




    /**
     * The divisor depends on the platform and the device: for a 4000x3000 photo, API 25 and below
     * give 500x375, or 333x250 on "moto" models, and newer versions give 1000x750. Integer
     * division drops remainders.
     */
    public final Bitmap scaleBitmap(Bitmap bm) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

            if (!deviceModel.contains("moto")) {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 8, bm.getHeight() / 8, true);

            } else {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 12, bm.getHeight() / 12, true);
            }
        } else {
            bm = bm.createScaledBitmap(bm, bm.getWidth() / 4, bm.getHeight() / 4, true);
        }

        return bm;

    }

    /**
     * The orientation is read from the file at caminhoArquivo, not from the bitmap passed in. If
     * the file cannot be read the orientation is undefined and the matrix stays the identity.
     */
    public final void rotateBitmapByExif(Bitmap bitmap) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(this.caminhoArquivo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei != null
                ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                : ExifInterface.ORIENTATION_UNDEFINED;

        Matrix matrix = new Matrix();
        // Only 90 and 180 degrees are applied; every other orientation value leaves the identity
        // matrix.
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;


            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;


        }

        // The result always replaces bitmapFoto, even when no rotation was applied.
        bitmapFoto = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }




    public RadioButton pequenoRadio;
    public RadioButton intermediarioRadio;
    public RadioButton grandeRadio;
    public RadioButton pickupRadio;
    public RadioButton motoRadio;

    public e_2 agendaRef;

    public double valorServicos;
    public double valorProdutos;
    public double custoServicos;
    public double custoProdutos;



    public double custoGrande;
    public double custoIntermediario;
    public double custoPequeno;
    public double custoPickup;
    public double custoMoto;





    public ColorItem cadastroService;

    public androidx.appcompat.app.b_2.a_2 dialogBuilder;

    public CarroDTO carro;
    public CarroDTO carroAgendar;

    public String deviceModel;

    public boolean modoEdicaoServicos;

    public CarroDTO carroRevisao;

    public ArrayList itemList;


    public ImageView photoView1;


    public Locale locale;

    public EditText observacoesInput;

    public TextView valorProdutosText;
    public TextView produtosText;
    public TextView valorHorasText;
    public TextView valorServicosText;
    public TextView numeroControleText;

    public String avariasSelecionadas;
    public TextView avariasHint;
    public TextView avariasText;
    public TextView selectedServicesText;

    public TextView valorKmText;
    public EditText kmInput;
    public EditText quilometragemInput;
    public EditText horasTrabalhadasInput;
    public EditText defeitoInput;
    public Bitmap bitmapFoto;
    public ImageView imageIconF;
    public ImageView imageIconG;
    public ImageView imageIconH;
    public Spinner corSpinner;
    public ArrayAdapter<CharSequence> spinnerAdapter;
    public ArrayAdapter<String> modeloAdapter2;
    public AutoCompleteTextView modeloInput;
    public AutoCompleteTextView placaInput;
    public String tamanho;
    public o_2 recognizerOne;

    public o_2 produtosListener;

    public double valorPequeno;
    public double valorIntermediario;
    public double valorGrande;
    public double valorPickup;
    public double valorMoto;

    public CarRecord carroDto2;

    public String caminhoArquivo;


    public ImageView indicadorFotoTres;
    public ImageView indicadorFotoQuatro;
    public ImageView fotoAvaria4View;

    public String agendamentoDate;


    {
        // The size starts as "Pequeno" until a revision or a selection changes it.
        this.corSpinner = null;
        this.tamanho = "Pequeno";
    }

    public final void loadRevisaoData() {
        // Revision data is loaded only when the intent carries this flag set to true and has
        // extras.
        modoEdicaoServicos = getIntent().getBooleanExtra("revisaoProgramadaAprovada", false);
        if (modoEdicaoServicos) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                carroRevisao = (CarroDTO) b.getParcelable("carroDtoRevisaoProgramada");
                numeroControleText.setText(carroRevisao.getNumero());
                placaInput.setText(carroRevisao.getPlaca());
                valorServicosText.setText(String.format(locale, "%.2f", carroRevisao.getValorEmServicos()));
                selectedServicesText.setText(carroRevisao.getServicos());
                this.servicosSelecionados = carroRevisao.getServicos();
                valorServicos = carroRevisao.getValorEmServicos();
                custoServicos = carroRevisao.getCustoEmServicos();

                // Products are loaded only when the revision has a non-empty list; otherwise the
                // product fields keep their current values.
                if (carroRevisao.getProdutosSelecionados() != null && !carroRevisao.getProdutosSelecionados().isEmpty()) {
                    produtosText.setText(carroRevisao.getProdutosSelecionados());
                    valorProdutosText.setText(String.format(locale, "%.2f", carroRevisao.getValorEmProdutos()));

                    produtosSelecionados = carroRevisao.getProdutosSelecionados();
                    valorProdutos = carroRevisao.getValorEmProdutos();
                    custoProdutos = carroRevisao.getCustoEmProdutos();
                }
                if (AppSettings.usarAvarias) {
                    avariasSelecionadas = carroRevisao.getAvarias();
                    avariasText.setText(avariasSelecionadas);
                    if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty())
                        avariasHint.setVisibility(View.INVISIBLE);

                }
                if (AppSettings.usarKmPercorridos) {
                    valorKmText.setText(String.format(locale, "%.2f", carroRevisao.getValorKmPercorridos()));
                    kmInput.setText("" + carroRevisao.getKmPercorridos());
                }

                if (AppSettings.usarHorasTrabalhadas) {
                    valorHorasText.setText(String.format(locale, "%.2f", carroRevisao.getValorHorasTrabalhadas()));
                    horasTrabalhadasInput.setText("" + carroRevisao.getHorasTrabalhadas());
                }
                if (AppSettings.usarDefeito) {
                    defeitoInput.setText(carroRevisao.getDefeito());
                }

                if (AppSettings.usarQuilometragem) {
                    quilometragemInput.setText(carroRevisao.getQuilometragem());
                }

                // The record is filled from the revision before the size is read, so it carries
                // the same values shown on screen.
                this.fillCarroDto(this.carroRevisao);
                tamanho = carroRevisao.getTamanho();
                // The revision's service value and cost go into the per-size slot that matches its
                // size. A size other than these five labels leaves the radios and the per-size
                // values unchanged.
                if (tamanho.equals("Moto")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(true);
                    valorMoto = carroRevisao.getValorEmServicos();
                    custoMoto = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Pequeno")) {
                    pequenoRadio.setChecked(true);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorPequeno = carroRevisao.getValorEmServicos();
                    custoPequeno = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Intermediario")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(true);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorIntermediario = carroRevisao.getValorEmServicos();
                    custoIntermediario = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Grande")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(true);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorGrande = carroRevisao.getValorEmServicos();
                    custoGrande = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Pickup")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(true);
                    motoRadio.setChecked(false);
                    valorPickup = carroRevisao.getValorEmServicos();
                    custoPickup = carroRevisao.getCustoEmServicos();
                }
                if (AppSettings.usarModeloCor) {
                    modeloInput.setText(carroRevisao.getModelo());
                    // A missing color is written back as "Sem cor" on the revision itself, so the
                    // spinner lookup always gets a name.
                    if (carroRevisao.getCor() == null)
                        carroRevisao.setCor("Sem cor");
                    corSpinner.setSelection(getPosicaoCor(carroRevisao.getCor()));
                }
                if (AppSettings.usarObservacoes) {
                    observacoesInput.setText(carroRevisao.getObservacoes());

                }


                // Customer fields are filled only when the revision has a mobile number.
                if (!carroRevisao
                        .getCelularCliente()
                        .isEmpty()) {


                    nomeCliente = carroRevisao.getNomeCliente();
                    celularCliente = carroRevisao.getCelularCliente();
                    cpfCnpj = carroRevisao.getCpfCnpj();
                    fillCustomerFields();
                    nomeLayout.getEditText().setText(carroRevisao.getNomeCliente());
                    celularLayout.getEditText().setText(carroRevisao.getCelularCliente());
                    cpfLayout.getEditText().setText(carroRevisao.getCpfCnpj());
                    // For users of type "funcionario" the CPF/CNPJ field is hidden, but it still
                    // takes up its space and keeps the loaded value.
                    if (AppState.tipoUsuario.equals("funcionario")) {
                        cpfLayout.setVisibility(View.INVISIBLE);
                    }

                }


            }
        }
    }

}
