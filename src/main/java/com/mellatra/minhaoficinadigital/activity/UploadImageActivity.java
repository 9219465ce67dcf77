/*
 * Manages the workshop's logo image in storage. Choosing an image goes through two activity
 * results: request 20 returns a gallery URI, which is copied to a cache file and handed to
 * CortarImagemActivity, and request 300 returns the cropped bytes. Those bytes are then decoded,
 * shown and kept in fields. Enviar uploads the kept bytes and hands the outcome to listener
 * classes together with a progress dialog. Remover asks for confirmation, deletes the stored
 * object and clears the shared AppSettings.logo and flagLogotipo, also writing the flag to the
 * database.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.DatabasePaths;
import app.listeners.ProgressoEnvioListener;
import app.listeners.UploadFalhaListener;
import app.listeners.UploadSuccessCallback;
import app.settings.AppSettings;

/**
 * The workshop's logo: an image chosen from the gallery, cropped in CortarImagemActivity and
 * uploaded to storage at "imagens/<workshop>/logotipo", where the main screen loads it from; or
 * the logo removed.
 */
public class UploadImageActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageView imagemLogotipo;
    public Button botaoEscolher, botaoEnviar, botaoRemover;
    /** The cropped image, as uploaded, and its bytes; null until an image is cropped. */
    public Bitmap logotipo;
    /**
     * Set together with logotipo only when the cropped bytes decode, and cleared on removal.
     * enviarLogotipo refuses to upload while it is null.
     */
    public byte[] bytesLogotipo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);

        toolbar = findViewById(R.id.toolbar_upload_image);
        imagemLogotipo = findViewById(R.id.iv_upload_logotipo);
        botaoEscolher = findViewById(R.id.bt_escolher_logotipo);
        botaoEnviar = findViewById(R.id.bt_enviar_logotipo);
        botaoRemover = findViewById(R.id.bt_remover_logotipo);

        toolbar.setTitle("Logotipo");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        // The arrow closes the screen through this navigation listener rather than through
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(v -> finish());

        // The logo held in AppSettings is shown on opening, but bytesLogotipo stays null, so an
        // upload still requires picking a new image.
        if (AppSettings.logo != null) {
            imagemLogotipo.setImageBitmap(AppSettings.logo);
        }

        botaoEscolher.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 20 is matched in onActivityResult to take the chosen image.
            startActivityForResult(Intent.createChooser(intent, "Selecione a imagem"), 20);
        });

        botaoEnviar.setOnClickListener(v -> enviarLogotipo());

        botaoRemover.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(UploadImageActivity.this);
            builder.setTitle("Remover logotipo");
            builder.setMessage("Deseja remover o logotipo?");
            // The "Não" button has no listener, so it only dismisses the dialog.
            builder.setPositiveButton("Sim", (dialog, which) -> removerLogotipo());
            builder.setNegativeButton("Não", null);
            builder.show();
        });
    }

    public final StorageReference referenciaLogotipo() {
        // The path is built from the establishment id at each call, and the same reference serves
        // both upload and delete.
        return AppSettings.getStorage().child("imagens/" + DatabasePaths.establishmentId + "/logotipo");
    }

    /** Uploads the cropped image, showing its progress; the listeners finish the job. */
    public final void enviarLogotipo() {
        if (bytesLogotipo == null) {
            Toast.makeText(this, "Escolha uma imagem", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog cannot be dismissed with back and is passed to all three listeners, which
        // receive the upload's outcome and progress.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Logotipo");
        dialog.setMessage("Enviando... 0%");
        dialog.setCancelable(false);
        dialog.show();
        // putBytes sends the cropped image bytes exactly as CortarImagemActivity returned them.
        UploadTask task = referenciaLogotipo().putBytes(bytesLogotipo);
        task.addOnSuccessListener(new UploadSuccessCallback(this, dialog))
                .addOnFailureListener(new UploadFalhaListener(this, dialog))
                .addOnProgressListener(new ProgressoEnvioListener(dialog));
    }

    /** Deletes the stored logo and marks the workshop as having none. */
    public final void removerLogotipo() {
        // A complete listener runs whether the delete succeeded or failed, so the local state and
        // the flag are cleared in both cases.
        referenciaLogotipo().delete().addOnCompleteListener(task -> {
            AppSettings.flagLogotipo = "NAO";
            AppSettings.logo = null;
            // The "NAO" flag is stored under configuracoes/temLogotipo of the establishment.
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes")
                    .child("temLogotipo").setValue(AppSettings.flagLogotipo);
            logotipo = null;
            bytesLogotipo = null;
            imagemLogotipo.setImageDrawable(null);
            Toast.makeText(UploadImageActivity.this, "Logotipo removido", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns RESULT_CANCELED or no URI, and that result is ignored.
        if (requestCode == 20 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The crop screen reads a file, so the chosen image is copied to one first.
            File arquivo = new File(getCacheDir(), "logotipo.jpg");
            // FileOutputStream truncates the same cache file on each pick. Try-with-resources
            // closes both streams, even when the copy fails.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(arquivo)) {
                // openInputStream may return null, so that case is raised as an IOException and
                // reaches the same toast.
                if (in == null) {
                    throw new IOException("Imagem ilegível: " + data.getData());
                }
                // The copy moves 8 KB at a time. Only the count actually read is written, because
                // the last chunk is usually shorter, and read returns -1 at the end.
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Problema ao abrir a imagem", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, CortarImagemActivity.class);
            intent.putExtra("file", arquivo.getAbsolutePath());
            intent.putExtra("fotoAvaria", "logotipo");
            startActivityForResult(intent, 300);
        } else if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            byte[] bytes = data.getByteArrayExtra("fotoCortada");
            // Bytes that are missing or do not decode leave the previous image and bytes
            // unchanged.
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                bytesLogotipo = bytes;
                logotipo = bitmap;
                imagemLogotipo.setImageBitmap(logotipo);
            }
        }
    }
}
