package com.huawei.hiai.nlu.sdk;

/**
 * NLU使用的常量
 *
 */
public class NLUConstants
{
    /**
     * 版本号
     */
    public static final String API_VERSION = "8.1.1.203";

    /**
     * 请求类型 本地
     */
    public static int REQUEST_TYPE_LOCAL = 0;

    /**
     * 请求类型 云端
     */
    public static int REQUEST_TYPE_CLOUD = 1;

    /**
     * 请求类型 本地+云端
     */
    public static int REQUEST_TYPE_CLOUD_LOCAL = 2;

    /**
     * 分词类型 低排序
     */
    public static long TYPE_WORDS_LOW = 0;

    /**
     * 分词类型 混排序
     */
    public static long TYPE_WORDS_MIXED = 1;

    /**
     * 分词类型 高排序
     */
    public static long TYPE_WORDS_HIGHT = Long.MAX_VALUE;

    /**
     * 绑定服务Action
     */
    public static final String BIND_NLP_SERVICE_ACTION = "com.huawei.hiai.nlu.service.INLUService";

    /**
     * 绑定包名
     */
    public static final String BIND_NLP_SERVICE_PACKAGE = "com.huawei.hiai";

    /**
     * 服务请求参数 type
     */
    public static final String NLP_REQ_TYPE = "type";

    /**
     * 服务请求参数 text
     */
    public static final String NLP_REQ_TEXT = "text";

    /**
     * 服务请求参数 isSender
     */
    public static final String NLP_REQ_ISSENDER = "isSender";

    /**
     * 服务请求参数 category
     */
    public static final String NLP_REQ_CATEGORY = "category";

    /**
     * 服务请求参数 module
     */
    public static final String NLP_REQ_MODULE = "module";

    /**
     * 服务请求参数 timestamp
     */
    public static final String NLP_REQ_TIMESTAMP = "timestamp";

    /**
     * 超时时间
     */
    public static final long WAIT_TIME = 10 * 1000;

    /**
     * 服务返回码
     */
    public interface ErrorCode
    {

        /**
         * 成功结果
         */
        public static final int SUCCESS_RESULT = 0;

        /**
         * 系统忙
         */
        public static final int SYSTEM_BUSY = 1;

        /**
         * 无效的参数
         */
        public static final int INVALID_PARAM = 2;

        /**
         * 系统错误
         */
        public static final int SYSTEM_ERROR = 4;
    }
}
