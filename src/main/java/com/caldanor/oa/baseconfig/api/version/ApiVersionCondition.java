/*
 * Matches a request when the number after /v in the path's first segment is at least this
 * condition's version. Spring MVC calls getMatchingCondition for each request. When several
 * handlers match, it orders them with compareTo so the highest version is chosen.
 */
package com.caldanor.oa.baseconfig.api.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.util.UrlPathHelper;

/**
 * 版本条件：请求的版本不低于本版本时匹配，多个匹配时取最高版本
 */
public class ApiVersionCondition implements RequestCondition<ApiVersionCondition> {

    //路径第一段中的版本号，如 /v2/
    private static final Pattern VERSION_PREFIX = Pattern.compile("^/v(\\d+)/");

    private static final UrlPathHelper PATH_HELPER = new UrlPathHelper();

    private final int apiVersion;

    public ApiVersionCondition(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public ApiVersionCondition combine(ApiVersionCondition other) {
        // 方法上的版本优先于类上的版本
        return new ApiVersionCondition(other.apiVersion);
    }

    @Override
    public ApiVersionCondition getMatchingCondition(HttpServletRequest request) {
        Matcher matcher = VERSION_PREFIX.matcher(PATH_HELPER.getPathWithinApplication(request));
        // Example: /v5/greeting against version 2 matches since 5 >= 2; /v0/greeting fails against
        // version 1; a path with no /v<n>/ prefix never matches.
        if (matcher.find() && Integer.parseInt(matcher.group(1)) >= this.apiVersion) {
            return this;
        }
        return null;
    }

    @Override
    public int compareTo(ApiVersionCondition other, HttpServletRequest request) {
        // 版本高的排在前面
        return other.apiVersion - this.apiVersion;
    }
}
