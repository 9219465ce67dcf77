/*
 * Handles the result of creating a Firebase account. On success it sends a verification e-mail.
 * Whatever that send returns, it then shows a toast, sets the display name from novoUsuario, opens
 * VerificarEmailUsuarioActivity with the user and the typed password, and closes the sign-up
 * screen. On failure it shows only a toast, chosen by the exception's class name.
 */
package app.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.mellatra.minhaoficinadigital.activity.CadastrarUsuarioActivity;
import com.mellatra.minhaoficinadigital.activity.VerificarEmailUsuarioActivity;

public final class SignUpCompleteListener implements OnCompleteListener<AuthResult> {

    public final CadastrarUsuarioActivity activity;

    public final FirebaseAuth auth;

    public SignUpCompleteListener(CadastrarUsuarioActivity activity, FirebaseAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {

        if (task.isSuccessful()) {

            // The message below depends on the inner task's result; navigation happens either way,
            // since the account already exists.
            this.auth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    Toast.makeText(
                            activity,
                            task.isSuccessful()
                                    ? "Usu\u00e1rio cadastrado com sucesso.\nE-mail de confirma\u00e7\u00e3o enviado."
                                    : "Usu\u00e1rio cadastrado com sucesso.\nN\u00e3o foi poss\u00edvel enviar o e-mail de confirma\u00e7\u00e3o.",
                            Toast.LENGTH_LONG
                    ).show();

                    String nome = activity.novoUsuario.getNome();
                    // The profile update is started but not awaited, so navigation goes ahead
                    // without its result.
                    auth.getCurrentUser().updateProfile(
                            new UserProfileChangeRequest.Builder().setDisplayName(nome).build()
                    );

                    Intent intent = new Intent(activity, VerificarEmailUsuarioActivity.class);
                    // novoUsuario is passed as an extra, so its type has to be Serializable or
                    // Parcelable.
                    intent.putExtra("login", activity.novoUsuario);
                    intent.putExtra("password", activity.campoSenha.getText().toString());
                    activity.startActivity(intent);

                    // Finishing takes the sign-up screen off the back stack, so Back does not
                    // return to the form.
                    activity.finish();
                }
            });
        } else {
            // Matched by simple class name: only that exact class gets the duplicate e-mail
            // message, and any other failure gets the generic one.
            if (task.getException().getClass().getSimpleName().equals("FirebaseAuthUserCollisionException")) {
                Toast.makeText(
                        activity,
                        "E-mail j\u00e1 cadastrado",
                        Toast.LENGTH_SHORT
                ).show();
            }
            else {
                Toast.makeText(
                        activity,
                        "Verifique os dados informados",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }
}
