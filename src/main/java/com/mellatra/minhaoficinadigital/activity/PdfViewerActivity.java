/*
 * Displays a PDF whose path arrives in the "file" intent extra, and offers a menu action that
 * shares the same file. onCreate reads all extras and defaults the file path and entry type to
 * empty strings. It passes the message and phone to WhatsAppSender only when both are non-empty,
 * then loads the file into the PDFView. The share action turns filePath into a FileProvider
 * content URI, so the file must lie in a path the provider is configured for.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.WhatsAppSender;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.util.List;


public class PdfViewerActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public PDFView pdfView;
    public String filePath;
    public String message;
    public String phone;
    public String tipoEntrada;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        toolbar = (Toolbar) findViewById(R.id.toolbar_pdfviewer);
        pdfView = findViewById(R.id.pdfView);
        toolbar.setTitle("PDF gerado");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        filePath = getIntent().getStringExtra("file");
        message = getIntent().getStringExtra("mensagem");
        phone = getIntent().getStringExtra("telefone");
        tipoEntrada = getIntent().getStringExtra("tipoEntrada");

        // Null extras become "" so that the string switch below, which would throw on null, and
        // new File(filePath) always get a value.
        filePath = filePath != null ? filePath : "";
        tipoEntrada = tipoEntrada != null ? tipoEntrada : "";

        // The message goes out only when both extras are present and non-empty; on success the
        // toast depends on tipoEntrada, and unknown types show none.
        if (message != null && phone != null && !message.isEmpty() && !phone.isEmpty()) {
            boolean success = WhatsAppSender.send(phone, message, this);
            if (success) {
                switch (tipoEntrada) {
                    case "Entrada":
                        Toast.makeText(PdfViewerActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        Toast.makeText(PdfViewerActivity.this, "Lembre-se de adicionar o código QR à mensagem", Toast.LENGTH_SHORT).show();
                        break;
                    case "Orcamento":
                        Toast.makeText(PdfViewerActivity.this, "Preparando WhatsApp para envio do orçamento...", Toast.LENGTH_SHORT).show();
                        break;
                    case "Agendamento":
                        Toast.makeText(PdfViewerActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        break;
                    case "RevisaoProgramada":
                        Toast.makeText(PdfViewerActivity.this, "Preparando WhatsApp para envio da revisão programada...", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(PdfViewerActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
            }
        }

        pdfView.fromFile(new File(filePath)).load();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdf_compartilhar, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.compartilhar_pdf:
                Toast.makeText(PdfViewerActivity.this, "Compartilhar PDF...", Toast.LENGTH_SHORT).show();
                // The authority is the package name plus ".fileprovider"; getUriForFile throws
                // IllegalArgumentException when the file lies outside the provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(this.getApplicationContext(),
                        this.getApplicationContext()
                                .getPackageName() + ".fileprovider",
                        new File(filePath));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("application/pdf");
                Intent chooser = Intent.createChooser(shareIntent,
                        getResources().getText(R.string.compartilhar_pdf));

                // Each package that resolves the chooser intent is granted read and write access
                // to the URI before the chooser starts.
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivity(chooser);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
