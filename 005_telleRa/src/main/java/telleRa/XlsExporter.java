/*
 * Writes rows of a Swing JTable into a one-sheet .xls workbook using Apache POI's HSSF classes.
 * The constructor creates the workbook, the sheet and the output stream. exportTable then writes a
 * fixed five-column header at row 0, copies the first total_rows rows beneath it through
 * writeCell, auto-sizes the columns, and writes and closes the stream. Constructor errors are only
 * logged and leave fields null, which makes exportTable return false.
 */
package telleRa;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 输出XLS文件
 * XLS导出excel
 */
public class XlsExporter {

    //工作簿
    public HSSFWorkbook workbook = null;
    public FileOutputStream output = null;
    public HSSFSheet sheet = null;

    public XlsExporter(String filename) {
        try {
            // "report" becomes "report.xls", while a name ending in xlsx is kept as is, though the
            // content is still an HSSF workbook.
            if (!filename.endsWith("xls") && !filename.endsWith("xlsx"))
                filename += ".xls";

            workbook = new HSSFWorkbook();
            sheet = workbook.createSheet();
            // The file is created or truncated here, before anything is exported.
            output = new FileOutputStream(filename);
        } catch (IOException ex) {
            AnalysisLog.error(tag(), "", ex);
        } catch (Exception ex) {
            AnalysisLog.error(tag(), "", ex);
        }
    }

    /**
     * 导出表格(JTable)
     * table: 所要导出的表格
     * total_rows: 一共多少需要导出的行数
     */
    public boolean exportTable(JTable table, int total_rows) {
        try {
            //默认风格
            HSSFFont font = workbook.createFont();
            font.setFontName("????");
            font.setFontHeightInPoints((short) 12);
            HSSFCellStyle style = workbook.createCellStyle();
            style.setFont(font);
            style.setWrapText(true);

            //表头
            HSSFRow title_row = sheet.createRow(0);
            // The header length also sets how many table columns are read, so the table needs at
            // least five columns holding Strings.
            String[] headline_snd = new String[]{"TimeStamp", "Origin", "Level", "User", "Description"};
            for (int i = 0; i < headline_snd.length; i++) {
                HSSFCell cell = title_row.createCell((short) i);
                cell.setCellStyle(style);
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                cell.setCellValue(headline_snd[i]);
            }

            //导出表格
            for (int i = 0; i < total_rows; i++) {
                // Table row i goes to sheet row i + 1, below the header.
                HSSFRow row = sheet.createRow(i + 1);
                for (int j = 0; j < headline_snd.length; j++) {
                    String value = (String) table.getValueAt(i, j);

                    // Values over 32767 characters, the most an Excel cell holds, are cut to their
                    // first 32700.
                    if (value != null && value.length() > 32767)
                        value = value.substring(0, 32700);
                    writeCell(row, j, style, value);
                }
            }

            //自适应列宽
            sheet.autoSizeColumn(0);
            sheet.autoSizeColumn(1);
            sheet.autoSizeColumn(2);
            sheet.autoSizeColumn(3);
            sheet.autoSizeColumn(4);

            // The stream is closed after writing, so each exporter can export only once.
            workbook.write(output);
            output.close();
        } catch (IOException ex) {
            AnalysisLog.error(tag(), "", ex);
            return false;
        } catch (Exception ex) {
            AnalysisLog.error(tag(), "", ex);
            return false;
        }

        return true;
    } //exportTable

    public void writeCell(HSSFRow row, int j, HSSFCellStyle style, String value) {
        HSSFCell cell = row.createCell((short) j);
        j++;
        cell.setCellStyle(style);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setCellValue(value);
    }

    public String tag() {
        return "PET288";
    }


} //class
