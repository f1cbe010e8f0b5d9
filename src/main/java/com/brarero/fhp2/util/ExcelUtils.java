/*
 * Writes .xls files with the jxl library in two steps. initExcel must run first to create the
 * file. writeObjListToExcel then reopens that file, copies it into a writable workbook and adds
 * the given rows under the last filled row of the first sheet. Only the second method reports its
 * outcome, through SaveCallBack.
 */
package com.brarero.fhp2.util;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes .xls files with jxl: initExcel makes the file with its title row, writeObjListToExcel
 * appends the rows below it.
 */
public class ExcelUtils {

    public interface SaveCallBack {
        void onResult(boolean isSuccess);
    }

    public static void initExcel(String fileName, String sheetName, String[] titles) {
        try {
            // Starts a new workbook at this path. Its one sheet gets the titles in row 0, columns
            // 0 onward.
            WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < titles.length; col++) {
                sheet.addCell(new Label(col, 0, titles[col]));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal that the file is missing.
            e.printStackTrace();
        }
    }

    public static void writeObjListToExcel(List<? extends List<String>> rows, String fileName, Context context, SaveCallBack callBack) {
        try {
            File file = new File(fileName);
            // The file must already exist, normally made by initExcel. Otherwise this throws and
            // the callback gets false.
            Workbook existing = Workbook.getWorkbook(file);
            WritableWorkbook workbook = Workbook.createWorkbook(file, existing);
            WritableSheet sheet = workbook.getSheet(0);
            // getRows is the count of filled rows, which is also the first empty row index.
            // Example: after initExcel alone it is 1, so the new rows start at row 1.
            int first = sheet.getRows();
            for (int row = 0; row < rows.size(); row++) {
                for (int col = 0; col < rows.get(row).size(); col++) {
                    sheet.addCell(new Label(col, first + row, rows.get(row).get(col)));
                }
            }
            workbook.write();
            workbook.close();
            existing.close();
            // The callback runs on the calling thread, after both workbooks are closed.
            callBack.onResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResult(false);
        }
    }
}
