/*
 * Runs BspUtils, AuditUtils, AuthUtils and DictUtil against Redis and the platform services inside
 * a full Spring Boot context. signIn binds a mock request with a Bearer token to the current
 * thread and deletes that token's Redis entry, so each user lookup starts at the token check.
 * unbind clears the binding and the organ structure cache after every test. Audit tests read back
 * what the audit service received through auditRecords, filtered by record type.
 */
package com.caldanor.oa.baseconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.bussinessutils.AuditUtils;
import com.caldanor.oa.baseconfig.bussinessutils.AuthUtils;
import com.caldanor.oa.baseconfig.bussinessutils.BspUtils;
import com.caldanor.oa.baseconfig.bussinessutils.DictUtil;
import com.caldanor.oa.baseconfig.demo.service.impl.DemoServiceImpl;
import com.caldanor.oa.baseconfig.vo.OrganInfoVo;
import com.caldanor.oa.baseconfig.vo.UserDataPermitVo;
import com.caldanor.oa.baseconfig.vo.UserInfoVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 经stubs/中的平台替身与Redis运行当前用户、组织、角色、数据权限、审计日志、数据范围与字典，请求线程上绑定带Authorization的请求
 */
@SpringBootTest
class PlatformJobsTest {

    /**
     * Token the platform resolves to user u1; it is used both for signing in and for reading audit
     * records.
     */
    private static final String ZHANG_WEI = "token-zhangwei";

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private DemoServiceImpl demoService;

    /**
     * The user-bound calls read the token from the request that signIn binds to the thread.
     */
    private final BspUtils bsp = BspUtils.getInstance();

