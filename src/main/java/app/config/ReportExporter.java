/*
 * Writes a spreadsheet report with the jxl library into a Relatórios folder whose location depends
 * on AppUtils.isScopedStorage. The constructor fixes the path and a bold Arial 12 cell format.
 * openWorkbook creates writer, createSheet and loadSheet choose the current sheet, and every cell
 * method writes into that sheet. outputFile also acts as a success flag: openWorkbook nulls it
 * when the file can't be opened, and shareFile and showFolderToast then do nothing. The methods at
 * the end forward to these steps under other names.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Builds one .xls report. Call order: constructor, openWorkbook, createSheet, then the label and
 * column methods, then writeAndClose. writer stays null until openWorkbook has run.
 */
public final class ReportExporter {
    /**
     * Used for toasts, resources and starting the share chooser.
     */
    public Activity activity;
    public WritableWorkbook writer = null;
    /**
     * Bold Arial 12 font; workbookHelper wraps it.
     */
    public WritableFont workbook;
    /**
     * Target of every cell and column method; null until createSheet or loadSheet runs.
     */
    public WritableSheet sheet;
    /**
     * Shared format for every cell written through addFormattedLabel and its aliases.
     */
    public WritableCellFormat workbookHelper;
    public File outputFile;
    /**
     * Absolute path fixed in the constructor; shareFile builds its File from this string.
     */
    public String filePath;

    /**
     * fileName gets ".xls" appended; the folder is created here, before any workbook exists.
     */
    public ReportExporter(String fileName, Activity activity) {
        Locale locale = new Locale("pt", "BR");
        this.activity = activity;
        String fullFilePath;
        String dirPath;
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
        // If the folder cannot be created, the file can't be opened either: openWorkbook tells
        // the user.
        if (!outDir.exists()) { outDir.mkdirs(); }

        this.outputFile = new File(fullFilePath);
        this.filePath = outputFile.getAbsolutePath();
        this.workbook = new WritableFont(WritableFont.ARIAL, 12);
        // Font weight 700 (bold); refused once the font is locked
        try {
            workbook.setBoldStyle(WritableFont.BOLD);
        }
        catch (WriteException e) { e.printStackTrace(); }
        workbookHelper = new WritableCellFormat(workbook);
    }

    /**
     * Each call adds a sheet and makes it current, so later cell calls go to the new sheet.
     * Example: with two sheets, index 5 is clamped to 2, the new third sheet. openWorkbook must
     * have run first.
     */
    public final void createSheet(String sheetName, int sheetIndex) {
        writer.createSheet(sheetName, sheetIndex);
        // Loads by the position the sheet was inserted at, with the requested index clamped.
        loadSheet(Math.max(0, Math.min(sheetIndex, writer.getNumberOfSheets() - 1)));
    }

