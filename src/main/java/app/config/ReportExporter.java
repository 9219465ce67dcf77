package app.config;

import app.settings.AppSettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mellatra.minhaoficinadigital.R;

import ga.c2_2;
import ga.d2_2;
import ga.g1_2;
import ga.n0_2;
import ga.r1_2;
import ga.x_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import y3.bh;

/**
 * Builds one .xls report. Call order: constructor, openWorkbook, createSheet, then the label and
 * column methods, then writeAndClose. writer stays null until openWorkbook succeeds.
 */
public final class ReportExporter {
    public Activity activity;
    public d2_2 writer = null;
    public fa.j_2 workbook;
    public fa.l_2 sheet;
    public fa.i_2 workbookHelper;
    public File outputFile;
    public String filePath;

    public ReportExporter(String fileName, Activity activity) {
        Locale locale = new Locale("pt", "BR");
        this.activity = activity;
        String fullFilePath;
        String dirPath;
        // On API 30 and up the folder sits under Downloads; below that, directly at the storage
        // root.
        if (AppUtils.isScopedStorage()) {
            fullFilePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital"
                    + File.separator + "Relatórios" + File.separator + fileName + ".xls";
            dirPath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Minha Oficina Digital"
                    + File.separator + "Relatórios";
        } else {
            fullFilePath = Environment.getExternalStorageDirectory() + File.separator + "Minha Oficina Digital" +
                    File.separator + "Relatórios" + File.separator + fileName + ".xls";
            dirPath = Environment.getExternalStorageDirectory() + File.separator +
                    "Minha Oficina Digital" + File.separator + "Relatórios";
        }
        File outDir = new File(dirPath);
        boolean isCreated = true;
        if (!outDir.exists()) { isCreated = outDir.mkdirs(); }
        // If the folder cannot be created, outputFile, workbook and workbookHelper stay null and
        // every later call fails.
        if (isCreated) {

            this.outputFile = new File(fullFilePath);
            this.filePath = outputFile.getAbsolutePath();
            this.workbook = new fa.j_2(12, ea.j_2.c, ea.d_2.d, ea.i_2.c);
            // Font weight 700 (bold); refused once the font is locked
            try {
                if (workbook.n) {
                    throw new n0_2(n0_2.e);
                }
                bh.m(!workbook.n);
                workbook.h = 700;
            }
            catch (fa.n_2 e) { e.printStackTrace(); }
            workbookHelper = new fa.i_2(workbook);
        }
    }

    /**
     * A sheetIndex of zero or below inserts at the front; one above the sheet count appends. For
     * example, index 9 with 3 sheets inserts at position 3.
     */
    public final void createSheet(String sheetName, int sheetIndex) {
        d2_2 workbookWriter = writer;
        c2_2 wrapperSheet = new c2_2(sheetName, workbookWriter.g, workbookWriter.f, workbookWriter.n,
                workbookWriter.p, workbookWriter);
        int insertedIndex;
        if (sheetIndex <= 0) {
            workbookWriter.h.add(0, wrapperSheet);
            insertedIndex = 0;
        } else if (sheetIndex > workbookWriter.h.size()) {
            insertedIndex = workbookWriter.h.size();
            workbookWriter.h.add(wrapperSheet);
        } else {
            workbookWriter.h.add(sheetIndex, wrapperSheet);
            insertedIndex = sheetIndex;
        }
        // Shift the sheet references that point at or after the inserted sheet
        x_2 externalSheets = workbookWriter.j;
        if (externalSheets != null) {
            for (x_2.a_2 reference : (ArrayList<x_2.a_2>) externalSheets.f) {
                if (reference.b >= insertedIndex) {
                    reference.b++;
                }
                if (reference.c >= insertedIndex) {
                    reference.c++;
                }
            }
        }
        // Only the first name record is touched, and only when its f equals r1_2.m; it is given
        // the sheet count after the insertion.
        ArrayList names = workbookWriter.k;
        if (names != null && names.size() > 0) {
            r1_2 name = (r1_2) workbookWriter.k.get(0);
            if (name.f == r1_2.m) {
                int sheetCount = workbookWriter.h.size();
                bh.m(name.f == r1_2.m);
                name.h = sheetCount;
                name.m();
            }
        }
        // Loads by the requested index, not by insertedIndex.
        loadSheet(sheetIndex);
    }

    public final void openWorkbook() {
        try {
            // Opening the stream creates or truncates the report file. On failure writer keeps its
            // previous value.
            FileOutputStream fos = new FileOutputStream(outputFile);
            y9.j_2 format = new y9.j_2();
            writer = new d2_2(fos, format);
        } catch (IOException e) { e.printStackTrace(); }
    }

    public final void loadSheet(int sheetIndex) {
        sheet = writer.e(sheetIndex);
    }

    /**
     * Writes an unformatted cell; any failure is printed and the cell is dropped.
     */
    public final void addLabel(int column, int row, String content){
        fa.d_2 label = new fa.d_2(column, row, content);
        try { sheet.f(label); }
        catch (g1_2 e) { e.printStackTrace(); }
        catch(fa.n_2 e){ e.printStackTrace(); }
    }

    /**
     * Same as addLabel, but the cell uses workbookHelper, built on the weight-700 workbook
     * settings.
     */
    public final void addFormattedLabel(int column, int row, String content){
        fa.d_2 label = new fa.d_2(column, row, content, workbookHelper);
        try { sheet.f(label); }
        catch (g1_2 e) { e.printStackTrace(); }
        catch(fa.n_2 e){ e.printStackTrace(); }
    }

    public final void shareFile() {
        // The authority must match the FileProvider declared for this package, package name plus
        // ".fileprovider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                activity.getApplicationContext(),
                activity.getApplicationContext().getPackageName() + ".fileprovider",
                new File(filePath));
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("application/vnd.ms-excel");
        Intent share = Intent.createChooser(i, activity.getResources().getText(R.string.compartilhar_xls));
        PackageManager pm = activity.getPackageManager();
        // Each package that resolves the chooser gets read and write access to the content URI,
        // which it could not open otherwise.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(share);
    }

    public final void writeAndClose() {
        try {
            // Both writer calls must finish before the toast; an exception skips the toast and is
            // only printed.
            writer.g();
            writer.b();
            // The path shown stops at the app folder and leaves out the Relatórios subfolder.
            String path = "/" + "Minha Oficina Digital";
            if (AppUtils.isScopedStorage()) {
                path = "/" + Environment.DIRECTORY_DOWNLOADS + "/" + "Minha Oficina Digital";
            }
            if (!AppSettings.multipleFiles) {
                Toast.makeText(activity, "Arquivo criado na pasta " + path, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Arquivos criados na pasta " + path, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) { e.printStackTrace(); }
        catch (fa.n_2 e) { e.printStackTrace(); }
    }

    /**
     * Covers columns 0 to lastColumn - 1; zero or a negative value changes nothing. Each column is
     * read, changed, then passed back to the sheet.
     */
    public final void autoSizeColumns(int lastColumn) {
        for (int i = 0; i < lastColumn; i++) {
            y9.d_2 column = sheet.a(i);
            column.f = true;
            sheet.c(i, column);
        }

    }

    public final fa.l_2 getSheet() {
        return sheet;
    }
}
