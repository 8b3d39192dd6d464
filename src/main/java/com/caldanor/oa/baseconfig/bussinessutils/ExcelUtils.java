/*
 * Reads the first sheet of an uploaded .xls or .xlsx file into a map. Under "headers" it puts the
 * first row's cell texts as a list. Under "items" it puts one map per later row, from header text
 * to the cell value as a string. The workbook type is chosen from the file-name extension, and any
 * other extension is rejected after the stream is closed. The first row sets the column count, and
 * each data row is read to that width, with missing rows and cells treated as blank.
 */
package com.caldanor.oa.baseconfig.bussinessutils;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

public class ExcelUtils {
    public static Map<String, Object> importExcel(MultipartFile file) throws Exception{
        Map<String, Object> map = new HashMap<>();
        List<String> headersList = new ArrayList<>();

        List<Map<String, String>> dataList = new ArrayList<>();

        InputStream inputStream = file.getInputStream();

        Workbook book = null;
        // The extension check is case-sensitive, so "a.XLS" is rejected.
        if (file.getOriginalFilename().endsWith(".xls")) {
            book = new HSSFWorkbook(inputStream);
        } else if (file.getOriginalFilename().endsWith(".xlsx")) {
            book = new XSSFWorkbook(inputStream);
        } else {
            inputStream.close();
            throw new Exception("请上传.xls/.xlsx格式文件！");
        }

        Sheet sheet = book.getSheetAt(0);
        int firstRowNum = 0;
        int lastRowNum = sheet.getLastRowNum();//得到最后一行的行标

        // Row 0 must be the header row; its cells are read with getStringCellValue, so a numeric
        // header cell makes POI throw IllegalStateException, while a missing cell becomes a blank
        // one and reads as "".
        Row firstRow = sheet.getRow(firstRowNum);
        // getLastCellNum is one past the last cell index, so j < it covers every column; for cells
        // A to C it is 3.
        int rowLastCellNum = firstRow.getLastCellNum(); //最后一个单元格的位置
        for(int j =0;j<rowLastCellNum;j++){
            Cell cell = firstRow.getCell(j);
            if(cell==null){
                cell = firstRow.createCell(j);
            }
            String headersValue = cell.getStringCellValue();
            //添加到headersList中
            headersList.add(headersValue);
        }

        map.put("headers",headersList);

        //读数据
        for(int i = 1;i<=lastRowNum;i++){
            Map<String, String> dataMap = new HashMap<>();
            Row row = sheet.getRow(i);
            // 整行为空时sheet返回null，按空白行读取
            if(row==null){
                // A missing row is created only in the in-memory workbook, so that every column of
                // it reads as blank.
                row = sheet.createRow(i);
            }
            int lastCellNum = firstRow.getLastCellNum(); //最后一个单元格的位置
            for(int j =0;j<lastCellNum;j++){
                Cell cell = row.getCell(j);
                if(cell==null){
                    cell = row.createCell(j);
                }
                String value;
                // 公式按其计算结果的类型读取
                CellType cellType = cell.getCellTypeEnum()==CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
                if(cellType==CellType.NUMERIC){
                    double num = cell.getNumericCellValue();
                    // No grouping and trailing zeros are dropped: 3.0 gives "3", 2.50 gives "2.5",
                    // and at most 11 decimals are kept; date cells, which are numeric, come out as
                    // plain numbers.
                    DecimalFormat decimalFormat = new DecimalFormat("###################.###########"); //格式化 number String 字符
                    value = decimalFormat.format(num);
                }else if(cellType==CellType.BOOLEAN){
                    value = cell.getBooleanCellValue() ? "TRUE" : "FALSE";
                }else{
                    // Other cells, like the header cells, are read as text.
                    value = cell.getStringCellValue();
                }
                // The key is the header cell's text, so when two columns share a header the later
                // column overwrites the earlier one in the row map.
                dataMap.put(firstRow.getCell(j).toString(),value);
            }
            dataList.add(dataMap);
        }
        map.put("items",dataList);
        // 读取完毕，关闭工作簿与上传文件流
        book.close();
        inputStream.close();
        return map;
    }
}
