/*
 * Reduces an .xls workbook to a string built from its locked cells, the sheet count and the sheet
 * names. protectedCellToString copies the file to xlsPath + ".xls", reads that copy with POI's
 * HSSF model, appends each locked numeric or text cell in sheet, row and cell order, then deletes
 * the copy. For "sign" and "docsign" the cell text is used as is; any other action passes it
 * through EncryptionHash.Encrypt first. "Error" is returned when the copy or the workbook read
 * fails.
 */
package emas.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

class ExcellProtectRead {

	
	public ExcellProtectRead(){
            
        }
	
	
	 /**
	  * Example for "sign": sheets "Sheet 1" and "Data-2" with locked cells 12.7 and "abc" give
	  * "12abc2Sheet1Data2". A null actionType throws NullPointerException once the workbook has
	  * been read.
	  */
	 public String protectedCellToString(String xlsPath,String actionType)
	  {
                StringBuffer procRecord=new StringBuffer();
                EncryptionHash encrypt=new EncryptionHash();

		InputStream inputStream = null;
		boolean flag = false;
	    String pathExcell=xlsPath+".xls";
	    File file=new File(pathExcell);
	    int totalSheets=0;
	    String sheetNames="";
		try {
			
	      // work on a temporary copy of the workbook
	      File f1 = new File(xlsPath);
	      File f2 = new File(pathExcell);
	      
	      InputStream in = new FileInputStream(f1);

	      OutputStream out = new FileOutputStream(f2);

	      byte[] buf = new byte[1024];
	      int len;
	      while ((len = in.read(buf)) > 0){
	        out.write(buf, 0, len);
	      }
	      in.close();
	      out.close();
	      System.out.println("File copied.");
	      
			inputStream = new FileInputStream(f2);
		} catch (FileNotFoundException e) {
			System.out
					.println("File not found in the specified path.FileNotFoundException");
			// Set on either failure so the workbook is not parsed and the method falls through to
			// "Error".
			flag = true;
		}catch (IOException e) {
			System.out
			.println("File not found in the specified path.IOException");
			flag = true;
		}
		if (!flag){
		    
                    POIFSFileSystem fileSystem = null;
	      try {

	    	fileSystem = new POIFSFileSystem(inputStream);
	        HSSFWorkbook workBook = new HSSFWorkbook(fileSystem);
	        
	        	
	        //GET THE NO.OF SHEETS.
	        
	        totalSheets=workBook.getNumberOfSheets();
	        
	        
	    	
	    	for(int i=0;i<totalSheets;i++){
     			sheetNames+=workBook.getSheetName(i);
     		}
		     // Strips every character outside A-Z, a-z and 0-9, so "Sheet 1" becomes "Sheet1".
		     sheetNames=sheetNames.replaceAll("[^a-zA-Z0-9]","");
		     
	        
	        
	        
	        // collect the values of locked cells only
	        for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
	          HSSFSheet sheet = workBook.getSheetAt(i);
	          Iterator rows = sheet.rowIterator();
	          HSSFCellStyle cellStyle = null;
	          
	          int cnt = 0;
	          while (rows.hasNext()) {
	            HSSFRow row = (HSSFRow) rows.next();
	            Iterator cells = row.cellIterator();
	            
	            while (cells.hasNext()) {
	              HSSFCell cell = (HSSFCell) cells.next();
	              cellStyle = cell.getCellStyle();
	              // Only cells whose style is locked contribute, and their values are appended
	              // with no separator.
	              if (cellStyle.getLocked()) {
                        switch (cell.getCellType()) {
                        case HSSFCell.CELL_TYPE_NUMERIC:
                            // The cast drops the fraction toward zero, so 12.7 adds "12" and -3.9
                            // adds "-3".
                            procRecord.append((int) cell.getNumericCellValue());
                            break;
                        case HSSFCell.CELL_TYPE_STRING:
                            procRecord.append(cell.getRichStringCellValue().getString());
                            break;
                        // Formula, boolean, blank and error cells add nothing.
                        default:
                            break;
                      }
                  }
                }
	          }
	        }
	        // The copy is deleted here and after a parse IOException; xlsPath itself is left
	        // untouched.
	        file.delete();
	        
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		    System.out.println("Contents :"+procRecord);
		    
		    if(actionType.equals("sign") || actionType.equals("docsign"))
                    return procRecord.toString()+totalSheets+sheetNames;
                else
                    return encrypt.Encrypt(procRecord.toString())+totalSheets+sheetNames;
	        
		} catch (IOException e) {
	        System.out.println("Exception \t in Excell \n"+e.toString());
		    file.delete();
	      }
                
		}
                return "Error";
	  }

	 
	 
	 
	  /**
	   * Runs the method on a fixed file with "sign" and prints whether the result equals a fixed
	   * expected string.
	   */
	  public static void main(String[] args) {

              String xlsHash="";
              String oldxlsHash="da39a3ee5e6b4b0d3255bfef95601890afd807093Sheet1Sheet2Sheet3";
              boolean istrue=false;
              xlsHash=new ExcellProtectRead().protectedCellToString("D:/test/Correction_file.xls","sign");
              System.out.println("Retrieved Hash : "+xlsHash);
              if(xlsHash.equals(oldxlsHash))
                  istrue=true;
              else
                  istrue=false;
              
              System.out.println("hash equal or not ----->"+istrue);
	
	  }

	
	
}
