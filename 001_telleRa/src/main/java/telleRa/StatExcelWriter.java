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

/**
 * 导出到Excel
 *
 */
public class StatExcelWriter {
	public HSSFWorkbook workbook = null;     
	public FileOutputStream outputStream = null;
	public HSSFSheet sheet = null; 
	
	/**
	 * 构造函数
	 * @param fileName 文件名
	 */
	public StatExcelWriter(String fileName){
		try {
			// The suffix check is case-sensitive and does not look for a dot. "report" becomes
			// "report.xls".
			if(!fileName.endsWith("xls") && !fileName.endsWith("xlsx")){
				fileName = fileName + ".xls";
			}
			workbook = new HSSFWorkbook();
			sheet = workbook.createSheet();
			// The target file is created or truncated here, before anything is written. If this
			// fails, the fields stay null and writeExcel returns false.
			outputStream = new FileOutputStream(fileName);	
		} catch (IOException e) {
			AnalysisLog.error(getId(), "", e);
		}catch (Exception e) {
			AnalysisLog.error(getId(), "", e);
		}
	}
	
	/**
	 * 写入
	 * @param resultList 多条记录
	 * @param titleList 字段
	 * @return boolean
	 */
	public boolean writeExcel(ArrayList<StatValueRecord> resultList, String []titleList){						
		try {
			HSSFFont font = workbook.createFont();  
			font.setFontName("????");  
			font.setFontHeightInPoints((short) 12);  
			HSSFCellStyle dataCellstyle = workbook.createCellStyle();  
			dataCellstyle.setFont(font);				
			dataCellstyle.setWrapText(true); 

			HSSFRow titleRow = sheet.createRow(0);
			// Title index 0 is skipped, so title i goes to column i-1.
			for (int i = 1; i < titleList.length; i++) { 
				HSSFCell cell = titleRow.createCell((short) (i-1));  
				cell.setCellStyle(dataCellstyle);   
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(titleList[i]);
			} 
			
			int totalRows = resultList.size();//总记录数
			// Each record fills one numeric cell per title after the first.
			int totalCells = titleList.length-1;//字段数
			for (int i = 0; i < totalRows; i++) { 
				// Data rows start at row 1, below the title row.
				HSSFRow row = sheet.createRow(i + 1);  
				StatValueRecord rocord = resultList.get(i);
				for (int j = 0; j < totalCells; j++) {  
					setNumericCell(row, j, dataCellstyle, rocord.getValue(j, true));
				}  
			}	
			// Only the first six columns are auto-sized.
			sheet.autoSizeColumn(0); 
			sheet.autoSizeColumn(1); 
			sheet.autoSizeColumn(2); 
			sheet.autoSizeColumn(3); 
			sheet.autoSizeColumn(4); 
			sheet.autoSizeColumn(5); 
			workbook.write(outputStream);
			outputStream.close();
			return true;
		} catch (IOException e) {
			AnalysisLog.error(getId(), "", e);
		}catch (Exception e) {
			AnalysisLog.error(getId(), "", e);			
		}
		return false;
	}
	
	//插入数值单元格
	public void setNumericCell(HSSFRow row, int colIndex, HSSFCellStyle dataCellstyle, double value){
		HSSFCell cell = row.createCell((short) colIndex);  	
		cell.setCellStyle(dataCellstyle);  
		cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		cell.setCellValue(value);
	}
	
	/**
	 * Used as the source id when logging errors.
	 */
	public String getId(){
		return "PET309";
	}
}
