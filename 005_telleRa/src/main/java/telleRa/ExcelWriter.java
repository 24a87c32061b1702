/*
 * Writes a list of DataRecord rows as numeric cells under one header row into a new legacy-format
 * Excel workbook through Apache POI. The constructor opens the output file and creates a single
 * sheet, and writeRecords then fills, writes and closes it, so each instance serves one write.
 * Errors are logged under the tag from getTag instead of being thrown.
 */
package telleRa;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelWriter {

    public HSSFWorkbook workbook = null;
    public FileOutputStream output = null;
    public HSSFSheet sheet = null;

    /**
     * A path ending in neither "xls" nor "xlsx" gets ".xls" appended, so "report" becomes
     * "report.xls". If a step fails, the fields set after it stay null, and writeRecords then logs
     * the resulting exception and returns false.
     */
    public ExcelWriter(String path) {
        try {
            if (!path.endsWith("xls") && !path.endsWith("xlsx")) {
                path = path + ".xls";
            }
            this.workbook = new HSSFWorkbook();
            this.sheet = workbook.createSheet();
            this.output = new FileOutputStream(path);
        } catch (IOException ex) {
            AnalysisLog.error(getTag(), "", ex);
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }

    }

    public boolean writeRecords(ArrayList<DataRecord> records, String head[]) {
        try {
            HSSFFont f = workbook.createFont();
            f.setFontName("????");
            f.setFontHeightInPoints((short) 12);
            HSSFCellStyle style = workbook.createCellStyle();
            style.setFont(f);
            style.setWrapText(true);

            HSSFRow row1 = sheet.createRow(0);

            // the first header entry is skipped
            for (int i = 1; i < head.length; i++) {
                // Header i goes to column i-1, so head {a,b,c} yields columns 0 and 1 holding b
                // and c.
                HSSFCell cell = row1.createCell((short) (i - 1));
                cell.setCellStyle(style);
                cell.setCellType(1);
                cell.setCellValue(head[i]);
            }

            int len = records.size();
            // Each record fills as many columns as there are headers after the first, and column j
            // takes getDoubleValue(j, true).
            int hlen = head.length - 1;
            for (int i = 0; i < len; i++) {
                HSSFRow row = sheet.createRow(i + 1);
                DataRecord r = records.get(i);

                for (int j = 0; j < hlen; j++) {
                    writeCell(row, j, style, r.getDoubleValue(j, true));
                }
            }

            sheet.autoSizeColumn(0);
            sheet.autoSizeColumn(1);
            sheet.autoSizeColumn(2);
            sheet.autoSizeColumn(3);
            sheet.autoSizeColumn(4);
            sheet.autoSizeColumn(5);

            // The stream is closed after this write, so a second call fails on write and returns
            // false.
            workbook.write(this.output);

            this.output.close();
            return true;
        } catch (IOException ex) {
            AnalysisLog.error(getTag(), "", ex);
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }

        return false;
    }

    public void writeCell(HSSFRow row, int j, HSSFCellStyle style, double value) {
        HSSFCell cell = row.createCell((short) j);
        j++;

        cell.setCellStyle(style);
        // Type 0 is POI's numeric cell type; the header row uses 1, the string type.
        cell.setCellType(0);
        cell.setCellValue(value);

    }

    public String getTag() {
        return "PET255";
    }

}
