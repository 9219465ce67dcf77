package app.config;

import app.model.Agreement;
import app.model.Product;
import app.model.Service;
import app.model.UserAccount;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide state shared between screens. The three typed lists stay null until assigned; the
 * name lists start empty.
 */
public final class AppState {
    public static String currentName = "", previousName = "", searchName = "", filterName = "";
    public static boolean active, enabled, pending, visible;
    public static Date endDate;
    public static ArrayList<Agreement> ordersList;
    public static ArrayList<Service> productList;
    public static ArrayList<Product> serviceList;
    public static ArrayList<String> pendingNames = new ArrayList<String>();
    public static ArrayList<String> selectedNames = new ArrayList<String>();
    public static long timestamp;
    public static double totalValue;
    public static String tipoUsuario = "", nomeUsuario = "", loginUsuario = "", permissaoFuncionario = "", idUsuarioLogado = "";
    public static boolean proprietario, agreementsEnabled, usarProdutos, hasVehiclesInYard;
    public static ArrayList<UserAccount> listaUsuarios = new ArrayList<UserAccount>();
    public static ArrayList<String> loginsUsuarios = new ArrayList<String>();
}
