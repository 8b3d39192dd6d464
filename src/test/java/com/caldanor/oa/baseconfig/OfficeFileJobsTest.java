/*
 * Checks that ExcelUtils.importExcel reads the same sheet from both an .xlsx and an .xls workbook
 * into header names plus one map of text per row. It also checks that a .csv name is refused with
 * a fixed message. A MetaObject over a HashMap, built with MybatisMapWrapperFactory, checks map
 * keys with camel-case mapping on and off.
 */
package com.caldanor.oa.baseconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.caldanor.oa.baseconfig.bussinessutils.ExcelUtils;
import com.caldanor.oa.baseconfig.config.mapwrapper.MybatisMapWrapperFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Excel导入与MyBatis的Map结果驼峰映射
 */
class OfficeFileJobsTest {

    /**
     * Fills one sheet with a header row, data at row indexes 1 and 3 and nothing at index 2, then
     * writes the workbook as an upload with the given file name.
     */
    private static MockMultipartFile excel(Workbook book, String name) throws Exception {
        Sheet sheet = book.createSheet("人员");
        Row header = sheet.createRow(0);
        header.createCell(0).setCellValue("姓名");
        header.createCell(1).setCellValue("年龄");
        header.createCell(2).setCellValue("在职");
        Row first = sheet.createRow(1);
        first.createCell(0).setCellValue("张伟");
        first.createCell(1).setCellValue(12.0);
        first.createCell(2).setCellValue(true);
        // 第3行整行为空，第4行的年龄是公式
        Row second = sheet.createRow(3);
        second.createCell(0).setCellValue("李娜");
        // B2 holds 12, so this formula evaluates to 1.5, which the import must return as text.
        second.createCell(1).setCellFormula("B2/8");
        second.createCell(2).setCellValue(false);
        // Evaluating before writing stores each formula's computed value in the saved workbook.
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return new MockMultipartFile("file", name, null, out.toByteArray());
    }

    @Test
    @SuppressWarnings("unchecked")
    void importExcelReadsXlsxAndXlsAndRefusesOtherNames() throws Exception {
        for (MockMultipartFile file : new MockMultipartFile[] {
                excel(new XSSFWorkbook(), "人员.xlsx"), excel(new HSSFWorkbook(), "人员.xls")}) {
            Map<String, Object> result = ExcelUtils.importExcel(file);
            assertThat((List<String>) result.get("headers")).containsExactly("姓名", "年龄", "在职");
            // Expected text forms: 12.0 becomes 12, the booleans become TRUE and FALSE, and the
            // missing row between data rows appears as a map of empty strings rather than being
            // skipped.
            assertThat((List<Map<String, String>>) result.get("items")).containsExactly(
                    Map.of("姓名", "张伟", "年龄", "12", "在职", "TRUE"), Map.of("姓名", "", "年龄", "", "在职", ""),
                    Map.of("姓名", "李娜", "年龄", "1.5", "在职", "FALSE"));
        }
        MockMultipartFile csv = new MockMultipartFile("file", "人员.csv", null, "姓名\n张伟".getBytes());
        assertThatThrownBy(() -> ExcelUtils.importExcel(csv)).hasMessage("请上传.xls/.xlsx格式文件！");
    }

    @Test
    void mapResultColumnsFollowCamelCaseSetting() {
        // MetaObject.forObject wraps the map with the given wrapper factory, which is how
        // findProperty reaches the wrapper that factory supplies.
        MetaObject metaObject = MetaObject.forObject(new HashMap<String, Object>(), new DefaultObjectFactory(),
                new MybatisMapWrapperFactory(), new DefaultReflectorFactory());
        assertThat(metaObject.findProperty("user_name", true)).isEqualTo("userName");
        // Input is lower-cased before conversion, so DEPT_ORGAN_ID ends as deptOrganId.
        assertThat(metaObject.findProperty("DEPT_ORGAN_ID", true)).isEqualTo("deptOrganId");
        assertThat(metaObject.findProperty("user_name", false)).isEqualTo("user_name");
    }
}
