/*
 * Fetches data-dictionary items from a remote service with the "restTemplate" bean and forwards
 * the current request's Authorization header. Each public getter takes the token from the current
 * request and passes it to a private method that takes the token. The list getters share
 * getAllItemsByBspService, which posts comma-separated codes and groups the response's data object
 * by code. getItemsMap makes its own call and builds an itemCode-to-itemValue map. A failed call
 * is logged and rethrown as ServiceException, and each lookup must run on a request thread.
 */
package com.caldanor.oa.baseconfig.bussinessutils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.exception.ServiceException;
import com.caldanor.oa.baseconfig.util.SpringContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DictUtil {

	/**
	 * Stays null until the first getInstance call; the synchronized getter makes sure only one
	 * instance is ever created.
	 */
	private static DictUtil instance = null;
	private static final Logger LOG = LoggerFactory.getLogger(DictUtil.class);
	/**
	 * Every lookup POSTs {"dictCode": codes} here with a JSON content type.
	 */
	private static final String URL_DICT_ITEM = "http://bsp/bsp/bsp/dictRest/getDictByCodes";

	private DictUtil() {

	}

	public static synchronized DictUtil getInstance() {
		if (instance == null) {
			instance = new DictUtil();
		}
		return instance;
	}

	/**
	 * 获取单个字典内容
	 *
	 * @param dictCode
	 *            字典编码
	 * @return 字典项列表
	 */
	public List<DictItem> getItems(String dictCode) {
		return getItemsByBspService(dictCode);
	}

	/**
	 * 获取多个字典内容
	 * 使用的时候进行分割：多个字典用“,”逗号分割
	 * @param dictCodes
	 * 			字典编码
	 * @return 按字典编码分组的字典项
	 */
	public Map<String, List<DictItem>> getAllItems(String dictCodes){
		// For "sex,nation" the result has the keys "sex" and "nation", each mapped to its own item
		// list.
		return getAllItemsByBspService(dictCodes);
	}


	/**
	 * 获取数据字典的 item 的 map对象返回
	 * @param dictCode 字典编码
	 * @return 代码值到名称的映射
	 */
	public Map getItemsMap(String dictCode) {
		return getItemsMapByBspService(dictCode);
	}

	/**
	 获取代码对应的名称
	 @param dictCode 字典编码
	 @param itemCode 代码值
	 @return 代码对应的名称值
	 */
	public String getItemNameByCode(String dictCode,String itemCode) {
		// Blank arguments return "" without a remote call; otherwise the first item whose itemCode
		// matches gives its itemValue, and no match gives "".
		if (StringUtils.isBlank(dictCode) || StringUtils.isBlank(itemCode)) {
			return "";
		}
		List<DictItem> dictItems = getItemsByBspService(dictCode);
		for(DictItem dictItem:dictItems){
			if(itemCode.equals(dictItem.getItemCode())){
				return dictItem.getItemValue();
			}
		}
		return "";
	}

	/**
	 * 通过bsp url接口获取字典数据
	 * @param dictCode 字典编码
	 * @return 数据字典列表
	 */
	private List<DictItem> getItemsByBspService(String dictCode) {

		// Outside a request getRequestAttributes returns null and this line throws; the token is
		// whatever the incoming Authorization header holds.
		ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = sra.getRequest();
		String token = request.getHeader("Authorization");
		return getItemsByBspService(token, dictCode);
	}

	/**
	 * 通过bsp url接口获取字典数据
	 * @param dictCodes 字典编码列表
	 * @return Map<String,List<DictItem>>
	 */
	private Map<String,List<DictItem>> getAllItemsByBspService(String dictCodes) {

		ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = sra.getRequest();
		String token = request.getHeader("Authorization");
		return getAllItemsByBspService(token, dictCodes);
	}


	/**
	 * 通过bsp url接口获取字典数据
	 * @param dictCode 字典编码
	 * @return 数据字典列表
	 */
	private  Map  getItemsMapByBspService(String dictCode) {

		ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = sra.getRequest();
		String token = request.getHeader("Authorization");
		return getItemsMapByBspService(token, dictCode);
	}

	/**
	 * 通过bsp url接口获取字典数据
	 * @param token 当前登录用户信息
	 * @param dictCode 多个字典编码列表
	 * @return 数据字典列表
	 */
	private Map<String,List<DictItem>> getAllItemsByBspService(String token, String dictCode) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/json");
		headers.add("Authorization", token);
		Map<String, Object> params = new HashMap<>();
		params.put("dictCode", dictCode);
		JSONObject  result = null;
		try {
			RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
			// 通过restTemplate调用其他服务接口
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(URL_DICT_ITEM,
					HttpMethod.POST, new HttpEntity<Map<String, Object>>(params, headers),
					JSONObject.class);
			result =  responseEntity.getBody();
		} catch (Exception e) {
			LOG.error(URL_DICT_ITEM);
			LOG.error(e.getMessage());
			// The URL and message are logged, then the cause is wrapped so callers see one
			// exception type.
			throw new ServiceException(e);
		}

		// For "sex,nation" the loop below runs twice and reads data.sex and data.nation from the
		// response.
		String[] dictCodes = dictCode.split(",");
		Map<String,List<DictItem>> map = new HashMap<>();

		if(result != null){
			JSONObject dataJsonObj = result.getJSONObject("data");

			for(int j=0;j<dictCodes.length;j++) {
				List<DictItem> list = new ArrayList<>();
				JSONArray jsonArr = dataJsonObj.getJSONArray(dictCodes[j]);
				int size = jsonArr.size();
				for (int i = 0; i < size; i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					DictItem item = new DictItem();
					item.setXh(json.getObject("xh", Integer.class));
					item.setNote(json.getObject("note", String.class));
					item.setDictCode(json.getObject("dictCode", String.class));
					item.setItemCode(json.getObject("itemCode", String.class));
					item.setItemValue(json.getObject("itemValue", String.class));
					item.setInUse(json.getObject("inUse", String.class));

					// Items are parsed in full, but only those whose own dictCode equals the
					// requested code are kept.
					if (dictCodes[j].equals(json.getObject("dictCode", String.class))) {

						list.add(item);
					}
				}
				// When a body is returned, every requested code gets an entry, even if its list is
				// empty; with no body the map stays empty.
				map.put(dictCodes[j],list);
			}
		}
		return  map;
	}

	/**
	 * 通过bsp url接口获取字典数据
	 * @param token 当前登录用户信息
	 * @param dictCode 字典编码列表
	 * @return 数据字典列表
	 */
	private List<DictItem> getItemsByBspService(String token, String dictCode) {
		// The single-code case reuses the multi-code request; "sex" splits into ["sex"], so the
		// map key equals dictCode and get finds it.
		Map<String,List<DictItem>> data = getAllItemsByBspService(token, dictCode);
		return data.get(dictCode);
	}




	/**
	 * 通过bsp url接口获取字典数据
	 * @param token 当前登录用户信息
	 * @param dictCode 字典编码列表
	 * @return map对象
	 */
	private Map  getItemsMapByBspService(String token, String dictCode) {
		// Unlike getAllItemsByBspService, items are not filtered by dictCode here, and a repeated
		// itemCode overwrites the earlier value.
		Map<String,String>  itemsMap = new HashMap<>();
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/json");
		headers.add("Authorization", token);
		Map<String, Object> params = new HashMap<>();
		params.put("dictCode", dictCode);
		JSONObject  result = null;
		try {
			RestTemplate restTemplate = (RestTemplate) SpringContextUtil.getBean("restTemplate");
			// 通过restTemplate调用其他服务接口
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(URL_DICT_ITEM,
					HttpMethod.POST, new HttpEntity<Map<String, Object>>(params, headers),
					JSONObject.class);
			result =  responseEntity.getBody();
		} catch (Exception e) {
			LOG.error(URL_DICT_ITEM);
			LOG.error(e.getMessage());
			throw new ServiceException(e);
		}

		if(result != null){
			JSONObject dataJsonObj = result.getJSONObject("data");
			JSONArray jsonArr = dataJsonObj.getJSONArray(dictCode);
			int size = jsonArr.size();
			for (int i = 0; i < size; i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				itemsMap.put(json.getObject("itemCode",String.class) , json.getObject("itemValue", String.class));

			}
		}
		return itemsMap;
	}

	/**
	 * DictItem is an inner, non-static class, so code outside DictUtil needs a DictUtil instance
	 * to construct one; xh is an int and defaults to 0.
	 */
	@Data
	@EqualsAndHashCode
	@ToString
	public class DictItem {
		private int xh;
		private String note;
		private String dictCode;
		private String itemCode;
		private String itemValue;
		private String inUse;
	}
}
