/*
 * Resolves the logged-in user and looks up organisations, role members and data permissions from a
 * remote service, reached through the "restTemplate" bean. The "redisTemplate" bean caches each
 * user by bearer token and supplies a shared organ map under "bsp:organ:struorgan". Both beans are
 * fetched from SpringContextUtil on every call rather than injected. Most lookups turn the "data"
 * array of a JSON response into OrganInfoVo, UserInfoVo or UserDataPermitVo objects, and their
 * remote calls return whatever was collected so far when an exception occurs. hasRole(roleId),
 * getUserDataPermitByType and addAuditLog all start from getLoginUserInfo, so they need a current
 * servlet request. init publishes the Spring-managed bean in the static bspUtils field, which
 * addAuditLog uses to reach the injected audit log service.
 */
package com.caldanor.oa.baseconfig.bussinessutils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.entity.PubStruOrgan;
import com.caldanor.oa.baseconfig.exception.ApiCommonException;
import com.caldanor.oa.baseconfig.exception.ApiCommonExceptionEnum;
import com.caldanor.oa.baseconfig.feign.IAuditLogService;
import com.caldanor.oa.baseconfig.util.IpUtils;
import com.caldanor.oa.baseconfig.util.SpringContextUtil;
import com.caldanor.oa.baseconfig.vo.OrganInfoVo;
import com.caldanor.oa.baseconfig.vo.UserDataPermitVo;
import com.caldanor.oa.baseconfig.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.client.support.BasicAuthorizationInterceptor;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class BspUtils {
	
	/**
	 * getLoginUserInfo uses this as the TTL of each token entry, so a cached user is served for up
	 * to 360 seconds (6 minutes) before the token is checked remotely again.
	 */
	private long time = 360L;//redis中用户信息的过期时间（秒）
	/**
	 * Holds the object built by getInstance. That object is separate from the Spring-managed bean
	 * that init stores in bspUtils.
	 */
	private static BspUtils instance = null;
	/**
	 * Static and volatile, so one interceptor is shared by all instances. It is created the first
	 * time getLoginUserInfo misses the cache and is reused after that.
	 */
	private static volatile BasicAuthorizationInterceptor basicAuthorizationInterceptor = null;

	@Autowired
	private IAuditLogService auditLogService;
	
	/**
	 * Set by init to the Spring-managed bean. addAuditLog reaches the injected audit log service
	 * through it.
	 */
	public static BspUtils bspUtils;
	private BspUtils() {}
	
	/**
	 * Lazily creates the shared instance under the class lock, so concurrent first calls cannot
	 * create two objects.
	 */
	public synchronized static BspUtils getInstance() {
		if (instance == null) {
			instance = new BspUtils();
		}
		return instance;
	}
	
	/**
	 * Returns the cached user for the token when there is one. Otherwise it posts the token to
	 * check_token, fills in the names and codes of the user's organs, and caches the result. If
	 * check_token fails it returns an empty UserInfoVo. If the organ lookup fails it returns a
	 * partly filled one, and neither case writes to the cache.
	 */
	public UserInfoVo getLoginUserInfo() {
		//返回结果
		UserInfoVo userInfoVo = new UserInfoVo();
		// Reads the request bound to the current thread, so this method is meant to be called
		// while a servlet request is being handled.
		ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes();
		HttpServletRequest request = servletRequestAttributes.getRequest();
		String token = request.getHeader("Authorization");
		// This is the only exception the method raises on purpose. A missing or blank
		// Authorization header stops it before Redis or the remote service is touched.
		if (StringUtils.isBlank(token)) {
			throw new ApiCommonException(ApiCommonExceptionEnum.INVLIDE_PARAM_STRING);
		}	
		// replaceAll removes every "Bearer " occurrence, so "Bearer abc" becomes "abc", and a
		// header without the prefix is used unchanged. The stripped token is both the Redis key
		// and the check_token parameter.
		token = token.replaceAll("Bearer ", "");//去除前缀
		
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");
		
		// On a hit, the JSON string written at the end of this method is parsed back, and no
		// remote call is made.
		String value = (String) redisTemplate.opsForValue().get(token);
		if (StringUtils.isNotBlank(value)) {
			userInfoVo = JSONObject.parseObject(value, UserInfoVo.class);
			return userInfoVo;
		}
		//请求参数
		MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
		paramMap.add("token", token);
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		// The check-and-create happens outside any lock. The static field keeps one interceptor
		// for later calls.
		if (basicAuthorizationInterceptor == null) {
			//后期此处需要从配置文件中获取参数
			basicAuthorizationInterceptor = new BasicAuthorizationInterceptor("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
		}
		// The contains check stops the same interceptor from being appended to the RestTemplate's
		// interceptor list on every uncached call.
		if (!restTemplate.getInterceptors().contains(basicAuthorizationInterceptor)) {
			restTemplate.getInterceptors().add(basicAuthorizationInterceptor);
		}
		JSONObject result = null;
		try {
			// The token is sent as a form parameter in the POST body. Any failure returns the
			// empty UserInfoVo and skips the cache write, so the next call tries again.
			result = restTemplate.postForObject("http://bsp/bsp/oauth/check_token", paramMap, JSONObject.class);
		} catch (Exception e) {
			//异常情况返回空对象
			return userInfoVo;
		}
		// A null body skips parsing but still reaches the cache write below, so an empty user is
		// stored under the token for the TTL.
		if (result != null) {
			//解析值
			String userId = result.getString("sub");
			String name = result.getString("name");
			JSONObject orgInfo = result.getJSONObject("org");
			// Missing org ids become empty strings, so the comma-joined query below and the equals
			// checks in the loop never see null.
			String departmentOrganId = orgInfo.getString("departmentOrganId")!=null?orgInfo.getString("departmentOrganId"):"";
			String employeeOrganId = orgInfo.getString("employeeOrganId")!=null?orgInfo.getString("employeeOrganId"):"";
			String corporationOrganId = orgInfo.getString("corporationOrganId")!=null?orgInfo.getString("corporationOrganId"):"";
			String employeeId = orgInfo.getString("employeeId")!=null?orgInfo.getString("employeeId"):"";
			userInfoVo.setId(userId);
			userInfoVo.setName(name);
			userInfoVo.setDepartmentOrganId(departmentOrganId);
			userInfoVo.setEmployeeOrganId(employeeOrganId);
			userInfoVo.setCorporationOrganId(corporationOrganId);
			userInfoVo.setEmployeeId(employeeId);
			JSONObject permissionCode = result.getJSONObject("permission_codes");
			// Permission codes are set only when "permission_codes" is present. "authorities" is
			// read from the top level of the response, but it is also set only inside this branch.
			if (permissionCode != null) {
				String[] functions = permissionCode.getObject("functions", String[].class);
				String[] operationCode = permissionCode.getObject("operationCode", String[].class);
				String[] authorities = result.getObject("authorities", String[].class);
				userInfoVo.setFunctionsPermissionCodes(functions);
				userInfoVo.setOperationPermissionCodes(operationCode);
				userInfoVo.setAuthorities(authorities);
			}
			//获取部门信息
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(departmentOrganId);
			sBuffer.append(",");
			sBuffer.append(employeeOrganId);
			sBuffer.append(",");
			sBuffer.append(corporationOrganId);
			try {
				// The result variable is reused for the organ response. A failure here, including
				// a response without "data", returns the user without organ names and skips
				// caching.
				result = restTemplate.getForObject("http://bsp/bsp/organs?organId=" + sBuffer.toString(), JSONObject.class);
				JSONArray results = result.getJSONArray("data");
				for (int i =0; i < results.size();i++) {
					JSONObject item = results.getJSONObject(i);
					String id = item.getString("id")!=null?item.getString("id"):"";
					String organName = item.getString("organName");
					String organCode =item.getString("organCode");
					// Each result fills every slot whose id it has, so an employee organ equal to the
					// department organ gets the same name and code.
					if (id.equals(departmentOrganId)) {
						userInfoVo.setDepartmentOrganName(organName);
						userInfoVo.setDepartmentOrganCode(organCode);
					}
					if (id.equals(employeeOrganId)) {
						userInfoVo.setEmployeeOrganName(organName);
						userInfoVo.setEmployeeOrganCode(organCode);
					}
					if (id.equals(corporationOrganId)) {
						userInfoVo.setCorporationOrganName(organName);
						userInfoVo.setCorporationOrganCode(organCode);
					}
				}
			} catch (Exception e) {
				//异常情况返回空对象
				return userInfoVo;
			}
			
		}
		//存入redis
		redisTemplate.opsForValue().set(token, JSONObject.toJSONString(userInfoVo), time, TimeUnit.SECONDS);
		//返回结果
		return userInfoVo;
	}
	
	/**
	 * Uses the Redis organ map when its key exists. Otherwise it asks the remote service. Either
	 * way, an id that is not found gives an OrganInfoVo with no fields set.
	 */
	public OrganInfoVo getOrganInfoById(String organId) {
		//从redis中获取组织缓存
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");	
		// Whether the key exists decides the source for the whole call. An id missing from an
		// existing cache is not looked up remotely.
		boolean isHas = redisTemplate.hasKey("bsp:organ:struorgan");		
		OrganInfoVo organInfoVo = new OrganInfoVo();
		if (isHas) {
			// The cached value, as the Redis template deserializes it, is written back to JSON
			// text and parsed into an object keyed by organ id, with PubStruOrgan records as
			// values.
			String organStr = JSONObject.toJSONString(redisTemplate.opsForValue().get("bsp:organ:struorgan"));			
		  JSONObject organJson = JSONObject.parseObject(organStr);
			String item = organJson.getString(organId);
			// An id missing from the cache gives an empty object, as in the remote branch.
			PubStruOrgan pubStruOrgan = item == null ? new PubStruOrgan() : JSONObject.parseObject(item, PubStruOrgan.class);
			organInfoVo.setId(pubStruOrgan.getOrganId());
			organInfoVo.setOrganCode(pubStruOrgan.getOrganCode());
			organInfoVo.setOrganName(pubStruOrgan.getOrganName());
			organInfoVo.setShortName(pubStruOrgan.getShortName());
			organInfoVo.setOrganType(pubStruOrgan.getOrganType());
			// On this cache path organTypeName is filled from getOrganType, so both fields hold
			// the type value. The remote path uses the service's own organTypeName.
			organInfoVo.setOrganTypeName(pubStruOrgan.getOrganType());
			// The cache record names differ from the VO fields: organUse fills inUse and struName
			// fills organStru.
			organInfoVo.setInUse(pubStruOrgan.getOrganUse());
			organInfoVo.setStruId(pubStruOrgan.getStruId());
			organInfoVo.setOrganStru(pubStruOrgan.getStruName());
		} else {
			JSONObject result = null;
			RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");	
			try {
				// The organ id is appended to the URL unencoded. The service may list several
				// organs, so the loop keeps only the entry whose id matches.
				result = restTemplate.getForObject("http://bsp/bsp/organs?organId=" + organId, JSONObject.class);
				JSONArray results = result.getJSONArray("data");
				for (int i =0; i < results.size(); i++) {
					JSONObject item = results.getJSONObject(i);
					String id = item.getString("id")!=null?item.getString("id"):"";
					String organName = item.getString("organName");
					String organCode =item.getString("organCode");
					String shortName = item.getString("shortName");
					String organType = item.getString("organType");
					String organTypeName = item.getString("organTypeName");
					String inUse = item.getString("inUse");
					String struId = item.getString("struId");
					String organStru = item.getString("organStru");
					// Only an exact id match is copied. If several entries match, the last one
					// wins; if none match, the object stays empty.
					if (id.equals(organId)) {
						organInfoVo.setId(id);
						organInfoVo.setOrganCode(organCode);
						organInfoVo.setOrganName(organName);
						organInfoVo.setShortName(shortName);
						organInfoVo.setOrganType(organType);
						organInfoVo.setOrganTypeName(organTypeName);
						organInfoVo.setInUse(inUse);
						organInfoVo.setStruId(struId);
						organInfoVo.setOrganStru(organStru);
					}
				}
			} catch (Exception e) {
				// Reached on a remote failure or a response without "data". It returns whatever
				// fields were set before the failure.
				return organInfoVo;
			}
		}
		
		return organInfoVo;
	}
	
	/**
	 * organIds is comma separated, e.g. "o1,o2". The cache path returns one entry per requested
	 * id found in the cache, in input order and including duplicates. The remote path returns
	 * whatever the service lists, in its order.
	 */
	public List<OrganInfoVo> getOrganInfosByIds(String organIds) {
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		//从redis中获取组织缓存
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");	
		boolean isHas = redisTemplate.hasKey("bsp:organ:struorgan");
		if (isHas) {
			// Each piece of the split is looked up separately. "o1,o2,o1" gives three lookups, and
			// o1 appears twice in the result if it is cached.
			String[] ids = organIds.split(",");
			String organStr = JSONObject.toJSONString(redisTemplate.opsForValue().get("bsp:organ:struorgan"));			
		  JSONObject organJson = JSONObject.parseObject(organStr);
		  for (String organId : ids) {
				OrganInfoVo organInfoVo = new OrganInfoVo();
				String item = organJson.getString(organId);
				// fastjson returns null for null text, so an id absent from the map produces null
				// here, which the check below skips.
				PubStruOrgan pubStruOrgan = JSONObject.parseObject(item, PubStruOrgan.class);
				// An id missing from the cache is skipped, as the remote branch does.
				if (pubStruOrgan == null) {
					continue;
				}
				organInfoVo.setId(pubStruOrgan.getOrganId());
				organInfoVo.setOrganCode(pubStruOrgan.getOrganCode());
				organInfoVo.setOrganName(pubStruOrgan.getOrganName());
				organInfoVo.setShortName(pubStruOrgan.getShortName());
				organInfoVo.setOrganType(pubStruOrgan.getOrganType());
				// As in getOrganInfoById, organTypeName receives the type value and the other
				// cache fields are renamed into the VO.
				organInfoVo.setOrganTypeName(pubStruOrgan.getOrganType());
				organInfoVo.setInUse(pubStruOrgan.getOrganUse());
				organInfoVo.setStruId(pubStruOrgan.getStruId());
				organInfoVo.setOrganStru(pubStruOrgan.getStruName());
				organInfoVoList.add(organInfoVo);
		  }
		  return organInfoVoList;
		} else {
			JSONObject result = null;
			RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
			try {
				// The whole comma list goes to the service unchanged. The response is not filtered
				// against the requested ids, and no duplicates are added.
				result = restTemplate.getForObject("http://bsp/bsp/organs?organId=" + organIds, JSONObject.class);
				JSONArray results = result.getJSONArray("data");
				for (int i=0; i < results.size(); i++) {
					JSONObject item = results.getJSONObject(i);
					String id = item.getString("id")!=null?item.getString("id"):"";
					String organName = item.getString("organName");
					String organCode =item.getString("organCode");
					String shortName = item.getString("shortName");
					String organType = item.getString("organType");
					String organTypeName = item.getString("organTypeName");
					String inUse = item.getString("inUse");
					String struId = item.getString("struId");
					String organStru = item.getString("organStru");
					OrganInfoVo organInfoVo= new OrganInfoVo();
					organInfoVo.setId(id);
					organInfoVo.setOrganCode(organCode);
					organInfoVo.setOrganName(organName);
					organInfoVo.setShortName(shortName);
					organInfoVo.setOrganType(organType);
					organInfoVo.setOrganTypeName(organTypeName);
					organInfoVo.setInUse(inUse);
					organInfoVo.setStruId(struId);
					organInfoVo.setOrganStru(organStru);
					organInfoVoList.add(organInfoVo);
				}
				return organInfoVoList;
			} catch (Exception e) {
				return organInfoVoList;
			}
		}
	}
	
	//根据逗号分隔的组织ID获取 组织ID -> 组织名称 的映射
  public Map  getOrganInfosMapByIds(String organIds) {
		// This raw map goes from organ id to organ name and is returned empty when nothing is
		// found or the remote call fails.
		Map infoMap = new HashMap();
		
		//从redis中获取组织缓存
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");	
		boolean isHas = redisTemplate.hasKey("bsp:organ:struorgan");
		if (isHas) {
			String[] ids = organIds.split(",");
			String organStr = JSONObject.toJSONString(redisTemplate.opsForValue().get("bsp:organ:struorgan"));			
		  JSONObject organJson = JSONObject.parseObject(organStr);
		  for (String organId : ids) {
				OrganInfoVo organInfoVo = new OrganInfoVo();
				String item = organJson.getString(organId);
				PubStruOrgan pubStruOrgan = JSONObject.parseObject(item, PubStruOrgan.class);
				// An id missing from the cache is skipped, as the remote branch does.
				if (pubStruOrgan == null) {
					continue;
				}
			    // The key is the record's own organId rather than the requested string, and
			    // repeated ids collapse into a single entry.
			    infoMap.put(pubStruOrgan.getOrganId(), pubStruOrgan.getOrganName());
		  }
			return infoMap;
		} else {
			JSONObject result = null;
			RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
			try {
				result = restTemplate.getForObject("http://bsp/bsp/organs?organId=" + organIds, JSONObject.class);
				JSONArray results = result.getJSONArray("data");
				for (int i=0; i < results.size(); i++) {
					JSONObject item = results.getJSONObject(i);
					String id = item.getString("id")!=null?item.getString("id"):"";
					String organName = item.getString("organName");
					// Items without an id go under the empty-string key. A later item with the
					// same id replaces an earlier name.
					infoMap.put(id, organName);
				}
				return infoMap;
			} catch (Exception e) {
				return infoMap;
			}
		}
  }
  
  
	/**
	 * Lists the organs below organId in the given structure type. isDirect and
	 * subordinateOrganType are written into the query string as text, so a null type is sent as
	 * the word null.
	 */
	public List<OrganInfoVo> getSubordinateOrgans(boolean isDirect, String organId, String struType, String subordinateOrganType) {
		//查询下级组织
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		JSONObject result = null;
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		String url = "http://bsp/bsp/organs/" + organId +"/" + struType + "/subordinate?includeOrganStru= true&isDirect=" + isDirect + "&organType=" + subordinateOrganType;
		try {
			result = restTemplate.getForObject(url, JSONObject.class);
			// Every listed item becomes an OrganInfoVo in the service's order, with no filtering.
			// A missing "data" array throws inside the try and yields the empty list.
			JSONArray results = result.getJSONArray("data");
			for (int i =0 ; i < results.size(); i++) {
				JSONObject item = results.getJSONObject(i);
				String id = item.getString("id")!=null?item.getString("id"):"";
				String organName = item.getString("organName");
				String organCode =item.getString("organCode");
				String shortName = item.getString("shortName");
				String organType = item.getString("organType");
				String organTypeName = item.getString("organTypeName");
				String inUse = item.getString("inUse");
				String struId = item.getString("struId");
				String organStru = item.getString("organStru");
				OrganInfoVo organInfoVo= new OrganInfoVo();
				organInfoVo.setId(id);
				organInfoVo.setOrganCode(organCode);
				organInfoVo.setOrganName(organName);
				organInfoVo.setShortName(shortName);
				organInfoVo.setOrganType(organType);
				organInfoVo.setOrganTypeName(organTypeName);
				organInfoVo.setInUse(inUse);
				organInfoVo.setStruId(struId);
				organInfoVo.setOrganStru(organStru);
				organInfoVoList.add(organInfoVo);
			}
			return organInfoVoList;
		} catch (Exception e) {
			return organInfoVoList;
		}
	}
	
	//查询上级组织，isDirect为true时按上级组织类型查询直接上级
	public List<OrganInfoVo> getSuperiorOrgans(boolean isDirect, String organId, String struType, String superiorOrganType) {
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		JSONObject result = null;
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		// Without isDirect the URL has no query string, so superiorOrganType is not sent.
		String url = "http://bsp/bsp/organs/" + organId + "/" + struType + "/superior";
		if (isDirect) {
			url = url + "?isDirect=true&superiorOrganType=" + superiorOrganType;
		}
		try {
			result = restTemplate.getForObject(url, JSONObject.class);
			JSONArray results = result.getJSONArray("data");
			for (int i =0; i < results.size(); i++) {
				JSONObject item = results.getJSONObject(i);
				String id = item.getString("id")!=null?item.getString("id"):"";
				String organName = item.getString("organName");
				String organCode =item.getString("organCode");
				String shortName = item.getString("shortName");
				String organType = item.getString("organType");
				String organTypeName = item.getString("organTypeName");
				String inUse = item.getString("inUse");
				String struId = item.getString("struId");
				String organStru = item.getString("organStru");
				OrganInfoVo organInfoVo= new OrganInfoVo();
				organInfoVo.setId(id);
				organInfoVo.setOrganCode(organCode);
				organInfoVo.setOrganName(organName);
				organInfoVo.setShortName(shortName);
				organInfoVo.setOrganType(organType);
				organInfoVo.setOrganTypeName(organTypeName);
				organInfoVo.setInUse(inUse);
				organInfoVo.setStruId(struId);
				organInfoVo.setOrganStru(organStru);
				organInfoVoList.add(organInfoVo);
			}
			return organInfoVoList;
		} catch (Exception e) {
			return organInfoVoList;
		}
	}
	
	//查询顶层组织
	public List<OrganInfoVo> getTopmostOrgans(boolean isOnlyOneRoot, String struType) {
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		JSONObject result = null;
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		// isOnlyOneRoot is written as "true" or "false". The structure type goes into the path
		// unencoded.
		String url = "http://bsp/bsp/organs/stru-types/" + struType + "/topmost?isOnlyOneRoot=" + isOnlyOneRoot;
		try {
			result = restTemplate.getForObject(url, JSONObject.class);
			JSONArray results = result.getJSONArray("data");
			for (int i =0; i < results.size(); i++) {
				JSONObject item = results.getJSONObject(i);
				String id = item.getString("id")!=null?item.getString("id"):"";
				String organName = item.getString("organName");
				String organCode =item.getString("organCode");
				String shortName = item.getString("shortName");
				String organType = item.getString("organType");
				String organTypeName = item.getString("organTypeName");
				String inUse = item.getString("inUse");
				String struId = item.getString("struId");
				String organStru = item.getString("organStru");
				OrganInfoVo organInfoVo= new OrganInfoVo();
				organInfoVo.setId(id);
				organInfoVo.setOrganCode(organCode);
				organInfoVo.setOrganName(organName);
				organInfoVo.setShortName(shortName);
				organInfoVo.setOrganType(organType);
				organInfoVo.setOrganTypeName(organTypeName);
				organInfoVo.setInUse(inUse);
				organInfoVo.setStruId(struId);
				organInfoVo.setOrganStru(organStru);
				organInfoVoList.add(organInfoVo);
			}
			return organInfoVoList;
		} catch (Exception e) {
			return organInfoVoList;
		}
	}
	
	/**
	 * 根据组织id获取所属的法人组织信息
	 * @param organId
	 * @return
	 */
	public List<OrganInfoVo> getCorporationsByOrganId(String includeOrganStru, String organId, String struType) {
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		JSONObject result = null;
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		// includeOrganStru is a string passed through unchanged, and struType is appended as a
		// second query parameter.
		String url = "http://bsp/bsp/organs/" + organId + "/corporations?includeOrganStru=" + includeOrganStru + "&struType=" + struType;
		try {
			result = restTemplate.getForObject(url, JSONObject.class);
			JSONArray results = result.getJSONArray("data");
			for (int i =0; i < results.size(); i++) {
				JSONObject item = results.getJSONObject(i);
				String id = item.getString("id")!=null?item.getString("id"):"";
				String organName = item.getString("organName");
				String organCode =item.getString("organCode");
				String shortName = item.getString("shortName");
				String organType = item.getString("organType");
				String organTypeName = item.getString("organTypeName");
				String inUse = item.getString("inUse");
				String struId = item.getString("struId");
				String organStru = item.getString("organStru");
				OrganInfoVo organInfoVo= new OrganInfoVo();
				organInfoVo.setId(id);
				organInfoVo.setOrganCode(organCode);
				organInfoVo.setOrganName(organName);
				organInfoVo.setShortName(shortName);
				organInfoVo.setOrganType(organType);
				organInfoVo.setOrganTypeName(organTypeName);
				organInfoVo.setInUse(inUse);
				organInfoVo.setStruId(struId);
				organInfoVo.setOrganStru(organStru);
				organInfoVoList.add(organInfoVo);
			}
			return organInfoVoList;
		} catch (Exception e) {
			return organInfoVoList;
		}		
	}
	
	/**
	 * 根据组织id获取是自己得部门信息，该组织机构下的（默认的组织树）
	 * @param organId
	 * @return
	 */
	public List<OrganInfoVo> getDepartmentsByOrganId(String organId) {
		
		List<OrganInfoVo> organInfoVoList = new ArrayList<>();
		JSONObject result = null;
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		// Always queries the default structure type, so the method has no structure-type
		// parameter.
		String url = "http://bsp/bsp/organs/" + organId + "/departments?isDefaultStruType=true";
		try {
			result = restTemplate.getForObject(url, JSONObject.class);
			JSONArray results = result.getJSONArray("data");
			for (int i =0; i < results.size(); i++) {
				JSONObject item = results.getJSONObject(i);
				String id = item.getString("id")!=null?item.getString("id"):"";
				String organName = item.getString("organName");
				String organCode =item.getString("organCode");
				String shortName = item.getString("shortName");
				String organType = item.getString("organType");
				String organTypeName = item.getString("organTypeName");
				String inUse = item.getString("inUse");
				String struId = item.getString("struId");
				String organStru = item.getString("organStru");
				OrganInfoVo organInfoVo= new OrganInfoVo();
				organInfoVo.setId(id);
				organInfoVo.setOrganCode(organCode);
				organInfoVo.setOrganName(organName);
				organInfoVo.setShortName(shortName);
				organInfoVo.setOrganType(organType);
				organInfoVo.setOrganTypeName(organTypeName);
				organInfoVo.setInUse(inUse);
				organInfoVo.setStruId(struId);
				organInfoVo.setOrganStru(organStru);
				organInfoVoList.add(organInfoVo);
			}
			return organInfoVoList;
		} catch (Exception e) {
			return organInfoVoList;
		}		
	}
	
	public boolean hasRole(String roleId) {
		
		// The current user is resolved first, so a missing Authorization header throws before the
		// role members are fetched.
		UserInfoVo userInfoVo = getLoginUserInfo();
		List<UserInfoVo> userInfoVoList = getUsersByRoleId(roleId);
		
		for (UserInfoVo userInfo : userInfoVoList) {
			// Matches by id, so a namesake of a role member does not count. A failed role lookup
			// yields an empty list and so false.
			if (userInfo.getId().equals(userInfoVo.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasRole(String userId, String roleId) {
		// A blank argument returns false at once, with no remote call.
		if (StringUtils.isBlank(userId) || StringUtils.isBlank(roleId)) {
			return false;
		}
		List<UserInfoVo> userInfoVoList = getUsersByRoleId(roleId);
		
		for (UserInfoVo userInfo : userInfoVoList) {
			// Matches by id, like the single-argument form.
			if (userId.equals(userInfo.getId())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Each user in the role becomes a UserInfoVo with only id, name, employee organ id and
	 * employee organ name set. The other fields stay unset.
	 */
	public List<UserInfoVo> getUsersByRoleId(String roleId) {
		List<UserInfoVo> userInfoVoList = new ArrayList<>();
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		JSONObject result = null;
		try {
			result = restTemplate.getForObject("http://bsp/bsp/roles/" + roleId + "/users", JSONObject.class);
		} catch (Exception e) {
			//异常情况返回空对象
			return userInfoVoList;
		}
		// A null body gives an empty list, the same result as a failed request.
		if (result != null) {
			JSONArray userInfos = result.getJSONArray("data");
			for (int i =0; i < userInfos.size(); i++) {
				JSONObject userInfo = userInfos.getJSONObject(i);
				String userId = userInfo.getString("userId");
				String userName = userInfo.getString("userName");
				String employeeOrganId = userInfo.getString("employeeOrganId");
				String employeeOrganName = userInfo.getString("employeeOrganName");
				UserInfoVo userInfoVo = new UserInfoVo();
				userInfoVo.setId(userId);
				userInfoVo.setName(userName);
				userInfoVo.setEmployeeOrganId(employeeOrganId);
				userInfoVo.setEmployeeOrganName(employeeOrganName);
				userInfoVoList.add(userInfoVo);
			}
		}
		return userInfoVoList;
	}
	
	public List<UserDataPermitVo> getUserDataPermitByType(String typeCode) {
		List<UserDataPermitVo> userDataPermitVoList = new ArrayList<>();
		// The user id comes from getLoginUserInfo. If check_token failed, the id is null and is
		// written into the URL as text.
		UserInfoVo userInfoVo = getLoginUserInfo();
		String id = userInfoVo.getId();
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		JSONObject result = null;
		try {
			// typeCode is sent as the dataType query parameter. Each item in "data" becomes one
			// UserDataPermitVo, in the service's order.
			result = restTemplate.getForObject("http://bsp/bsp/users/" + id + "/organ/scope?dataType=" + typeCode, JSONObject.class);
		} catch (Exception e) {
			//异常情况返回空对象
			return userDataPermitVoList;
		}
		if (result != null) {
			JSONArray permitInfos = result.getJSONArray("data");
			for (int i=0; i < permitInfos.size(); i++) {
				JSONObject permitInfo = permitInfos.getJSONObject(i);
				String userId = permitInfo.getString("userId");
				String objectValue = permitInfo.getString("objectValue");
				String dataTypeCode = permitInfo.getString("dataTypeCode");
				String userDataPermitId = permitInfo.getString("userDataPermitId");
				UserDataPermitVo userDataPermitVo = new UserDataPermitVo();
				userDataPermitVo.setUserId(userId);
				userDataPermitVo.setObjectValue(objectValue);
				userDataPermitVo.setDataTypeCode(dataTypeCode);
				userDataPermitVo.setUserDataPermitId(userDataPermitId);
				userDataPermitVoList.add(userDataPermitVo);
			}
		}
		return userDataPermitVoList;
	}
	
	public List<UserDataPermitVo> getUserDataPermitByTypeAndUserId(String typeCode, String userId) {
		List<UserDataPermitVo> userDataPermitVoList = new ArrayList<>();
		RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
		JSONObject result = null;
		try {
			// Same as getUserDataPermitByType, except the caller supplies the user id instead of
			// the current user's.
			result = restTemplate.getForObject("http://bsp/bsp/users/" + userId + "/organ/scope?dataType=" + typeCode, JSONObject.class);
		} catch (Exception e) {
			//异常情况返回空对象
			return userDataPermitVoList;
		}
		if (result != null) {
			JSONArray permitInfos = result.getJSONArray("data");
			for (int i=0; i < permitInfos.size(); i++) {
				JSONObject permitInfo = permitInfos.getJSONObject(i);
				// This overwrites the userId parameter with each item's value. The URL was already
				// built, so this changes only what is stored in each VO.
				userId = permitInfo.getString("userId");
				String objectValue = permitInfo.getString("objectValue");
				String dataTypeCode = permitInfo.getString("dataTypeCode");
				String userDataPermitId = permitInfo.getString("userDataPermitId");
				UserDataPermitVo userDataPermitVo = new UserDataPermitVo();
				userDataPermitVo.setUserId(userId);
				userDataPermitVo.setObjectValue(objectValue);
				userDataPermitVo.setDataTypeCode(dataTypeCode);
				userDataPermitVo.setUserDataPermitId(userDataPermitId);
				userDataPermitVoList.add(userDataPermitVo);
			}
		}
		return userDataPermitVoList;
	} 
	
	
	@PostConstruct
	public void  init() {
		bspUtils = this;
		// bspUtils is this object at this point, so this assignment leaves the field unchanged.
		bspUtils.auditLogService = this.auditLogService;
	}
	
	/**
	 * operation must be JSON text carrying a "desc" field. The steps run in order: the user is
	 * resolved (which can throw), the request URI and client IP are read, and then the audit
	 * service is called.
	 */
	public void addAuditLog(String operation) {
		JSONObject jsonObject = JSON.parseObject(operation);
		String desc = jsonObject.getString("desc");
		//获取用户信息
		UserInfoVo userInfoVo = this.getLoginUserInfo();
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();
		String url = request.getRequestURI();
		//记录日志
		try {
			// Uses the static bean set by init. Any exception from the audit service is swallowed,
			// so a logging failure never reaches the caller.
			bspUtils.auditLogService.addAuditLogInfo(url, userInfoVo, desc, IpUtils.getIp(request));
		} catch (Exception e) {
			
		}
	}
}
