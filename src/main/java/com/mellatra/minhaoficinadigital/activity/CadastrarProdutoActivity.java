/*
 * Runs the form that registers a new product, or edits one passed in the launching Intent, and
 * writes the result to the product repository under a key derived from the name. A photo comes
 * from the camera (request 200) or the gallery (request 20). Either image is scaled if large and
 * handed to CortarImagemActivity (request 300). The cropped bytes it returns are kept in bytes
 * until saving, when uploadProductPhoto sends them to storage under the product id. Barcode scans
 * started by BarcodeClickListener also come back through onActivityResult. The click handlers and
 * onActivityResult share the photo fields and produto, and both the save and clear buttons reset
 * them afterwards.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.ProductRepository;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.mellatra.minhaoficinadigital.R;

import app.util.FieldValidator;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;


import app.settings.AppSettings;


import app.model.Product;

import app.config.DatabasePaths;
import app.config.AppUtils;
import app.config.PermissionUtils;

public class CadastrarProdutoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText nomeProdutoEditText;
    public EditText descricaoProdutoEditText;
    public EditText posicaoProdutoEditText;
    public EditText valorProdutoEditText;
    public EditText custoProdutoEditText;
    public EditText quantidadeProdutoEditText;
    public EditText codigoBarraEditText;
    public EditText quantidadeAlertaProdutoEditText;
    public Button cadastrarProdutoButton;
    public Button limparCadastroButton;
    public ImageButton tirarFotoButton;
    public ImageButton codigoBarraButton;
    public ImageButton memoriaButton;
    public ImageView fotoProdutoImageView;
    /**
     * Latest photo bitmap from the camera, the gallery or the crop screen; null means no photo is
     * chosen, and the save step checks it before uploading.
     */
    public Bitmap fotoProduto=null;
    /**
     * Lowercased model and manufacturer; it is passed to AppUtils.scaleQrBitmap and checked for
     * "moto" to skip the EXIF rotation step.
     */
    public String device = (Build.MODEL + " " + Build.MANUFACTURER).toLowerCase ();
    /**
     * Checked only on API 23 and up, where camera permission is granted at runtime rather than at
     * install.
     */
    public String[] permissoesNecessarias = new String[]{"android.permission.CAMERA"};
    /**
     * Product received for editing; a non-null value puts the form in edit mode, and the save and
     * clear buttons set it back to null.
     */
    public Product produto;
    /**
     * Absolute path of the image file in use, either the camera temp file or the gallery image
     * saved by AppUtils.saveTempImage; it is the path handed to the crop screen.
     */
    public String fotoPath;
    /**
     * Cropped image bytes returned by the crop screen; these, not fotoProduto, are what gets
     * uploaded.
     */
    public byte[] bytes;
    /**
     * Set only after a crop succeeds; a new product is marked as having a photo only when this is
     * true.
     */
    public boolean fotoCadastroProdutoChanged=false;
    /**
     * When true, a successful save of a new product also closes the screen; it stays false when
     * the Intent has no extras.
     */
    public boolean voltarParaTelaCadastro;
    public ProductRepository produtoDatabase;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_produto);
        toolbar = findViewById(R.id.toolbar_cadastrar_produtos);
        nomeProdutoEditText = findViewById(R.id.et_nome_produto);
        descricaoProdutoEditText = findViewById(R.id.et_descricao_produto);
        posicaoProdutoEditText = findViewById(R.id.et_posicao_produto);
        valorProdutoEditText = findViewById(R.id.et_valor_produto);
        custoProdutoEditText = findViewById(R.id.et_custo_produto);
        quantidadeProdutoEditText = findViewById(R.id.et_quantidade_produto);
        codigoBarraEditText = findViewById(R.id.et_codigo_barra_produto);
        quantidadeAlertaProdutoEditText = findViewById(R.id.et_quantidade_alerta_produto);
        cadastrarProdutoButton = findViewById(R.id.bt_cadastrar_produto);
        limparCadastroButton = findViewById(R.id.bt_limpar_produto);
        fotoProdutoImageView = findViewById(R.id.iv_foto_produto);
        tirarFotoButton = findViewById(R.id.ib_tirar_foto_produto);
        codigoBarraButton = findViewById(R.id.ib_codigo_barra_produto);
        memoriaButton = findViewById(R.id.ib_imagem_memoria);

        toolbar.setTitle ("Cadastrar produto");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // Runs before any storage path below reads DatabasePaths.establishmentId.
        AppUtils.loadEstablishmentId (getApplicationContext ());

        nomeProdutoEditText.requestFocus();

        //cadastrar / atualizar produto no banco
        produtoDatabase=new ProductRepository();

        //Recuperando os dados passados pela Activity através do Intent.
        Bundle extra = getIntent ().getExtras ();
        // With no extras, produto stays null and the form stays in new-product mode.
        if(extra!=null){
            //verifica se existe um produto dentro do extra e o recupera
            produto = (Product) extra.getParcelable ("produtoEmEdicao");
            //recupera o valor que indica se a Activity deve ser encerrada após o cadastro
            voltarParaTelaCadastro=extra.getBoolean ("voltarParaTelaCadastro");
        }

        //se um produto foi recuperado
        if(produto!=null){
            //como é um produto já cadastrado, não deve ser permitido mudar o nome
            nomeProdutoEditText.setEnabled (false);
            // Both labels are compared after saving to pick the message and decide whether to
            // close.
            limparCadastroButton.setText ("Cancelar edição");
            cadastrarProdutoButton.setText ("Atualizar produto");
            produto.getNome ();
            //preeche os campos com os dados do produto
            nomeProdutoEditText.setText (produto.getNome ());
            descricaoProdutoEditText.setText (produto.getDescricao ());
            // Concatenating with an empty string turns the numeric fields into text for setText.
            posicaoProdutoEditText.setText (""+produto.getPosicao ());
            valorProdutoEditText.setText (""+produto.getValor ());
            custoProdutoEditText.setText (""+produto.getCusto ());
            quantidadeProdutoEditText.setText (""+produto.getQuantidade ());
            quantidadeAlertaProdutoEditText.setText (""+produto.getQuantidadeAlerta ());
            codigoBarraEditText.setText (produto.getCodigoDeBarra ());
            //se o produto tiver uma foto associada, ela é recuperada e colocada no imageview
            if(produto.isFoto ()) {
                //Referência da foto do produto no storage
                StorageReference ref = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId)
                        .child("fotosProdutos").child(produto.getId ());
                //Recuperando a foto do produto no storage
                Glide.with(this).load(ref).into(fotoProdutoImageView);
            }else {
                // An edited product without a photo shows the placeholder image.
                fotoProdutoImageView.setImageResource(R.drawable.item_foto);
            }
        }

        tirarFotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Below API 23 the permission is granted at install, so capture starts directly;
                // on newer versions it starts only when PermissionUtils.checkPermissions returns
                // true.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.checkPermissions(permissoesNecessarias, CadastrarProdutoActivity.this)) {
                        startCameraCapture ();
                    }
                }else {
                    startCameraCapture();
                }
            }
        });

        memoriaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //Criando uma nova intent para escolher uma imagem da galeria
                Intent intent = new Intent();
                intent.setType( "image/*" );
                intent.setAction( Intent.ACTION_GET_CONTENT );
                // Request code 20 sends the picked image to the gallery branch of
                // onActivityResult.
                startActivityForResult( Intent.createChooser( intent, "Selecione a imagem" ), 20 );
            }
        });

        cadastrarProdutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // captura os dados no formulário da tela.
                String nome = FieldValidator.readText(nomeProdutoEditText);

                // Names containing '+' or a backslash are rejected outright instead of being
                // rewritten.
                if(nome.contains("+")){
                    Toast.makeText(CadastrarProdutoActivity.this, "Não é possível cadastrar produtos com o " +
                            "sinal '+' no nome", Toast.LENGTH_LONG).show();
                    return;
                }else if(nome.contains("\\")){
                    Toast.makeText(CadastrarProdutoActivity.this, "Não é possível cadastrar produtos com o " +
                            "caractere '\\' no nome", Toast.LENGTH_LONG).show();
                    return;
                }else {
                    //substitui caracteres especiais no nome do produto
                    if(nome.contains("*")){
                        // Each character below is replaced so it never reaches the database key
                        // built from the name; for example "Filtro (ar), 1.5" becomes "Filtro -ar-
                        // - 1 5".
                        nome=nome.replaceAll("\\*", " ");
                    }
                    if(nome.contains(".")){
                        nome=nome.replaceAll("\\.", " ");
                    }
                    if(nome.contains("/")){
                        nome=nome.replaceAll("/", "-");
                    }
                    if(nome.contains("#")){
                        nome=nome.replaceAll("\\#", " ");
                    }
                    if(nome.contains("$")){
                        nome=nome.replaceAll("\\$", " ");
                    }
                    if(nome.contains("[")){
                        nome=nome.replaceAll("\\[", " ");
                    }
                    if(nome.contains("]")){
                        nome=nome.replaceAll("\\]", " ");
                    }
                    if(nome.contains(",")){
                        nome=nome.replaceAll(",", " -");
                    }
                    if(nome.contains("(")){
                        nome=nome.replaceAll("\\(", "-");
                    }
                    if(nome.contains(")")){
                        nome=nome.replaceAll("\\)", "-");
                    }

                    // Trimming after the replacements means a name made only of replaced
                    // characters and spaces can end up empty and fail the check below.
                    nome=nome.trim();
                }
                // Cost is checked only for a lone dot, because an empty cost is saved as 0.00, and
                // the barcode is not checked at all; quantity also rejects "0".
                if( nome.equals("")
                        || FieldValidator.matchesValue(descricaoProdutoEditText, "")
                        || FieldValidator.matchesValue(posicaoProdutoEditText, "")
                        || FieldValidator.matchesValue(valorProdutoEditText, "")
                        || FieldValidator.matchesValue(valorProdutoEditText, ".")
                        || FieldValidator.matchesValue(custoProdutoEditText, ".")
                        || FieldValidator.matchesValue(quantidadeProdutoEditText, "")
                        || FieldValidator.matchesValue(quantidadeProdutoEditText, ".")
                        || FieldValidator.matchesValue(quantidadeProdutoEditText, "0")
                        || FieldValidator.matchesValue(quantidadeAlertaProdutoEditText, ".")
                        || FieldValidator.matchesValue(quantidadeAlertaProdutoEditText, "")) {

                    Toast.makeText(CadastrarProdutoActivity.this, "Informe nome, descrição, posição, valor," +
                            " quantidade e o número para alerta da quantidade do produto", Toast.LENGTH_LONG).show();
                }else {

                    // A new object is built on every save, so any field not set here takes
                    // Product's defaults rather than the edited product's values.
                    final Product produto2 = new Product();
                    //Gerar id
                    if(produto!=null){
                        // Keeping the edited product's id keeps its storage path, so a new upload
                        // replaces the old photo; a missing or empty id gets a fresh one from
                        // AppUtils.generateFileId.
                        if (produto.getId () != null && !produto.getId ().isEmpty ()) {
                            produto2.setId (produto.getId ());
                        } else {
                            produto2.setId (AppUtils.generateFileId ());
                        }
                    }else{
                        produto2.setId (AppUtils.generateFileId ());
                    }
                    produto2.setNome (nome);
                    //quando for salvar as informações no banco de dados, será salvo o produto e também o nome em minusculas.
                    produto2.setNomeEmMinusculo (nome.toLowerCase ());
                    produto2.setDescricao (descricaoProdutoEditText.getText().toString().trim());
                    // Position, quantity and alert quantity are parsed as int, and value and cost
                    // as double, from the untrimmed text.
                    produto2.setPosicao (Integer.parseInt(posicaoProdutoEditText.getText().toString()));
                    produto2.setValor (Double.parseDouble(valorProdutoEditText.getText().toString()));
                    produto2.setQuantidade (Integer.parseInt(quantidadeProdutoEditText.getText().toString()));
                    produto2.setQuantidadeAlerta (Integer.parseInt(quantidadeAlertaProdutoEditText.getText().toString()));
                    produto2.setCodigoDeBarra (codigoBarraEditText.getText().toString().trim());
                    //Aqui o valor de custo pode ser vazio ou pode ser informado.
                    String custo = custoProdutoEditText.getText().toString();
                    // An empty cost passes validation and is stored as 0.00.
                    if(custo.isEmpty ()){
                        produto2.setCusto (0.00);
                    }else{
                        produto2.setCusto ( Double.parseDouble(custo));
                    }

                    if(produto!=null) {

                        // When editing, any photo cropped in this session is uploaded under the kept
                        // id, at the same path as the stored photo.
                        if (fotoProduto != null && bytes != null) {
                                //Caminho que as fotos da edição ficarão armazenadas
                                 uploadProductPhoto(produto2.getId (), bytes);
                                //Marca o produto indicando que contém uma imagem
                                produto2.setFoto(true);
                        }
                        // An edited product that already had a photo keeps the flag even when no
                        // new photo was cropped.
                        if (produto.isFoto ()) {
                            produto2.setFoto(true);
                        }
                    }else{
                        // A new product gets a photo only when a crop finished in this session;
                        // otherwise the flag is set to false explicitly.
                        if (fotoCadastroProdutoChanged && fotoProduto != null) {
                            //Marca o produto indicando que contém uma imagem
                            produto2.setFoto(true);
                            //Caminho que as fotos do cadastro ficarão armazenadas

                            uploadProductPhoto(produto2.getId (), bytes);
                        }else{
                            produto2.setFoto(false);
                        }
                    }

                    //o produto é salvo usando como chave o nome em minúsculas e sem espaços
                    String chave = produto2.getNome ().toLowerCase ().replaceAll(" ", "");
                    // Spaces are dropped after lowercasing, so "Filtro -ar- - 1 5" is stored under
                    // "filtro-ar--15". Names that differ only in case or spacing share a key, and
                    // saving one overwrites the other. This write does not wait for the photo
                    // upload started above.
                    produtoDatabase.reference.child(chave).setValue(produto2);

                    // For a new product, closing after the save depends on voltarParaTelaCadastro;
                    // in edit mode the screen always closes.
                    if(cadastrarProdutoButton.getText ().equals ("Cadastrar produto")) {
                       Toast.makeText(CadastrarProdutoActivity.this, "Produto cadastrado", Toast.LENGTH_SHORT).show();
                        //Encerra a activity de cadastrar produto se foi pedido para voltar à tela anterior
                        if(voltarParaTelaCadastro){
                            finish();
                        }
                    }else if(cadastrarProdutoButton.getText ().equals ("Atualizar produto")){
                        Toast.makeText(CadastrarProdutoActivity.this, "Produto atualizado", Toast.LENGTH_SHORT).show();
                        finish ();
                    }
                    // finish() does not return from this method, so the form and photo state are
                    // cleared in every case, ready for another product.
                    nomeProdutoEditText.setText("");
                    descricaoProdutoEditText.setText("");
                    posicaoProdutoEditText.setText ("");
                    valorProdutoEditText.setText ("");
                    custoProdutoEditText.setText ("");
                    quantidadeProdutoEditText.setText ("");
                    codigoBarraEditText.setText ("");
                    quantidadeAlertaProdutoEditText.setText("");
                    nomeProdutoEditText.requestFocus();
                    fotoProduto=null;
                    fotoPath="";
                    bytes=null;
                    fotoCadastroProdutoChanged=false;
                    produto=null;
                    fotoProdutoImageView.setImageResource (R.drawable.item_foto);
                }
            }
        });

        limparCadastroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //Se um produto estiver em edição e foi solicitado o cancelamento, então a Activity
                //é finalizada
                if(produto!=null){
                    // finish() only ends the screen after this handler returns, so the reset below
                    // still runs.
                    finish ();
                }
                // Restoring this label puts the save handler back on its new-product branch, and
                // re-enabling the name field undoes the edit-mode lock.
                cadastrarProdutoButton.setText ("Cadastrar produto");
                nomeProdutoEditText.setText("");
                descricaoProdutoEditText.setText("");
                posicaoProdutoEditText.setText ("");
                valorProdutoEditText.setText ("");
                custoProdutoEditText.setText ("");
                quantidadeProdutoEditText.setText ("");
                codigoBarraEditText.setText ("");
                quantidadeAlertaProdutoEditText.setText("");
                nomeProdutoEditText.requestFocus();
                nomeProdutoEditText.setEnabled (true);
                produto=null;
                fotoProduto=null;
                fotoPath="";
                bytes=null;
                fotoCadastroProdutoChanged=false;
                fotoProdutoImageView.setImageResource (R.drawable.item_foto);
            }
        });

        // The scanner result returns to this activity's onActivityResult, which fills the barcode
        // field.
        codigoBarraButton.setOnClickListener (new BarcodeClickListener (this));
    }

    /**
     * The camera app writes the full-size image to the file given in EXTRA_OUTPUT, so the branch
     * for request 200 reads it from fotoPath rather than from the returned Intent.
     */
    public void startCameraCapture() {
        // create Intent to take a picture and return controll to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no app can handle the capture intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = getFotoIFoto(); // create a file to save the image

            if(file!=null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CadastrarProdutoActivity.this, "com.mellatra.minhaoficinadigital.fileprovider", file));

                // start the image capture Intent
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Creates an empty JPEG temp file in the app's external pictures directory and stores its path
     * in fotoPath for the camera result to read; it returns null when creation fails, which stops
     * the capture.
     */
    private File getFotoIFoto() {

        File imageFile = null;

        try {
            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            //Cria a imagem em sí
            imageFile = File.createTempFile("FotoProduto",
                    ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES) );

            //Guarda o caminho e o nome da imagem
            fotoPath = imageFile.getAbsolutePath();
            return imageFile;
        } catch (IOException ex) {


        }

        // Reached only after an IOException, with imageFile still null.
        return imageFile;
    }

    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // -1 is Activity.RESULT_OK; the gallery branch also needs a content Uri in the returned
        // Intent.
        if ((requestCode == 20) && (resultCode == -1) && (data != null && data.getData() != null) ) {

            Uri filePath = data.getData();
            Bitmap bmp = null;

            try {
                // The picked image is shown uncropped at once, and the view is replaced when the
                // cropped result arrives.
                bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver (), filePath);
                fotoProdutoImageView.setImageBitmap( bmp );
                fotoProduto = bmp;

                // Either side at 2000 pixels or more triggers scaling: a 3000x1500 image qualifies
                // by its width, while a 1920x1080 image is kept as it is.
                if(bmp.getWidth() >=2000 || bmp.getHeight() >=2000) {
                    fotoProduto = AppUtils.scaleQrBitmap (device, fotoProduto);
                }

                // The gallery image is written to a temp file because the crop screen receives a
                // file path, not a bitmap or Uri.
                fotoPath = AppUtils.saveTempImage (fotoProduto, this);

                if (fotoProduto != null) {
                    try {
                        Intent intent = new Intent(this, CortarImagemActivity.class);
                        intent.putExtra("file", fotoPath);
                        intent.putExtra( "fotoAvaria", "fotoProduto" );
                        // Request 300 sends the crop result to the branch that stores the cropped
                        // bytes.
                        startActivityForResult(intent,300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (requestCode == 200 && resultCode == -1) {
            //a foto é lida do caminho salvo e redimensionada se for muito grande
            fotoProduto = BitmapFactory.decodeFile( fotoPath );

            // decodeFile returns null when the file cannot be decoded, and then no crop screen is
            // started.
            if(fotoProduto!=null) {

                if(fotoProduto.getWidth() >=2000 || fotoProduto.getHeight() >=2000) {
                    fotoProduto = AppUtils.scaleQrBitmap (device, fotoProduto);
                }

                if(fotoProduto != null ) {
                    //corrige a rotação da foto conforme a orientação gravada no EXIF
                    if (!device.contains ("moto")) {
                         // The EXIF orientation is read from the camera file at fotoPath.
                         ExifInterface exifInterface=null;
                        try {
                            exifInterface = new ExifInterface (fotoPath);
                        } catch (IOException e) {
                            e.printStackTrace ();
                        }
                        // ORIENTATION_UNDEFINED is the fallback when the tag is absent.
                        int orientacao = exifInterface.getAttributeInt (ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        Matrix matrix = new Matrix();
                        // Only the 90 and 180 degree tags set a rotation; any other value leaves
                        // the identity matrix, so the bitmap keeps its orientation.
                        switch (orientacao) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.setRotate (90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.setRotate (180);
                                break;
                        }
                        fotoProduto = Bitmap.createBitmap (fotoProduto, 0, 0, fotoProduto.getWidth (), fotoProduto.getHeight (), matrix, true);
                    }
                    try {
                        Intent intent = new Intent(this, CortarImagemActivity.class);
                        intent.putExtra("file", fotoPath);
                        intent.putExtra( "fotoAvaria", "fotoProduto" );
                        // The crop screen receives the camera file path in fotoPath.
                        startActivityForResult(intent,300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == 300){
            // A cancelled crop shows the no-photo placeholder but leaves fotoProduto, bytes and
            // fotoCadastroProdutoChanged as they were.
            if(resultCode == RESULT_OK) {
                try {
                    Bundle extras = data.getExtras();
                    // These bytes are kept for uploadProductPhoto at save time; the bitmap decoded
                    // below is only for display.
                    bytes = extras.getByteArray("fotoCortada");
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bmp != null) {
                        fotoProduto = bmp;
                        fotoProdutoImageView.setImageBitmap( fotoProduto );
                        fotoCadastroProdutoChanged = true;
                    }
                }catch (Exception e){
                    // Any failure, such as missing extras or missing bytes, clears the photo state
                    // so the save step uploads nothing.
                    fotoProduto=null;
                    bytes=null;
                    fotoProdutoImageView.setImageResource (R.drawable.item_foto);
                    Toast.makeText(this, "Problema ao tirar foto", Toast.LENGTH_SHORT).show();
                }
            }else{
                fotoProdutoImageView.setImageResource (R.drawable.sem_foto_fundo_branco);
            }
        }else if(requestCode == 49374){
            // parseActivityResult turns the scanner's reply into an IntentResult; null contents
            // means the scan ended without a code.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null ) {
                String contents = result.getContents();
                if(contents != null) {

                    codigoBarraEditText.setText(contents);
                }else{
                    Toast.makeText(this, "Leitura de código de barras cancelada",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stores the bytes at oficinas/<establishmentId>/fotosProdutos/<id>, the same path onCreate
     * loads an edited product's photo from.
     */
    public void uploadProductPhoto(String id, byte[] bytes) {
        StorageReference ref = AppSettings.getStorage()
                .child("oficinas").child(DatabasePaths.establishmentId)
                .child("fotosProdutos").child(id);
        // putBytes starts the upload and returns at once; nothing here waits for or checks its
        // result.
        ref.putBytes(bytes);

    }
}
