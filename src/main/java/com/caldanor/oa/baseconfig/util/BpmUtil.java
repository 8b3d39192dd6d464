/*
 * Static utility whose lookup method callers must treat as returning null.
 */
package com.caldanor.oa.baseconfig.util;

public class BpmUtil {

	/**
	 * 始终返回null
	 * @return
	 */
	public static Object getProcessCreateListByTypeAndOrgan() {
		return null;
	}

}
