package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photos: a camera app on the device that writes its picture where the capture intent says, and
 * the JPEG quality read back from the bytes.
 */
public final class CameraData {

    private CameraData() {
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, with the camera permission granted. */
    public static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * What the camera app does with the capture intent: writes a width x height JPEG, with the
     * EXIF orientation given, to the file behind the content URI of EXTRA_OUTPUT (the screen
     * keeps that file's path); then the screen receives the camera's answer.
     */
    public static void answerCamera(Activity screen, Intent capture, String path, int width, int height,
                                    int exifOrientation) throws Exception {
        File picture = new File(path);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (!output.equals(FileProvider.getUriForFile(screen, output.getAuthority(), picture))) {
            throw new AssertionError(output + " does not name " + path);
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Screens.idle();
    }

    /**
     * The JPEG quality the bytes were compressed at, read from the first luminance quantisation
     * value (the standard tables scaled as libjpeg scales them).
     */
    public static int jpegQuality(byte[] jpeg) {
        for (int i = 0; i + 5 < jpeg.length; i++) {
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) {
                int scale = Math.round((jpeg[i + 5] & 0xff) * 100f / 16);
                return scale <= 100 ? (200 - scale) / 2 : Math.round(5000f / scale);
            }
        }
        throw new IllegalArgumentException("no quantisation table");
    }
}
