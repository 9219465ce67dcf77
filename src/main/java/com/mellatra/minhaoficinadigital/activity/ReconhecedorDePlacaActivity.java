/*
 * Shows the plate-recognition screen and, on Android 6.0 and later, asks for the camera permission
 * through PermissionUtils. Each denied result from a permission request opens PermissionUtils'
 * denial dialog.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Surface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellatra.minhaoficinadigital.R;

import app.config.PermissionUtils;

public class ReconhecedorDePlacaActivity extends AppCompatActivity {

    /**
     * Filled once, when the class loads, by the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    public String[] permissoesCamera = {Manifest.permission.CAMERA};

    static {
        // Maps each Surface rotation constant to a degree value, e.g. ROTATION_90 to 0 and
        // ROTATION_180 to 270.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconhecedor_de_placa);

        ImageView iv_foto               = findViewById(R.id.iv_foto);

        Button bt_capturar_placa        = findViewById(R.id.bt_capturar_placa);
        Button bt_reconhecer_placa      = findViewById(R.id.bt_reconhecer_placa);

        TextView tv_placa_reconhecida   = findViewById(R.id.tv_placa_reconhecida);

        // Runtime permission requests exist only from API 23 (M); older versions grant manifest
        // permissions at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtils.checkPermissions(permissoesCamera, ReconhecedorDePlacaActivity.this);

    }

    /**
     *  Trata o resultado da requisição das permissões necessárias
     * para a utilização do aplicativo
     **/
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, so results of any request are handled here. An empty
        // grantResults, as when a request is interrupted, shows no dialog, and with only the
        // camera permission requested the dialog shows at most once.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Alerta o usuário para cada permissão negada no vetor de resultados
        for(int resultado : grantResults)
            if (resultado == PackageManager.PERMISSION_DENIED)
                PermissionUtils.showPermissionDeniedDialog(this, true);

    }
}
