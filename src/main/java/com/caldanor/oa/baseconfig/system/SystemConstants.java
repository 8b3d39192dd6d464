package com.caldanor.oa.baseconfig.system;

/**
 * 各服务系统相关的常量
 */
public class SystemConstants {

    //是
    public static final String YES = "1";
    //否
    public static final String NO = "0";


    //正确
    public static final int HTTP_CODE_PAGE_SUCCESS = 200;
    //20*代码代表成功
    public static final int HTTP_CODE_SUCCESS = 200;
    //未登录
    public static final int HTTP_CODE_UNLOGIN = 401;
    //404
    public static final int HTTP_CODE_NOT_FOUND = 404;
    //服务器出错
    public static final int HTTP_CODE_SERVER_ERROR = 500;
    //参数缺失
    public static final int HTTP_CODE_MISSING_PARAM = 501;
    //出错但是有提示
    public static final int HTTP_CODE_WARNING = 201;

    //文件存储类型:本地
    public static final String FILE_STORAGE_TYPE_LOCAL = "local";
    //文件存储类型:FDS存储
    public static final String FILE_STORAGE_TYPE_FASTDFS = "fastdfs";
    //云服务
    public static final String FILE_STORAGE_TYPE_STAND_ALONE = "stand-alone";
    //数据库
    public static final String FILE_STORAGE_TYPE_SQL = "sql";

}