    public final void openWorkbook() {
        try {
            // Opening the stream creates or truncates the report file. When it can't be opened,
            // the user is told and the workbook is built in memory, so the report's other steps
            // still run; with outputFile null, nothing is then saved or shared.
            WorkbookSettings format = new WorkbookSettings();
            try {
                writer = Workbook.createWorkbook(outputFile, format);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Não foi possível criar a planilha", Toast.LENGTH_LONG).show();
                outputFile = null;
                writer = Workbook.createWorkbook(new ByteArrayOutputStream(), format);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Only switches which existing sheet the cell methods write to; it creates nothing.
     */
    public final void loadSheet(int sheetIndex) {
        sheet = writer.getSheet(sheetIndex);
    }

    /**
     * Column and row are zero-based. Write errors are only printed, so the report still finishes
     * with that cell empty.
     */
    public final void addLabel(int column, int row, String content){
        Label label = new Label(column, row, content);
        try { sheet.addCell(label); }
        catch (RowsExceededException e) { e.printStackTrace(); }
        catch(WriteException e){ e.printStackTrace(); }
    }

    /**
     * Same as addLabel, but the cell uses the shared bold format.
     */
    public final void addFormattedLabel(int column, int row, String content){
        Label label = new Label(column, row, content, workbookHelper);
        try { sheet.addCell(label); }
        catch (RowsExceededException e) { e.printStackTrace(); }
        catch(WriteException e){ e.printStackTrace(); }
    }

    /**
     * The authority must match a FileProvider declared for the app. Every app that can handle the
     * chooser gets read and write access to the file's URI.
     */
    public final void shareFile() {
        if (outputFile == null) {
            return;
        }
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
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(share);
    }

    /**
     * jxl needs write before close. If write fails, close is skipped, and the folder toast shows
     * only after both succeed.
     */
    public final void writeAndClose() {
        try {
            writer.write();
            writer.close();
            showFolderToast();
        } catch (IOException e) { e.printStackTrace(); }
        catch (WriteException e) { e.printStackTrace(); }
    }

    /**
     * Names the app folder, not its Relatórios subfolder; the message is plural when
     * AppSettings.gerarPdf is set.
     */
    private void showFolderToast() {
        if (outputFile == null) {
            return;
        }
        String path = "/" + "Minha Oficina Digital";
        if (AppUtils.isScopedStorage()) {
            path = "/" + Environment.DIRECTORY_DOWNLOADS + "/" + "Minha Oficina Digital";
        }
        if (!AppSettings.gerarPdf) {
            Toast.makeText(activity, "Arquivo criado na pasta " + path, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Arquivos criados na pasta " + path, Toast.LENGTH_LONG).show();
        }
    }

    /** First half of writeAndClose: the workbook goes to the file; close() must follow. */
    public final void write() {
        try {
            writer.write();
        } catch (IOException e) { e.printStackTrace(); }
    }

    /** Second half of writeAndClose: closes the written workbook, then the same toast. */
    public final void close() {
        try {
            writer.close();
            showFolderToast();
        } catch (IOException e) { e.printStackTrace(); }
        catch (WriteException e) { e.printStackTrace(); }
    }

    public final void finishAndNotify() {
        writeAndClose();
    }

    /**
     * lastColumn is exclusive: 4 autosizes columns 0 to 3, and 0 does nothing. Works on the
     * current sheet.
     */
    public final void autoSizeColumns(int lastColumn) {
        for (int i = 0; i < lastColumn; i++) {
            CellView column = sheet.getColumnView(i);
            column.setAutosize(true);
            sheet.setColumnView(i, column);
        }

    }

    /**
     * Only autosizes columns, with the same exclusive bound.
     */
    public final void markRows(int lastColumn) {
        autoSizeColumns(lastColumn);
    }

    public final WritableSheet getSheet() {
        return sheet;
    }

    public final WritableSheet getCurrentSheet() {
        return sheet;
    }

    // The names the report screens and listeners call these steps by.

    public final void createWorkbook() {
        // Each of these three runs openWorkbook, so calling more than one replaces writer with a
        // new workbook.
        openWorkbook();
    }

    public final void createWriter() {
        openWorkbook();
    }

    public final void create() {
        openWorkbook();
    }

    /**
     * Adds a sheet and makes it current, like createSheet.
     */
    public final void insertRow(String sheetName, int sheetIndex) {
        createSheet(sheetName, sheetIndex);
    }

    public final void selectSheet(int sheetIndex) {
        loadSheet(sheetIndex);
    }

    public final void prepareRow(int sheetIndex) {
        loadSheet(sheetIndex);
    }

    /**
     * This and the next two aliases write plain cells.
     */
    public final void writeCell(int column, int row, String content) {
        addLabel(column, row, content);
    }

    public final void addCell(int column, int row, String content) {
        addLabel(column, row, content);
    }

    public final void setCell(int column, int row, String content) {
        addLabel(column, row, content);
    }

    /**
     * This and the following aliases write cells in the bold format.
     */
    public final void writeStyledCell(int column, int row, String content) {
        addFormattedLabel(column, row, content);
    }

    public final void writeHeader(int column, int row, String content) {
        addFormattedLabel(column, row, content);
    }

    public final void addHeader(int column, int row, String content) {
        addFormattedLabel(column, row, content);
    }

    public final void addHeaderCell(int column, int row, String content) {
        addFormattedLabel(column, row, content);
    }

    public final void setHeaderCell(int column, int row, String content) {
        addFormattedLabel(column, row, content);
    }
}
