/*
 * Reads the license record and sets the main screen's state from its status text. It can show a
 * days counter, a toast, the subscribe button, and enable or disable the feature icons. The
 * decoded license is stored on principal.gerenciadorAssinatura, so the activity and this listener
 * share the same object. Some statuses are instructions rather than final states. For those, the
 * branch rewrites the status and expiry date and hands the license to
 * principal.registroDados.salvar. Only exact status strings are acted on. Any other text leaves
 * the screen as it is.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import java.util.Date;

import app.format.DateUtils;
import app.model.License;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Regras: leitura da licenca; calculo dos dias ate a expiracao e habilitacao dos botoes da tela principal conforme o status da assinatura.
public final class LicenseStatusCallback implements ValueEventListener {
    /**
     * All effects go through the fields of the given main activity, so its views must exist before
     * data arrives.
     */
    public LicenseStatusCallback(ActivityPrincipal principal) {
        this.principal = principal;
    }

    @Override
    public void onDataChange(DataSnapshot dados) {
        // The license is stored on the activity first, so every later branch and any activity code
        // read and change the same object.
        this.principal.gerenciadorAssinatura = dados.getValue(License.class);
        Date dtExpiracao = this.principal.gerenciadorAssinatura.getDataExpiracao();
        Date dtAtual = new Date();
        // Whole days are counted by integer division of the millisecond gap, which truncates
        // toward zero. For example, 36 hours left gives 1, 20 hours left gives 0, and 30 hours
        // past expiry gives -1.
        int diasExpiracao = (int) ((dtExpiracao.getTime() - dtAtual.getTime()) / (24 * 60 * 60 * 1000));
        // Trial handling depends only on diasExpiracao. More than 20 days left matches no inner
        // branch, so no counter or button is set.
        if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Em período de avaliação")) {
            // Zero covers everything under 24 hours left as well as the first day past expiry, so
            // an 18-hour remainder already locks the screen. The button label is not set here, so
            // it keeps its current text.
            if (diasExpiracao <= 0) {
                this.principal.tvQtdDiasTeste.setText("Assine a licença");
                Toast.makeText(this.principal, "O período de avaliação expirou. Clique em: Assinar licença.", Toast.LENGTH_LONG).show();
                this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
                this.principal.ivEntrada.setEnabled(false);
                this.principal.ivSaida.setEnabled(false);
                this.principal.ivPatio.setEnabled(false);
                this.principal.ivAgendarCliente.setEnabled(false);
                this.principal.ivConvenio.setEnabled(false);
                this.principal.ivClientes.setEnabled(false);
                this.principal.ivOrcamentos.setEnabled(false);
                this.principal.ivPagamentosEmAberto.setEnabled(false);
                this.principal.ivVendas.setEnabled(false);
                this.principal.ivRevisaoProgramada.setEnabled(false);
            } else if (diasExpiracao == 1) {
                Toast.makeText(this.principal, "Falta " + diasExpiracao + " dia para encerrar o seu período de avaliação. Clique em: Assinar/Renovar licença.", Toast.LENGTH_LONG).show();
                this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
                this.principal.tvQtdDiasTeste.setText(diasExpiracao + " dia(s)");
            } else if (diasExpiracao >= 2 && diasExpiracao <= 7) {
                Toast.makeText(this.principal, "Falta(m) " + diasExpiracao + " dia(s) para encerrar o seu período de avaliação. Assine em: Assinar licença.", Toast.LENGTH_LONG).show();
                this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
                this.principal.tvQtdDiasTeste.setText(diasExpiracao + " dia(s)");
            } else if (diasExpiracao >= 8 && diasExpiracao <= 20) {
                Toast.makeText(this.principal, "Falta(m) " + diasExpiracao + " dia(s) para encerrar o seu período de avaliação", Toast.LENGTH_LONG).show();
                this.principal.tvQtdDiasTeste.setText(diasExpiracao + " dia(s)");
                this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            }
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assine a licença")) {
            this.principal.tvQtdDiasTeste.setText("Assine a licença");
            Toast.makeText(this.principal, "Clique em Assinar licença para voltar a utilizar o aplicativo.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.ivEntrada.setEnabled(false);
            this.principal.ivSaida.setEnabled(false);
            this.principal.ivPatio.setEnabled(false);
            this.principal.ivAgendarCliente.setEnabled(false);
            this.principal.ivConvenio.setEnabled(false);
            this.principal.ivClientes.setEnabled(false);
            this.principal.ivOrcamentos.setEnabled(false);
            this.principal.ivPagamentosEmAberto.setEnabled(false);
            this.principal.ivVendas.setEnabled(false);
            this.principal.ivRevisaoProgramada.setEnabled(false);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura confirmada")
                || this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura efetivada")) {
            // Não faz nada
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Processando assinatura")) {
            this.principal.tvQtdDiasTeste.setText("");
            this.principal.btAssinarLicenca.setVisibility(View.INVISIBLE);
            this.principal.ivEntrada.setEnabled(true);
            this.principal.ivSaida.setEnabled(true);
            this.principal.ivPatio.setEnabled(true);
            this.principal.ivAgendarCliente.setEnabled(true);
            this.principal.ivConvenio.setEnabled(true);
            this.principal.ivClientes.setEnabled(true);
            this.principal.ivOrcamentos.setEnabled(true);
            this.principal.ivPagamentosEmAberto.setEnabled(true);
            this.principal.ivVendas.setEnabled(true);
            this.principal.ivRevisaoProgramada.setEnabled(true);
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Assinatura efetivada");
            // Adiciona três anos a data de expiração
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDays(this.principal.gerenciadorAssinatura.getDataExpiracao(), 1095));
            // Saving happens after both the status and the date are changed, so they are stored
            // together.
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura expirada")) {
            this.principal.tvQtdDiasTeste.setText("Assine a licença");
            Toast.makeText(this.principal, "Clique em Assinar licença para voltar a utilizar o aplicativo.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.btAssinarLicenca.setText("Assinar licença");
            this.principal.ivEntrada.setEnabled(false);
            this.principal.ivSaida.setEnabled(false);
            this.principal.ivPatio.setEnabled(false);
            this.principal.ivAgendarCliente.setEnabled(false);
            this.principal.ivConvenio.setEnabled(false);
            this.principal.ivClientes.setEnabled(false);
            this.principal.ivOrcamentos.setEnabled(false);
            this.principal.ivPagamentosEmAberto.setEnabled(false);
            this.principal.ivVendas.setEnabled(false);
            this.principal.ivRevisaoProgramada.setEnabled(false);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura pendente")) {
            this.principal.tvQtdDiasTeste.setText("Assinatura pendente");
            Toast.makeText(this.principal, "Pagamento pendente: Entre em contato conosco para regularizar o pagamento da mensalidade.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.btAssinarLicenca.setText("Mais informações");
            this.principal.ivEntrada.setEnabled(true);
            this.principal.ivSaida.setEnabled(true);
            this.principal.ivPatio.setEnabled(true);
            this.principal.ivAgendarCliente.setEnabled(true);
            this.principal.ivConvenio.setEnabled(true);
            this.principal.ivClientes.setEnabled(true);
            this.principal.ivOrcamentos.setEnabled(true);
            this.principal.ivPagamentosEmAberto.setEnabled(true);
            this.principal.ivVendas.setEnabled(true);
            this.principal.ivRevisaoProgramada.setEnabled(true);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura pendente2")) {
            this.principal.tvQtdDiasTeste.setText("Assinatura pendente");
            Toast.makeText(this.principal, "Pagamento pendente: Verifique os dados do cartão informado na Play Store.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.btAssinarLicenca.setText("Mais informações");
            this.principal.ivEntrada.setEnabled(true);
            this.principal.ivSaida.setEnabled(true);
            this.principal.ivPatio.setEnabled(true);
            this.principal.ivAgendarCliente.setEnabled(true);
            this.principal.ivConvenio.setEnabled(true);
            this.principal.ivClientes.setEnabled(true);
            this.principal.ivOrcamentos.setEnabled(true);
            this.principal.ivPagamentosEmAberto.setEnabled(true);
            this.principal.ivVendas.setEnabled(true);
            this.principal.ivRevisaoProgramada.setEnabled(true);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura provisória")) {
            this.principal.tvQtdDiasTeste.setText("Assinatura provisória");
            Toast.makeText(this.principal, "Acesso provisório. Efetue a assinatura para que o acesso ao sistema seja normalizado.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.btAssinarLicenca.setText("Assinar licença");
            this.principal.ivEntrada.setEnabled(true);
            this.principal.ivSaida.setEnabled(true);
            this.principal.ivPatio.setEnabled(true);
            this.principal.ivAgendarCliente.setEnabled(true);
            this.principal.ivConvenio.setEnabled(true);
            this.principal.ivClientes.setEnabled(true);
            this.principal.ivOrcamentos.setEnabled(true);
            this.principal.ivPagamentosEmAberto.setEnabled(true);
            this.principal.ivVendas.setEnabled(true);
            this.principal.ivRevisaoProgramada.setEnabled(true);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Mais 3 dias")) {
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Em período de avaliação");
            // Adiciona três dias a data de expiração
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDays(this.principal.gerenciadorAssinatura.getDataExpiracao(), 3));
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Mais 6 dias")) {
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Em período de avaliação");
            // Adiciona seis dias a data de expiração
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDays(this.principal.gerenciadorAssinatura.getDataExpiracao(), 6));
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Adicionar 5 dias")) {
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Em período de avaliação");
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDaysFromNow(5));
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Adicionar 10 dias")) {
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Em período de avaliação");
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDaysFromNow(10));
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Adicionar 15 dias")) {
            this.principal.gerenciadorAssinatura.setStatusAssinatura("Em período de avaliação");
            this.principal.gerenciadorAssinatura.setDataExpiracao(DateUtils.addDaysFromNow(15));
            this.principal.registroDados.salvar(this.principal.gerenciadorAssinatura);
        } else if (this.principal.gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura bloqueada")) {
            this.principal.tvQtdDiasTeste.setText("Assine a licença");
            Toast.makeText(this.principal, "Clique em Assinar licença para voltar a utilizar o aplicativo.", Toast.LENGTH_LONG).show();
            this.principal.btAssinarLicenca.setVisibility(View.VISIBLE);
            this.principal.btAssinarLicenca.setText("Assinar licença");
            this.principal.ivEntrada.setEnabled(false);
            this.principal.ivSaida.setEnabled(false);
            this.principal.ivPatio.setEnabled(false);
            this.principal.ivAgendarCliente.setEnabled(false);
            this.principal.ivConvenio.setEnabled(false);
            this.principal.ivClientes.setEnabled(false);
            this.principal.ivOrcamentos.setEnabled(false);
            this.principal.ivPagamentosEmAberto.setEnabled(false);
            this.principal.ivVendas.setEnabled(false);
            this.principal.ivRevisaoProgramada.setEnabled(false);
            // These three icons are disabled only in the blocked state. No branch here enables
            // them again.
            this.principal.ivConfiguracao2.setEnabled(false);
            this.principal.ivConfiguracao.setEnabled(false);
            this.principal.ivConfiguracao3.setEnabled(false);
        }
    }

    /**
     * A cancelled read changes no views, so the screen keeps whatever state it had.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private final ActivityPrincipal principal;
}
