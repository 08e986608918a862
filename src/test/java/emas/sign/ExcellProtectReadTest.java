/*
 * Writes a small .xls workbook with POI and checks the string ExcellProtectRead builds from it in
 * both modes, plus the "Error" result for a workbook that does not exist.
 */
package emas.sign;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcellProtectReadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lockedCellsSheetCountAndNames() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFRow row = workbook.createSheet("Sheet1").createRow(0);
        row.createCell(0).setCellValue(42);
        row.createCell(1).setCellValue("abc");
        // Cells are locked by default in a new workbook, so only cell 2, with this style, is
        // unlocked and left out of the result.
        HSSFCellStyle unlocked = workbook.createCellStyle();
        unlocked.setLocked(false);
        row.createCell(2).setCellValue("free");
        row.getCell(2).setCellStyle(unlocked);
        // The space in "Sheet 2" is absent from the expected string "Sheet2".
        workbook.createSheet("Sheet 2");
        File xls = folder.newFile("book.xls");
        FileOutputStream out = new FileOutputStream(xls);
        workbook.write(out);
        out.close();

        ExcellProtectRead reader = new ExcellProtectRead();
        // Expected text is the locked cells' values, with 42 rendered as "42", then the sheet
        // count 2, then each sheet name: "42abc" + "2" + "Sheet1" + "Sheet2".
        assertEquals("42abc2Sheet1Sheet2", reader.protectedCellToString(xls.getPath(), "sign"));
        // In "encrypt" mode the locked-cell text "42abc" is replaced by its SHA-1 hex digest,
        // while the count and sheet names stay as plain text.
        assertEquals(DigestUtils.sha1Hex("42abc") + "2Sheet1Sheet2", reader.protectedCellToString(xls.getPath(), "encrypt"));
    }

    @Test
    public void missingWorkbookGivesError() {
        String missing = new File(folder.getRoot(), "missing.xls").getPath();
        assertEquals("Error", new ExcellProtectRead().protectedCellToString(missing, "sign"));
    }
}
