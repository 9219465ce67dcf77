/*
 * Shows an image loaded from a file path in a crop view, lets the user rotate it from the menu,
 * and returns the cropped picture to the caller as JPEG bytes. The optional "fotoAvaria" extra
 * sets the crop shape (3:4 when it is absent, 1:1 when it is present) and the JPEG quality (15 or
 * 20). It is passed back unchanged so the caller can tell which photo came back. statusCropImage
 * takes a View so it can act as a click handler, and it ends the activity.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class CortarImagemActivity extends AppCompatActivity {

    public Toolbar bar;
    public CropImageView mCropImageView;
    public String fotoAvaria;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cortar_imagem);

        bar = (Toolbar) findViewById(R.id.toolbar_cortar_imagem);
        mCropImageView = (CropImageView) findViewById(R.id.mCropImageView);

        bar.setTitle("Cortar imagem");
        setSupportActionBar(bar);

        String file = getIntent().getStringExtra("file");
        fotoAvaria = getIntent().getStringExtra("fotoAvaria");

        Bitmap bitmap;
        try {
            // decodeFile returns null for an unreadable path. The getWidth call then throws, and
            // the catch below leaves the crop view empty.
            bitmap = BitmapFactory.decodeFile(file);
            // Only large images are shrunk. For example, 4000x3000 becomes 500x375 on API 25 or
            // lower, and 1000x750 on newer APIs.
            if (bitmap.getWidth() >= 2000 || bitmap.getHeight() >= 2000) {
                // RESIZE: reduz a imagem para 1/8 até a api 25 e para 1/4 nas demais
                if (Build.VERSION.SDK_INT <= 25) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 8), (int) (bitmap.getHeight() / 8), true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 4), (int) (bitmap.getHeight() / 4), true);
                }
            }

            mCropImageView.setImageBitmap(bitmap);
            // This rotates the View itself, not the bitmap. statusCropImage reads this rotation
            // back and bakes it into the output pixels.
            mCropImageView.setRotation(90);
            if (fotoAvaria == null){
                mCropImageView.setAspectRatio(3, 4);
            }else{
                mCropImageView.setAspectRatio(1, 1);
            }

            // Fixing the ratio keeps the crop window at the shape chosen just above while the user
            // drags it.
            mCropImageView.setFixedAspectRatio(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_girar_imagem, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.girar_direita:
                mCropImageView.rotateImage(90);
                return true;

            case R.id.girar_esquerda:
                mCropImageView.rotateImage(-90);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void statusCropImage(View view) {
        Matrix matrix = new Matrix();
        // getRotation returns the View rotation set in onCreate (90). Turns made from the menu go
        // through rotateImage on the crop view instead.
        float degrees = mCropImageView.getRotation();
        matrix.setRotate(degrees);

        // Scaling to the crop's own width and height yields a copy of the same size.
        Bitmap croppedImage = Bitmap.createScaledBitmap(this.mCropImageView.getCroppedImage(), this.mCropImageView.getCroppedImage().getWidth(), this.mCropImageView.getCroppedImage().getHeight(), true);
        // Applying the matrix makes the saved image match what the rotated view showed on screen.
        Bitmap b = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (fotoAvaria == null){
            b.compress(Bitmap.CompressFormat.JPEG, 15, baos);
        }else{
            b.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        }

        byte[] byteArray = baos.toByteArray();

        // passa o byte array para a activity que chamou
        Intent data = new Intent();
        data.putExtra("fotoCortada", byteArray);
        data.putExtra("fotoAvaria", fotoAvaria);

        // The caller receives the bytes under "fotoCortada" and the original "fotoAvaria" value in
        // its onActivityResult.
        setResult(RESULT_OK, data);

        finish(); // volta para a tela anterior, chama o método onActivityResult ao retornar a activity
    }
}
