/*
 * Mutable static fields hold session-wide state shared by every screen: the logged-in user's data
 * and flags, cached lists, running numbers and totals. Nothing guards concurrent access.
 * listaConvenios, listaServicos and listaProdutos start null and must be assigned before use,
 * while the other four lists start empty. AppUtils.initEndOfDayDate fills endDate.
 */
package app.config;

import app.model.Agreement;
import app.model.Product;
import app.model.Service;
import app.model.UserAccount;

import java.util.ArrayList;
import java.util.Date;

public final class AppState {
    public static String currentName = "", previousName = "", searchName = "", filterName = "";
    public static boolean active, enabled, pending, visible;
    public static Date endDate;
    public static ArrayList<Agreement> listaConvenios;
    public static ArrayList<Service> listaServicos;
    public static ArrayList<Product> listaProdutos;
    public static ArrayList<String> nomesFuncionarios = new ArrayList<String>();
    public static ArrayList<String> idsFuncionarios = new ArrayList<String>();
    public static long numeroAtual;
    public static double totalValue;
    public static String tipoUsuario = "", nomeUsuario = "", loginUsuario = "", permissaoFuncionario = "", idUsuarioLogado = "";
    public static boolean proprietario, agreementsEnabled, usarProdutos, hasVehiclesInYard;
    public static ArrayList<UserAccount> listaUsuarios = new ArrayList<UserAccount>();
    public static ArrayList<String> loginsUsuarios = new ArrayList<String>();
}
