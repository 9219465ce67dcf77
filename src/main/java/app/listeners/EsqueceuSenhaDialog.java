/*
 * Dialog that asks for an e-mail and requests a Firebase password-reset message for it. After
 * onCreate inflates the layout, the OK button starts disabled. A text watcher turns it back on,
 * with a different text color, only while the field matches Patterns.EMAIL_ADDRESS. Tapping OK
 * calls sendPasswordResetEmail and reports the outcome with toasts on the owner activity; only a
 * successful request closes the dialog, and Cancel just dismisses it.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

public final class EsqueceuSenhaDialog extends AppCompatDialog {

    public EditText emailField;
    public TextView okButton;
    public TextView cancelButton;
    public Activity owner;
    /**
     * FirebaseAuth.getInstance() runs when the dialog is constructed, before onCreate, so the
     * instance is ready by the time OK is tapped.
     */
    public FirebaseAuth auth = FirebaseAuth.getInstance();

    public EsqueceuSenhaDialog(Context context, Activity activity) {
        // A theme of 0 lets AppCompatDialog fall back to the context's default dialog theme.
        super(context, 0);
        this.owner = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_esqueceu_asenha);

        emailField = findViewById(R.id.et_email_esqueceu_senha);
        okButton = findViewById(R.id.tv_ok_email_esqueceu_senha);
        cancelButton = findViewById(R.id.tv_cancelar_email_esqueceu_senha);

        // OK starts disabled because the field is empty; the watcher below is the only place that
        // enables it again.
        okButton.setEnabled(false);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                String emailStr = emailField.getText().toString();
                // The whole text is checked after every edit, so typing a complete address enables
                // OK and deleting its '@' disables it again.
                if(Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()){
                    okButton.setEnabled(true);
                    okButton.setTextColor(Color.parseColor("#663333"));
                }else{
                    okButton.setEnabled(false);
                    okButton.setTextColor(Color.parseColor("#7F5454"));
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailStr = emailField.getText().toString();

                // Monta e envia a requisição de redefinição de senha
                auth.sendPasswordResetEmail(emailStr).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On failure the dialog stays open so the address can be corrected and OK
                        // tapped again; the toasts use owner rather than the dialog as their
                        // context.
                        if (task.isSuccessful()) {
                            Toast.makeText(owner, "E-mail para redefinição de senha enviado", Toast.LENGTH_LONG).show();
                            dismiss();
                        } else {
                            Toast.makeText(owner, "Verifique se o e-mail informado está correto", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
