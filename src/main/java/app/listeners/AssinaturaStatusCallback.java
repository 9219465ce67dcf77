/*
 * Loads the subscription license from a Firebase Realtime Database snapshot and redraws the
 * AssinaturaActivity screen from it. onDataChange first stores the License on activity.licenca.
 * Every later line reads that stored copy. It then fills the monthly price, yearly price and
 * days-left texts. Next it compares getStatusAssinatura against a fixed set of status strings and
 * runs at most one branch, which sets the status label, the message, the subscribe button text,
 * and the visibility and enabled state of the offer views. A status that matches none of the
 * strings leaves those views as they were, and the listener keeps no state of its own.
 */
package app.listeners;

import android.view.View;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.AssinaturaActivity;

import java.util.Date;

import app.format.DateUtils;
import app.model.License;

public final class AssinaturaStatusCallback implements ValueEventListener {
    /**
     * Screen that receives every write, set once by the constructor; the callback reads and
     * changes its public view fields directly.
     */
    public final AssinaturaActivity activity;

    /**
     * Runs on each value event for the watched path, so the screen is redrawn every time the
     * stored license changes, not only once.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // The snapshot is mapped onto License through its bean properties, and the result replaces
        // any license stored earlier, because the rest of the method reads activity.licenca rather
        // than a local copy.
        this.activity.licenca = dataSnapshot.getValue(License.class);
        // Joining with "" gives the value's default string form, with no currency symbol and no
        // locale-specific decimal separator.
        this.activity.valorText.setText("" + this.activity.licenca.getValorMensal());
        this.activity.valorAnualText.setText("" + this.activity.licenca.getValorAnual());
        // Whole days left until the stored expiry date, counted as the main screen counts them; a
        // past date shows 0.
        this.activity.diasText.setText(Math.max(0, DateUtils.daysBetween(new Date(), this.activity.licenca.getDataExpiracao())) + " dia(s)");
        // Each test is an exact, case-sensitive String.equals, tried in order. The branches fall
        // into three groups. Trial, expired and no-license show the offer: detail texts, price and
        // both operation buttons are visible and enabled, and the button reads "Assine agora!".
        // Confirmed, processing and active hide the offer and show "Obrigado!". Pending hides the
        // whole button layout.
        if (this.activity.licenca.getStatusAssinatura().equals("Em per\u00edodo de avalia\u00e7\u00e3o")) {
            this.activity.statusText.setText("Em per\u00edodo de avalia\u00e7\u00e3o");
            this.activity.mensagemText.setText("");
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.botaoAssinar.setText("Assine agora!");
            this.activity.textoDetalhe1.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.VISIBLE);
            this.activity.valorText.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setEnabled(true);
            this.activity.btOperacao02.setVisibility(View.VISIBLE);
            this.activity.btOperacao02.setEnabled(true);
            // 3 is View.TEXT_ALIGNMENT_TEXT_END; the branches that hide the offer use 4,
            // View.TEXT_ALIGNMENT_CENTER.
            this.activity.actTermosServicoA2.setTextAlignment(3);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Assinatura confirmada")) {
            this.activity.statusText.setText("Assinatura confirmada");
            this.activity.mensagemText.setText("");
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.mensagemText.setText("* Para evitar algum problema com o pagamento da mensalidade, lembre-se que \u00e9 importante manter o cart\u00e3o de cr\u00e9dito cadastrado como Forma de pagamento na Play Store.");
            this.activity.botaoAssinar.setText("Obrigado!");
            // INVISIBLE, unlike GONE, keeps each view's space in the layout, so hiding the offer
            // leaves the other views where they were.
            this.activity.textoDetalhe1.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.INVISIBLE);
            this.activity.valorText.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setVisibility(View.INVISIBLE);
            // Each hidden operation button is also disabled, so its visibility and enabled state
            // are always changed together in every branch.
            this.activity.btOperacao01.setEnabled(false);
            this.activity.btOperacao02.setVisibility(View.INVISIBLE);
            this.activity.btOperacao02.setEnabled(false);
            this.activity.actTermosServicoA2.setTextAlignment(4);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Processando assinatura")) {
            this.activity.statusText.setText("Processando assinatura");
            this.activity.mensagemText.setText("");
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.botaoAssinar.setText("Obrigado!");
            this.activity.textoDetalhe1.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.INVISIBLE);
            this.activity.valorText.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setEnabled(false);
            this.activity.btOperacao02.setVisibility(View.INVISIBLE);
            this.activity.btOperacao02.setEnabled(false);
            this.activity.actTermosServicoA2.setTextAlignment(4);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Assinatura efetivada")) {
            this.activity.statusText.setText("Assinatura efetivada");
            this.activity.mensagemText.setText("");
            this.activity.mensagemText.setText("\n\n\n\n\n* Caso tenha optado pela assinatura via Play Store, lembre-se de manter um cart\u00e3o de cr\u00e9dito cadastrado como Forma de Pagamento.");
            // This is the only branch that sets the alignment of mensagemText, and the alignment
            // is not reset by the other branches. The leading newlines push the note further down
            // inside the text view.
            this.activity.mensagemText.setTextAlignment(4);
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.botaoAssinar.setText("Obrigado!");
            this.activity.textoDetalhe1.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.INVISIBLE);
            this.activity.valorText.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setEnabled(false);
            this.activity.btOperacao02.setVisibility(View.INVISIBLE);
            this.activity.btOperacao02.setEnabled(false);
            this.activity.actTermosServicoA2.setTextAlignment(4);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Assinatura expirada")) {
            this.activity.statusText.setText("Assinatura expirada");
            this.activity.mensagemText.setText("");
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.botaoAssinar.setText("Assine agora!");
            this.activity.textoDetalhe1.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.VISIBLE);
            this.activity.valorText.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setEnabled(true);
            this.activity.btOperacao02.setVisibility(View.VISIBLE);
            this.activity.btOperacao02.setEnabled(true);
            this.activity.actTermosServicoA2.setTextAlignment(3);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Assine a licen\u00e7a")) {
            // The stored status "Assine a licença" is shown as "Sem assinatura". This is the one
            // branch whose label differs from the status string it matched.
            this.activity.statusText.setText("Sem assinatura");
            this.activity.mensagemText.setText("");
            this.activity.layoutBotoes.setVisibility(View.VISIBLE);
            this.activity.botaoAssinar.setText("Assine agora!");
            this.activity.textoDetalhe1.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.VISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.VISIBLE);
            this.activity.valorText.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setVisibility(View.VISIBLE);
            this.activity.btOperacao01.setEnabled(true);
            this.activity.btOperacao02.setVisibility(View.VISIBLE);
            this.activity.btOperacao02.setEnabled(true);
            this.activity.actTermosServicoA2.setTextAlignment(3);
        } else if (this.activity.licenca.getStatusAssinatura().equals("Assinatura pendente") || this.activity.licenca.getStatusAssinatura().equals("Assinatura pendente2")) {
            this.activity.statusText.setText("Assinatura pendente");
            // This is the only branch that hides layoutBotoes; every other matched branch sets it
            // VISIBLE again, so leaving the pending state restores it.
            this.activity.layoutBotoes.setVisibility(View.INVISIBLE);
            this.activity.mensagemText.setText("O pagamento da mensalidade est\u00e1 em atraso.\n\nCaso tenha efetuado a assinatura diretamente via app, verifique os dados do cart\u00e3o cadastrado na Play Store. Caso tenha efetuado a assinatura via e-mail ou WhatsApp, entre em contato com nosso atendimento.\n\nPor causa dessa pend\u00eancia, sua assinatura pode ser cancelada a qualquer momento.\n\nWhatsApp: (00) 90000-0000\nE-mail: contato@suporte.example");
            this.activity.botaoAssinar.setText("Aten\u00e7\u00e3o!");
            this.activity.textoDetalhe1.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe2.setVisibility(View.INVISIBLE);
            this.activity.textoDetalhe3.setVisibility(View.INVISIBLE);
            this.activity.valorText.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setVisibility(View.INVISIBLE);
            this.activity.btOperacao01.setEnabled(false);
            this.activity.btOperacao02.setVisibility(View.INVISIBLE);
            this.activity.btOperacao02.setEnabled(false);
            this.activity.actTermosServicoA2.setTextAlignment(4);
        }
        // The annual value shows and hides with the monthly one.
        this.activity.valorAnualText.setVisibility(this.activity.valorText.getVisibility());
    }

    /**
     * Binds the callback to the screen it redraws; the listener must be registered on a database
     * reference to receive data.
     */
    public AssinaturaStatusCallback(AssinaturaActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled or refused read is ignored, and the screen keeps whatever the last successful
     * snapshot drew.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
