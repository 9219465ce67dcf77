package testsupport;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastrarProdutoActivity;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.format.PromotionConfig;
import app.model.Establishment;
import app.model.Product;
import app.model.Service;
import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import app.settings.AppSettings;

/**
 * The workshop a test runs on, in a new data folder: made through sign-up on the new-workshop
 * screen (which opens the main screen), or stored as that screen stores it; then its main screen,
 * its nodes in the database, its settings and its owner's user record.
 */
public final class Workshop {

    /** The owner who signs up in most tests, and the workshop's name. */
    public static final String OWNER = "Dono";
    public static final String EMAIL = "dono@oficina.example";
    public static final String PASSWORD = "segredo123";
    public static final String NAME = "Oficina Teste";

    /** The workshop's key "<name>-<id>" and its owner's e-mail. */
    public static String key;
    public static String ownerEmail;
    /** The intent with which the new-workshop screen opened the main screen (none for a stored workshop). */
    public static Intent mainScreenIntent;

    private Workshop() {
    }

    /** The usual owner signs up and creates the usual workshop; returns the main screen's intent. */
    public static Intent signUp() {
        return signUp(OWNER, EMAIL, PASSWORD, NAME);
    }

    /**
     * A new data folder, the owner's account created and signed in as sign-up leaves it, and the
     * workshop created on CriarEstacionamentoActivity (trial licence); returns the intent of the
     * main screen that it opens.
     */
    public static Intent signUp(String owner, String email, String password, String name) {
        DataFolder.fresh();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(owner).build());
        Screens.idle();
        CriarEstacionamentoActivity criar = Robolectric.buildActivity(CriarEstacionamentoActivity.class).setup().get();
        criar.workshopNameInput.setText(name);
        criar.addressInput.setText("Rua A, 1");
        criar.cityInput.setText("Campinas");
        criar.phoneInput.setText("11987654321");
        criar.createButton.performClick();
        Screens.idle();
        key = criar.savedText;
        ownerEmail = email;
        mainScreenIntent = Screens.started(criar);
        return mainScreenIntent;
    }

    /** The usual workshop made through sign-up; returns its main screen, opened and loaded. */
    public static ActivityPrincipal signedUpMainScreen() {
        signUp();
        return mainScreen().get();
    }

    /**
     * A verified owner with the workshop "<name>-12345678", as the new-workshop screen stores
     * them (the owner's record and the establishment, none of the defaults that the first main
     * screen writes); nobody is signed in.
     */
    public static void stored(String owner, String email, String password, String name) throws Exception {
        AccountData.conta(owner, email, password);
        AccountData.verificarEmail(email);
        UserAccount record = new UserAccount();
        record.setNome(owner);
        record.setLogin(email);
        record.setNivelAcesso("administrador");
        record.setProprietario(true);
        record.setHabilitado(true);
        record.setRestricaoNaEmpresa("entrada e saida");
        record.setNomeEstacionamento(name);
        record.setIdEstacionamento(12345678);
        new UsuarioRepositorio().salvar(record);
        key = name + "-12345678";
        ownerEmail = email;
        mainScreenIntent = null;
        AppSettings.getDatabase().child(key).setValue(new Establishment(name, "Rua A, 1"));
    }

    /** The main screen, started as the new-workshop screen or a signed-in start opens it; its loaders fill the session. */
    public static ActivityController<ActivityPrincipal> mainScreen() {
        ActivityController<ActivityPrincipal> screen = Robolectric.buildActivity(ActivityPrincipal.class, mainScreenIntent).setup();
        Screens.idle();
        return screen;
    }

    /** A node below the workshop's. */
    public static DatabaseReference node(String... path) {
        DatabaseReference node = AppSettings.getDatabase().child(key);
        for (String child : path) {
            node = node.child(child);
        }
        return node;
    }

    /** What a node below the workshop's holds now (null when absent), read once. */
    public static Object read(String path) {
        return read(node(path), Object.class);
    }

    /** The value at the node as that type, read once. */
    public static <T> T read(DatabaseReference node, Class<T> type) {
        Object[] value = new Object[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Screens.idle();
        return type.cast(value[0]);
    }

    /** A node below the workshop's in the saved database (null when missing). */
    public static JSONObject saved(String... path) throws Exception {
        String[] full = new String[path.length + 1];
        full[0] = key;
        System.arraycopy(path, 0, full, 1, path.length);
        return DataFolder.node(full);
    }

    /** One of the workshop's settings, as the settings screens store it (configuracoes/<name>). */
    public static void setting(String name, Object value) {
        node("configuracoes", name).setValue(value);
        Screens.idle();
    }

    /** A service of the workshop's price list, as the services screen stores it: Pequeno's price and cost, the other sizes above it. */
    public static void service(String nome, double pequeno, double custo) {
        Service service = new Service();
        service.setNome(nome);
        service.setDescricao(nome + " completo");
        service.setValorCarroPequeno(pequeno);
        service.setValorCarroIntermediario(pequeno + 10);
        service.setValorCarroGrande(pequeno + 20);
        service.setValorPickup(pequeno + 30);
        service.setValorMoto(pequeno / 2);
        service.setCustoCarroPequeno(custo);
        service.setPosicao(2);
        service.setId(nome);
        node("servicosOficina", nome.toLowerCase().replaceAll(" ", "")).setValue(service);
        Screens.idle();
    }

    /** A product in the workshop's stock, as the products screen stores it. */
    public static void product(String nome, double valor, double custo, int quantidade) {
        Product product = new Product();
        product.setNome(nome);
        product.setNomeEmMinusculo(nome.toLowerCase());
        product.setValor(valor);
        product.setCusto(custo);
        product.setQuantidade(quantidade);
        product.setPosicao(1);
        product.setId(nome);
        node("produtos", nome.toLowerCase().replaceAll(" ", "")).setValue(product);
        Screens.idle();
    }

    /** Registers a product through its form, as Administração -> Produtos -> Novo produto does. */
    public static void registerProduct(String nome, String valor, String custo, String quantidade) {
        CadastrarProdutoActivity tela = Robolectric.buildActivity(CadastrarProdutoActivity.class).setup().get();
        tela.nomeProdutoEditText.setText(nome);
        tela.descricaoProdutoEditText.setText(nome);
        tela.posicaoProdutoEditText.setText("1");
        tela.valorProdutoEditText.setText(valor);
        tela.custoProdutoEditText.setText(custo);
        tela.quantidadeProdutoEditText.setText(quantidade);
        tela.quantidadeAlertaProdutoEditText.setText("1");
        tela.cadastrarProdutoButton.performClick();
        Screens.idle();
    }

    /** The owner's user record. */
    public static DatabaseReference user() {
        return AppSettings.getDatabase().child("usuarios").child(PromotionConfig.formatarChave(ownerEmail));
    }
}
