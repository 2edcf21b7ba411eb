/*
 * Groups the names the payment module shares. Pay holds the JSON field names of an order and of
 * the result handed back to the game, Key holds camelCase parameter names, and ErrCode holds the
 * integer codes reported through PayHandler.Callback.onFailed.
 */
package com.torbenix.unisdk.officialpay;

public interface Constants {
    /**
     * PayHandler.doPay requires order_id and gps_order_id in the order JSON. parseToCPBundle
     * writes its result under the amount, order, currency, status, product, rate, finish time and
     * attach names.
     */
    interface Pay {
        /**
         * 订单号
         */
        String PAY_INFO_SDK_ORDER_ID = "order_id";
        /**
         * 商品编号
         */
        String PAY_INFO_PRODUCT_ID = "prd_id";
        /**
         * 商品名称
         */
        String PAY_INFO_PRODUCT_NAME = "prd_name";
        /**
         * 商品类型
         */
        String PAY_INFO_PRODUCT_TYPE = "prd_type";
        /**
         * 金额
         */
        String PAY_INFO_AMOUNT = "amount";
        /**
         * 币种
         */
        String PAY_INFO_CURRENCY = "currency";
        /**
         * 回调地址
         */
        String PAY_INFO_NOTIFY_URL = "notify_url";
        /**
         * 支付结果      1：成功， 2：失败， 3：拒绝
         */
        String PAY_INFO_STATUS = "status";
        /**
         * 签名
         */
        String PAY_INFO_SIGN = "sign";
        /**
         *用户ID
         */
        String PAY_INFO_USER_ID = "user_id";
        /**
         * CP订单号
         */
        String PAY_INFO_CP_ORDER_ID = "cp_order_id";
        /**
         * GPS订单号
         */
        String PAY_INFO_GPS_ORDER_ID = "gps_order_id";
        /**
         * 汇率
         */
        String PAY_INFO_RATE = "rate";
        /**
         * 订单完成时间
         */
        String PAY_INFO_FINISH_TIME = "finish_time";
        /**
         * 附加信息
         */
        String PAY_INFO_ATTACH_INFO = "attach_info";
    }

    /**
     * Each constant is a key name written in camelCase, unlike the snake_case field names in Pay.
     */
    interface Key {
        //Channel ID
        String KEY_CHANNEL_ID = "channelId";
        //发行平台
        String KEY_PUBLISH_PLATFORM = "publishPlatform";
        //UTDID
        String KEY_UTDID = "utdid";
        //idfv
        String KEY_IDFV = "idfv";
        //game appId
        String KEY_APP_ID = "appId";
        //用户ID
        String KEY_USER_ID = "userId";
        //国家编码
        String KEY_COUNTRY_ID = "countryId";
        //语言
        String KEY_LANGUAGE = "language";
    }

    /**
     * PayHandler raises four of these itself: unknown, invalid parameter, not initialized and
     * still initializing. Codes from SDKError are passed to the same onFailed unchanged, so
     * callers can receive values outside this list.
     */
    interface ErrCode {
        /**
         * 未知错误
         */
        int ERR_CODE_UNKNOWN        = 7000000;
        /**
         * 参数错误
         */
        int ERR_CODE_PARAM_INVALID  = 7000004;
        /**
         * 支付未初始化
         */
        int ERR_PAY_NOT_INITTED     = 7001001;
        /**
         * 支付正在初始化
         */
        int ERR_PAY_INITTING        = 7001002;
        /**
         * 需要确认
         */
        int ERR_CODE_NEED_CONFIRM   = 4001040;
        /**
         * Session 过期
         */
        int ERR_CODE_SESSION_EXPIRED = 4001010;
        /**
         * 登录拦截（不允许登录）
         */
        int ERR_CODE_LOGIN_INTERCEPT = 4001002;
    }
}
