// Stand-in for barteksc android-pdf-viewer's PDFView (not served), for this project's runs and
// tests. No PDF renderer is rebuilt: once a document is loaded the view shows a plain placeholder,
// the document's file name (or a "not found" line for a missing file).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String placeholder;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /** Starts configuring the display of a PDF file; load() shows it. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            placeholder = file.isFile() ? file.getName() : "PDF not found: " + file.getPath();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (placeholder != null) {
            canvas.drawText(placeholder, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
