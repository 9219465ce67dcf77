/*
 * Runtime-permission helpers for an Activity. checkPermissions collects the permissions not yet
 * granted and requests only those. showPermissionDeniedDialog tells the user how to grant them in
 * system settings and can close the activity afterwards. The answer to the request arrives later
 * in the activity's onRequestPermissionsResult, not in the return value.
 */
package app.config;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    public static void showPermissionDeniedDialog(Activity activity, boolean toCloseAtTheEnd) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Permissão negada");
        dialog.setMessage("Para utilizar todos os recursos do app é necesssário aceitar a(s) permissão(ões).\n\n" +
                "Para isso, acesse as configurações do seu aparelho. Em seguida, clique em \"Aplicativos\" > " +
                "\"Minha Oficina Digital\" > \"Permissões\".\n\nNa tela que surgir, permita todas as permissões " +
                "solicitadas pelo app.\n\nEm caso de dúvida, entre em contato conosco por WhatsApp: (00) 90000-0000.");
        // Not cancelable, so only Ok dismisses it; with toCloseAtTheEnd true, Ok also finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", (dialog1, which) -> {
            if (toCloseAtTheEnd) {
                activity.finish();
            }
        });
        dialog.create().show();
    }

    /**
     * Returns true at once when every permission is granted, which includes an empty array.
     * Otherwise it requests only the missing ones and returns false before the user answers.
     */
    public static boolean checkPermissions(String[] permissions, Activity activity) {
        List<String> permissionNotGranted = new ArrayList<>();

        for (String permission : permissions) {
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(activity, permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!isPermissionGranted) { permissionNotGranted.add(permission);}
        }

        if (permissionNotGranted.isEmpty()) {
            return true;
        }

        // Se houver alguma permissão pendente, solicite novamente
        String[] request = new String[permissionNotGranted.size()];
        permissionNotGranted.toArray(request);
        // Request code 1 identifies this request in the activity's result callback.
        ActivityCompat.requestPermissions(activity, request, 1);
        return false;
    }
}
