/*
 * Produces strings of random lowercase hex digits from one shared SecureRandom.
 */
package com.caldanor.oa.baseconfig.util;

import java.security.SecureRandom;

/**
 * 生成随机的十六进制序列号
 */
public class UUIDGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param length 序列号长度
     * @return 指定长度的随机十六进制字符串
     */
    public String getNextSeqId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each digit draws 0 to 15, which Character.forDigit maps to 0-9 or a-f; a length of 0
            // gives an empty string.
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }
}
