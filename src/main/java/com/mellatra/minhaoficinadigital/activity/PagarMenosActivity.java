/*
 * Shows annual and monthly subscription values passed in through the intent, and opens a WhatsApp
 * message that asks to subscribe. The message includes the user's name with accents removed and
 * their login, both read from AppState. A toast then reports whether WhatsAppSender.send returned
 * true.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.config.AppState;
import app.config.ReceiptPrinter;
import app.format.WhatsAppSender;

public class PagarMenosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView annualValueLabel;
    public TextView monthlyValueLabel;
    public Button sendButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagar_menos);

        toolbar = (Toolbar) findViewById(R.id.toolbar_pagar_menos);
        annualValueLabel = (TextView) findViewById(R.id.tv_valor_assinatura_anual);
        monthlyValueLabel = (TextView) findViewById(R.id.tv_valor_assinatura_mensal_transferencia);
        sendButton = (Button) findViewById(R.id.bt_enviar_msg_whatsapp);


        toolbar.setTitle("Assinatura");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // The values are read as ints and default to 0 when the extra is missing, and they are
        // shown without any currency formatting.
        int anual = getIntent().getIntExtra("valorAnual", 0);
        int mensal = getIntent().getIntExtra("valorMensal", 0);

        annualValueLabel.setText(anual + "");
        monthlyValueLabel.setText(mensal + "");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String telefone = "5500000000000";
                // Asterisks mark bold text in WhatsApp formatting; the name goes through
                // removeAccents while the login is sent unchanged.
                String msg = "Olá, tudo bem?\n\nGostaria de assinar o app Minha Oficina Digital.\n\n"
                        + "*Nome de usuário:* " + ReceiptPrinter.removeAccents(AppState.nomeUsuario) + "\n"
                        + "*Login:* " + AppState.loginUsuario + "\n\n"
                        + "Obrigado!";

                // The toast choice depends only on send's boolean result, not on whether the
                // message is actually delivered.
                if(WhatsAppSender.send(telefone, msg, PagarMenosActivity.this)){

                    Toast.makeText(PagarMenosActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();

                }else{

                    Toast.makeText(PagarMenosActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }
}
