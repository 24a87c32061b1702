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

public class ExcelExporter {

	public HSSFWorkbook workbook=null;
	public FileOutputStream output=null;	
	public HSSFSheet sheet=null;	

	/**
	 * Failures are only logged. The fields then stay null, so export fails and returns false.
	 */
	public ExcelExporter(String path) {		
		try {
			// Only the name changes. The workbook is always HSSF (.xls) format, even for a path
			// ending in xlsx.
			if(!path.endsWith("xls") && !path.endsWith("xlsx")) {
				path=path+".xls";
			}
			workbook=new HSSFWorkbook(); 
			sheet=workbook.createSheet();
			output=new FileOutputStream(path);
		} catch (IOException ioexception) {			
			AnalysisLog.error(getTag(), "", ioexception);
		} catch (Exception exception) {
			AnalysisLog.error(getTag(), "", exception);
		}
	}
		
	/**
	 * Writes a header row plus the first count2write table rows. The table needs at least 5
	 * columns of String values, or the exception is logged and false is returned.
	 */
	public boolean export(JTable table, int count2write) {
        try{  
            HSSFFont columnHead = workbook.createFont();  
            columnHead.setFontName("????");     
            columnHead.setFontHeightInPoints((short) 12);			
    
            HSSFCellStyle  style0 = workbook.createCellStyle(); 
            style0.setFont(columnHead); 
            style0.setWrapText(true);
    		
    		HSSFRow dataTableRow = null;   
    		
    		int j=0;
    		dataTableRow=sheet.createRow((short)0);
    		String[] headers=new String[]{"TimeStamp","Origin","Level","User","Description"};
    		HSSFCell cell;
    		for(int i=0;i<headers.length;i++) {    			
    			cell=dataTableRow.createCell((short)i);  
    			cell.setCellStyle(style0);
    			cell.setCellType(HSSFCell.CELL_TYPE_STRING);    			
    			cell.setCellValue(headers[i]);
    		}
    		
    		String contents;
    		for(int i=0;i<count2write;i++) {    			
    			dataTableRow=sheet.createRow(i+1);    			
    			for(j=0;j<headers.length;j++) {
    				contents=(String)table.getValueAt(i,j);
    				if(contents!=null) {
    					// An Excel cell holds at most 32767 characters, so longer text is cut to
    					// 32700.
    					if(contents.length()>32767) {
    						contents=contents.substring(0, 32700);
    					}
    				}    				
    				writeCell(dataTableRow, j, style0, contents);
    			}    			
    		}    					
    		
    		sheet.autoSizeColumn(0);
    		sheet.autoSizeColumn(1);
    		sheet.autoSizeColumn(2);
    		sheet.autoSizeColumn(3);
    		sheet.autoSizeColumn(4);
    		
			// The stream is closed after writing, so each instance can export only once.
			workbook.write(output);
			output.close();			
			return true;
		} catch (IOException ioexception) {			
			AnalysisLog.error(getTag(), "", ioexception);
			return false;
		} catch (Exception exception) {
			AnalysisLog.error(getTag(), "", exception);			
			return false;
		}
	}	
	
	public void writeCell(HSSFRow row, int column, HSSFCellStyle style, String contents) {
		HSSFCell cell;
		cell=row.createCell((short)(column++));		
		cell.setCellStyle(style);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(contents);			
	}
	
	public String getTag() {
		return "PET344";
	}
}