    /** 当前线程绑定请求，token为空时不带Authorization头 */
    private MockHttpServletRequest signIn(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/documents/delete");
        request.setRemoteAddr("10.1.2.3");
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
            // Dropping any cached user for this token makes the next lookup go to the token check
            // instead of Redis.
            redisTemplate.delete(token);
        }
        // Code reading RequestContextHolder, such as FeignConfiguration's interceptor, sees this
        // request only on the current thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return request;
    }

    @AfterEach
    void unbind() {
        RequestContextHolder.resetRequestAttributes();
        // Removing the structure cache keeps the entries the organ test writes from changing other
        // tests' results.
        redisTemplate.delete("bsp:organ:struorgan");
    }

    private static List<String> ids(List<OrganInfoVo> organs) {
        return organs.stream().map(OrganInfoVo::getId).collect(Collectors.toList());
    }

    /** 替身收到的审计记录 */
    private static List<JSONObject> auditRecords(String type) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", "Bearer " + ZHANG_WEI);
        // A plain RestTemplate is used because the load-balanced bean would treat the host as a
        // service name.
        String body = new RestTemplate().exchange("http://localhost:18080/audit/records", HttpMethod.GET,
                new HttpEntity<>(headers), String.class).getBody();
        return JSON.parseArray(body).stream().map(o -> (JSONObject) o)
                .filter(r -> type.equals(r.getString("type"))).collect(Collectors.toList());
    }

    @Test
    void loginUserComesFromTokenCheckThenFromRedis() {
        signIn(ZHANG_WEI);
        // The first call resolves the token through the platform and caches the user JSON under
        // the token without its Bearer prefix, as the reads below show.
        UserInfoVo user = bsp.getLoginUserInfo();
        assertThat(user.getId()).isEqualTo("u1");
        assertThat(user.getName()).isEqualTo("张伟");
        assertThat(user.getDepartmentOrganName()).isEqualTo("文秘科");
        assertThat(user.getEmployeeOrganCode()).isEqualTo("E001");
        assertThat(user.getCorporationOrganName()).isEqualTo("集团公司");
        assertThat(user.getOperationPermissionCodes()).containsExactly("doc:add", "doc:del");
        // The cached entry carries an expiry, read back as 1 to 360 seconds.
        assertThat(redisTemplate.getExpire(ZHANG_WEI)).isBetween(1L, 360L);

        // 第二次从Redis取：改写缓存后取到的是缓存中的值
        JSONObject cached = JSON.parseObject((String) redisTemplate.opsForValue().get(ZHANG_WEI));
        cached.put("name", "缓存中的张伟");
        redisTemplate.opsForValue().set(ZHANG_WEI, cached.toJSONString());
        assertThat(bsp.getLoginUserInfo().getName()).isEqualTo("缓存中的张伟");
        redisTemplate.delete(ZHANG_WEI);

        signIn("token-unknown");
        // An unknown token gives an empty user instead of an exception, and nothing is cached for
        // it.
        assertThat(bsp.getLoginUserInfo().getId()).isNull();
        assertThat(redisTemplate.hasKey("token-unknown")).isFalse();
    }

    @Test
    void organsByIdsFromBspThenFromStruOrganCache() {
        // With the structure cache empty, lookups go to the platform, which reports organStru as
        // the id path C1/D1/D11.
        assertThat(bsp.getOrganInfoById("D11").getOrganStru()).isEqualTo("C1/D1/D11");
        assertThat(ids(bsp.getOrganInfosByIds("D1,C2"))).containsExactly("D1", "C2");
        assertThat(bsp.getOrganInfosMapByIds("D1,C2")).isEqualTo(Map.of("D1", "办公室", "C2", "华东分公司"));

        Map<String, Map<String, String>> struOrgans = new HashMap<>();
        for (String[] o : new String[][] {{"D1", "综合办公室"}, {"C2", "华东公司"}}) {
            struOrgans.put(o[0], Map.of("organId", o[0], "organName", o[1], "organType", "2", "struName", "行政树"));
        }
        // Once this key holds a map of organ id to field map, lookups read it instead: names come
        // from it and organStru takes the struName value.
        redisTemplate.opsForValue().set("bsp:organ:struorgan", struOrgans);
        OrganInfoVo cached = bsp.getOrganInfoById("D1");
        assertThat(cached.getOrganName()).isEqualTo("综合办公室");
        assertThat(cached.getOrganStru()).isEqualTo("行政树");
        // Batch results keep the order of the requested ids, here C2 then D1.
        assertThat(bsp.getOrganInfosByIds("C2,D1")).extracting(OrganInfoVo::getOrganName).containsExactly("华东公司", "综合办公室");
        assertThat(bsp.getOrganInfosMapByIds("D1,C2")).isEqualTo(Map.of("D1", "综合办公室", "C2", "华东公司"));
        // 缓存中没有的组织：按ID查询得到空对象，批量查询略过它
        assertThat(bsp.getOrganInfoById("D404").getId()).isNull();
        assertThat(bsp.getOrganInfosByIds("D404,D1")).extracting(OrganInfoVo::getOrganName).containsExactly("综合办公室");
        assertThat(bsp.getOrganInfosMapByIds("C2,D404")).isEqualTo(Map.of("C2", "华东公司"));
    }

    @Test
    void organTreeQueries() {
        // containsExactly also checks order, so these lines fix the order of each query's result,
        // such as the superiors of E1 running from D11 up to C1.
        assertThat(ids(bsp.getSubordinateOrgans(true, "C1", "00", ""))).containsExactly("C2", "D1", "D2");
        assertThat(ids(bsp.getSubordinateOrgans(false, "C1", "00", "2"))).containsExactly("D3", "D1", "D11", "D2");
        assertThat(ids(bsp.getSuperiorOrgans(false, "E1", "00", null))).containsExactly("D11", "D1", "C1");
        assertThat(ids(bsp.getSuperiorOrgans(true, "E1", "00", "1"))).containsExactly("C1");
        assertThat(ids(bsp.getTopmostOrgans(false, "01"))).containsExactly("C1", "C2");
        assertThat(ids(bsp.getTopmostOrgans(true, "01"))).containsExactly("C1");
        assertThat(ids(bsp.getCorporationsByOrganId("true", "E4", "00"))).containsExactly("C2", "C1");
        assertThat(ids(bsp.getDepartmentsByOrganId("C2"))).containsExactly("D3");
    }

    @Test
    void rolesMatchUsersById() {
        // Members of r-admin come back as u1 then u2, with employeeOrganName holding each person's
        // name.
        assertThat(bsp.getUsersByRoleId("r-admin")).extracting(UserInfoVo::getId, UserInfoVo::getEmployeeOrganName)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("u1", "张伟"), org.assertj.core.groups.Tuple.tuple("u2", "李娜"));
        signIn(ZHANG_WEI);
        assertThat(bsp.hasRole("r-admin")).isTrue();
        // 同名但不在角色中的张伟
        signIn("token-zhangwei-cw");
        // This token's user shares u1's name but not its id, so membership must be decided by id.
        assertThat(bsp.hasRole("r-admin")).isFalse();
        // The two-argument form checks the given user id instead of the login user; a blank id is
        // never a member.
        assertThat(bsp.hasRole("u2", "r-admin")).isTrue();
        assertThat(bsp.hasRole("u3", "r-admin")).isFalse();
        assertThat(bsp.hasRole(" ", "r-admin")).isFalse();
    }

    @Test
    void dataPermitsByType() {
        signIn(ZHANG_WEI);
        // The login user's permits of type ORGAN have object values D1 and D2; the user-id form
        // returns u2's single permit p4.
        assertThat(bsp.getUserDataPermitByType("ORGAN")).extracting(UserDataPermitVo::getObjectValue).containsExactly("D1", "D2");
        assertThat(bsp.getUserDataPermitByTypeAndUserId("ORGAN", "u2")).extracting(UserDataPermitVo::getUserDataPermitId)
                .containsExactly("p4");
    }

    @Test
    void auditCallsReachTheAuditService() {
        MockHttpServletRequest request = signIn(ZHANG_WEI);
        // A random suffix lets the test find its own records among any the audit service already
        // holds.
        String desc = "归档公文-" + UUID.randomUUID();
        // The record of type add arrives with the bound request's URI, remote address and login
        // user filled in.
        bsp.addAuditLog("{\"desc\":\"" + desc + "\"}");
        JSONObject added = auditRecords("add").stream().filter(r -> desc.equals(r.getString("desc"))).findFirst().get();
        assertThat(added.getString("requestUrl")).isEqualTo("/documents/delete");
        assertThat(added.getString("loginIp")).isEqualTo("10.1.2.3");
        assertThat(added.getJSONObject("user").getString("id")).isEqualTo("u1");

        // With this header, loginIp becomes the leftmost forwarded address, the same one
        // IpUtils.getIp gives.
        request.addHeader("X-Forwarded-For", "172.16.0.9, 10.0.0.1");
        AuditUtils.createAuditLogInfo("{\"desc\":\"" + desc + "\",\"serviceName\":\"公文服务\"}");
        // The JSON form supplies its own serviceName; this object form passes null and the record
        // shows the default service name. The two logType values arrive in call order, business
        // log then security log.
        AuditUtils.createAuditLogInfo(new AuditUtils.AduitLog(desc, "安全日志", null));
        List<JSONObject> logs = auditRecords("log/add").stream().filter(r -> desc.equals(r.getString("desc")))
                .collect(Collectors.toList());
        assertThat(logs).extracting(r -> r.getString("logType")).containsExactly("业务日志", "安全日志");
        assertThat(logs).extracting(r -> r.getString("serviceName")).containsExactly("公文服务", "未知服务");
        assertThat(logs.get(0).getString("loginIp")).isEqualTo("172.16.0.9");
        assertThat(logs.get(0).getString("requestUri")).isEqualTo("/documents/delete");
        assertThat(logs.get(0).getJSONObject("userInfoVo").getString("name")).isEqualTo("张伟");

        // Counting before and after isolates the one login record this call adds.
        int logins = auditRecords("login/add").size();
        AuditUtils.createAudiLogin();
        List<JSONObject> loginRecords = auditRecords("login/add");
        assertThat(loginRecords).hasSize(logins + 1);
        assertThat(loginRecords.get(logins).getJSONObject("user").getString("id")).isEqualTo("u1");
        AuditUtils.resetLoginTimes("{\"userId\":\"u1\"}");
        List<JSONObject> resets = auditRecords("login/times/reset");
        assertThat(resets.get(resets.size() - 1).getString("userId")).isEqualTo("u1");
        // A blank userId throws before anything is sent, so the count of reset records stays the
        // same.
        assertThatThrownBy(() -> AuditUtils.resetLoginTimes("{\"userId\":\"\"}")).hasMessage("userId不能为空!");
        assertThat(auditRecords("login/times/reset")).hasSize(resets.size());

        // @AuditLog在方法执行前发送：方法抛出异常时记录也已送达
        int audited = (int) auditRecords("add").stream().filter(r -> "删除公文".equals(r.getString("desc"))).count();
        assertThatThrownBy(() -> demoService.deleteDocument("公文已锁定")).hasMessage("公文已锁定");
        assertThat(auditRecords("add").stream().filter(r -> "删除公文".equals(r.getString("desc")))).hasSize(audited + 1);
    }

    @Test
    void authScopeOfLoginUserRoles() {
        signIn(ZHANG_WEI);
        // Maps each auth code of the login user's roles for oa-doc to a set of organ ids; the
        // by-code form joins one code's set with commas and gives an empty string for an unknown
        // code.
        Map<String, Set<String>> scope = AuthUtils.getLoginUserAuthScope("oa-doc");
        assertThat(scope.keySet()).containsExactlyInAnyOrder("doc:view", "doc:edit", "doc:audit");
        assertThat(AuthUtils.getLoginUserAuthScopeByAuthCode("oa-doc", "doc:view").split(","))
                .containsExactlyInAnyOrder("C1", "D1", "D2");
        assertThat(AuthUtils.getLoginUserAuthScopeByAuthCode("oa-doc", "doc:unknown")).isEmpty();
    }

    @Test
    void dictionariesWithTheCallersToken() {
        // The dictionary calls below run with the token of the request bound here.
        signIn(ZHANG_WEI);
        DictUtil dict = DictUtil.getInstance();
        assertThat(dict.getItems("docState")).extracting(DictUtil.DictItem::getItemCode).containsExactly("draft", "signed", "void");
        // getAllItems takes comma-separated dictionary codes and returns each code's items in a
        // map keyed by that code.
        Map<String, List<DictUtil.DictItem>> all = dict.getAllItems("sex,docState");
        assertThat(all.get("sex")).extracting(DictUtil.DictItem::getItemValue).containsExactly("男", "女");
        assertThat(all.get("docState")).hasSize(3);
        assertThat(dict.getItemsMap("sex")).isEqualTo(Map.of("1", "男", "2", "女"));
        assertThat(dict.getItemNameByCode("docState", "signed")).isEqualTo("已签发");
        // Unknown and blank item codes both give an empty string rather than null.
        assertThat(dict.getItemNameByCode("docState", "unknown")).isEmpty();
        assertThat(dict.getItemNameByCode("docState", " ")).isEmpty();
    }
}
