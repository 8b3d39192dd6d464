/*
 * Works out the logged-in user's data-access scopes for a service. The user's employee organ id is
 * read from BspUtils, their role codes are fetched from the user service, and both are sent with
 * the service code to the auth service, which returns a map from authority code to a set of scope
 * values. As in AuditUtils, the bean's init stores it in a static field so the static methods can
 * use the injected clients.
 */
package com.caldanor.oa.baseconfig.bussinessutils;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.feign.IAuthService;
import com.caldanor.oa.baseconfig.feign.IBspUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 权限校验
 */
@Component
public class AuthUtils {

    @Autowired
    private IAuthService authService;

    @Autowired
    private IBspUserService bspService;

    public static AuthUtils util;

    @PostConstruct
    public  void init() {
        util = this;
        util.authService = this.authService;
        util.bspService = this.bspService;
    }

    /***
     *
     * 根据权限编码获取数据权限
     * @param serviceCode  业务服务代码
     * @param authCode     权限代码
     * @return 逗号分隔的权限范围
     */
    public static String getLoginUserAuthScopeByAuthCode(String serviceCode, String authCode) {

        // A null or empty map, or one without authCode, yields ""; a set {"A","B"} yields "A,B",
        // in the set's iteration order.
        Map<String, Set<String>> map = getLoginUserAuthScope(serviceCode);
        if(map != null && !map.isEmpty() && map.containsKey(authCode)) {
            return StringUtils.join(map.get(authCode), ",");
        }

        return "";
    }

    /***
     *
     *获取当前登录人权限范围
     * @param serviceCode 业务服务代码
     * @return 权限范围
     */
    public static Map<String, Set<String>> getLoginUserAuthScope(String serviceCode) {

        // The employee organ id, not a plain user id, is used both for the role lookup and as
        // userOrganId in the scope request.
        String userId = BspUtils.getInstance().getLoginUserInfo().getEmployeeOrganId();

        //根据用户获取用户所拥有的角色列表
        List<String> roles = getUserRoleIds(userId);

        return getAuthScope(serviceCode, userId, roles);

    }


    private static Map<String, Set<String>> getAuthScope(String serviceCode, String userOrganId, List<String> roles) {

        JSONObject param = new JSONObject();
        param.put("serviceCode", serviceCode);
        param.put("userOrganId", userOrganId);
        // Roles are sent as one comma-separated string; an empty list sends "".
        param.put("roles", StringUtils.join(roles, ","));

        return util.authService.getAuthScope(param);
    }


    private static List<String> getUserRoleIds(String userId){

        List<String> roleList = new ArrayList<>();

        // An empty id skips the remote call and gives an empty role list; entries without a
        // roleCode key are skipped.
        if(StringUtils.isNotEmpty(userId)) {

            List<Map<String, String>> list = util.bspService.getUserHasRole(userId);

            if(list != null && !list.isEmpty()) {

                for(Map<String, String> map: list) {
                    if(map.containsKey("roleCode")) {
                        roleList.add(map.get("roleCode"));
                    }
                }
            }
        }

        return roleList;
    }

}
