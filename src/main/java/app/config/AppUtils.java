/*
 * Static helpers for saving images, sizing text and loading startup values. The two save methods
 * compress a bitmap to JPEG in memory and pick a folder under external storage by isScopedStorage.
 * They create that folder when it is missing, write the bytes and ask the media scanner to index
 * the file through scanMediaFile; errors are only printed. loadEstablishmentId and
 * initEndOfDayDate fill the shared static fields DatabasePaths.establishmentId and
 * AppState.endDate, and leave them alone while they are set. The other methods return a value
 * built from their inputs, the clock, a random source or the platform version, without touching
 * shared state.
 */
package app.config;

import app.format.DateUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public final class AppUtils {
    /**
     * Asks the media scanner to index the file so gallery and file apps can see it; both save
     * methods call this after writing.
     */
    public static void scanMediaFile(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * The timestamp gives 12 digits and the random part is 10000 to 99998, so the id is 17
     * characters. Two calls in the same second differ only by the random part, which can repeat.
     */
    public static String generateFileId() {
        Random random = new Random();
        int randomNumber = random.nextInt(89999) + 10000;
        return DateUtils.formatDate("yyMMddHHmmss", new Date()) + randomNumber;
    }

    /**
     * Longer text gets a smaller scale: over 400 chars gives 12, over 350 gives 13, over 300 gives
     * 14, over 250 gives 15, else 16; null counts as empty. The bounds are strict, so exactly 250
     * chars still gives 16. Example: 320 chars fails the first two tests and passes the >300 test,
     * giving 14.
     */
    public static int getTextScale(String text) {
        if(text == null) { text = ""; }
        int textScale = 16;
        if (text.length() > 400) {
            textScale = 12;
        } else if (text.length() > 350) {
            textScale = 13;
        } else if (text.length() > 300) {
            textScale = 14;
        } else if (text.length() > 250) {
            textScale = 15;
        }
        return textScale;
    }

    //Retorna um número aleatório de três dígitos (100 a 998)
    public static int randomThreeDigits() {
        Random random = new Random();
        // nextInt(899) yields 0 to 898, and adding 100 shifts that into three digits.
        int randomNumber = random.nextInt(899);
        int lastSixDigits = randomNumber + 100;
        return lastSixDigits;
    }

    //Formata o número de celular
    public static String formatPhone(String phone) {
        // Only strings of exactly 10 or 11 characters without "(" are changed; null, empty or
        // other input comes back as given, and the characters are not checked to be digits.
        // Example, 11 chars: 11987654321 becomes (11) 98765-4321. Example, 10 chars: 1133334444
        // becomes (11) 3333-4444.
        if (phone != null && !phone.isEmpty()) {
            if (!phone.contains("(")) {
                if (phone.length() == 11) { //CELULAR
                    StringBuilder st = new StringBuilder("(");
                    st.append(phone.substring(0, 2))
                            .append(") ")
                            .append(phone.substring(2, 7))
                            .append("-")
                            .append(phone.substring(7, 11));
                    phone = st.toString();
                } else if (phone.length() == 10) { //FIXO
                    StringBuilder st = new StringBuilder("(");
                    st.append(phone.substring(0, 2))
                            .append(") ")
                            .append(phone.substring(2, 6))
                            .append("-")
                            .append(phone.substring(6, 10));
                    phone = st.toString();
                }
            }
        }
        return phone;
    }

    //Buscar e guarda o número do identificador do estabelecimento que fica no arquivo de propriedades
    public static void loadEstablishmentId(Context context) {
        // Preferences are read only while the field is null or empty. A missing key yields empty,
        // so the next call reads them again.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            SharedPreferences settings = context.getSharedPreferences("preferencias.properties", Context.MODE_PRIVATE);
            settings.edit();
            DatabasePaths.establishmentId = settings.getString("Identificador estabelecimento", "");
        }
    }

    //Retorna o dígito mais alto, de 1 a 5, que estiver dentro da string
    public static int getHighestDigit(String historic) {
        // Tests run from 5 down, so the first hit is the highest digit. Returns 0 when none of 1
        // to 5 appears, so "0" or "9" alone give 0. Example: "2;5;1" gives 5. historic must not be
        // null.
        int digit = 0;
        if(historic.contains("5")) {
            digit = 5;
        } else if(historic.contains("4")) {
            digit = 4;
        } else if(historic.contains("3")) {
            digit = 3;
        } else if(historic.contains("2")) {
            digit = 2;
        } else if(historic.contains("1")) {
            digit = 1;
        }
        return digit;
    }

    //Reduz o tamanho do QR Code, conforme a versão do Android e o modelo do aparelho
    public static Bitmap scaleQrBitmap(String deviceModel, Bitmap qrBitmap) {
        // On API 25 and lower each side is divided by 8, or by 12 when the model contains
        // lowercase "moto"; on newer versions it is divided by 4. Example, 800 px: 100, 66
        // (integer division) or 200. Sides shorter than the divisor become 0, which
        // createScaledBitmap rejects.
        if (Build.VERSION.SDK_INT <= 25) {
            if (!deviceModel.contains("moto")) {
                qrBitmap = Bitmap.createScaledBitmap(qrBitmap, qrBitmap.getWidth() / 8,
                        qrBitmap.getHeight() / 8, true);
            } else {
                qrBitmap = Bitmap.createScaledBitmap(qrBitmap, qrBitmap.getWidth() / 12,
                        qrBitmap.getHeight() / 12, true);
            }
        } else {
            qrBitmap = Bitmap.createScaledBitmap(qrBitmap, qrBitmap.getWidth() / 4,
                    qrBitmap.getHeight() / 4, true);
        }
        return qrBitmap;
    }

    //Salva em arquivo o QR Code gerado
    public static void saveQrCode(Bitmap qrBitmap, String name, String fileId, Activity activity) {
        // Pairing name with fileId, such as one from generateFileId, gives each saved code its own
        // file.
        String fileName = name + "-" + fileId + ".jpg";
        String filePath = "";
        String qrCodePath = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the highest JPEG quality; the bytes are ready before any file is
        // opened.
        qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // From API 30 the app folder sits under Downloads; before that it sits directly under the
        // external storage root.
        if (isScopedStorage()) {
            filePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital"
                    + File.separator + "QR Code" + File.separator + fileName;
            qrCodePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital"
                    + File.separator + "QR Code";
        } else {
            filePath = Environment.getExternalStorageDirectory() + File.separator + "Minha Oficina Digital" +
                    File.separator + "QR Code" + File.separator + fileName;
            qrCodePath = Environment.getExternalStorageDirectory() + File.separator +
                    "Minha Oficina Digital" + File.separator + "QR Code";
        }
        File folder = new File(qrCodePath);
        boolean success = true;
        // If mkdirs fails, nothing is written and the caller is not told.
        if (!folder.exists()) { success = folder.mkdirs(); }
        if (success) {
            File f = new File(filePath);

            FileOutputStream fos = null;
            try {
                // createNewFile returns false for an existing file; the stream below then
                // overwrites its contents.
                f.createNewFile();
                fos = new FileOutputStream(f);
                fos.write(bytes.toByteArray());
                scanMediaFile(f.getAbsolutePath(), activity);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try { fos.close(); }
                    catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
    }

    //Salva a imagem em um arquivo temporário e retorna o caminho dele
    public static String saveTempImage(Bitmap tempBitmap, Activity activity) {
        // A fixed name means each call overwrites the previous temporary image.
        String fileName = "imagem.jpg";
        String filePath = "";
        String qrCodePath = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Under scoped storage the file goes straight into the app folder; otherwise it goes into
        // its Tmp subfolder.
        if (isScopedStorage()) {
            filePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital"
                    + File.separator + fileName;
            qrCodePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital";
        } else {
            filePath = Environment.getExternalStorageDirectory() + File.separator + "Minha Oficina Digital" +
                    File.separator + "Tmp" + File.separator + fileName;
            qrCodePath = Environment.getExternalStorageDirectory() + File.separator +
                    "Minha Oficina Digital" + File.separator + "Tmp";
        }
        File folder = new File(qrCodePath);
        boolean success = true;
        if (!folder.exists()) { success = folder.mkdirs(); }
        if (success) {
            File f = new File(filePath);

            FileOutputStream fos = null;
            try {
                f.createNewFile();
                fos = new FileOutputStream(f);
                fos.write(bytes.toByteArray());
                scanMediaFile(f.getAbsolutePath(), activity);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The path is returned whether or not the folder and write succeeded.
        return filePath;
    }

    //Incializar a variável data final do dia
    public static void initEndOfDayDate() {
        // endDate is set once: while it is non-null, later calls keep the stored value, even on a
        // later day.
        if (AppState.endDate == null) {
            String date = "";
            String hour = "";
            // Today's yyyyMMdd paired with 235959 marks the last second of the current day.
            date = DateUtils.formatDate("yyyyMMdd", new Date());
            hour = "235959";
            //final formato de timestamp, ano, mês, dia, hora, minuto e segundo
            AppState.endDate = DateUtils.parseDateTime(date, hour);
        }
    }

    //Define se vamos utilizar o Scoped Storage
    //Scoped Storage é utilizado a partir da API 30, Android 11
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
