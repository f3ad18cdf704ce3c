/*
 * Groups the app's fixed values into nested holder classes: integer order-status codes, negative
 * order-update result codes, error codes, method codes, and string keys. Code refers to them by
 * qualified name, such as Constant.OrderFlag.ORDER_STATUS_SNATCHED.
 */
package com.dorsarex.mishistore;

/**
 * <p>Description: 存储程序中的常量类.</p>
 */

public class Constant {
    public final static String PACKAGE_NAME = "com.dorsarex.mishistore";
    /**
     * Held as the String "2" rather than an int, so callers compare or send it as text.
     */
    public final static String COMPANY_ID = "2";

    /**
     * 订单状态标记
     */
    public static final class OrderFlag {
        public static final int ORDER_STATUS_WAIT_SNATCH = 1;// 待抢单状态
        public static final int ORDER_STATUS_WAIT_SNATCH_CANCEL = 2;// 订单已被用户取消
        public static final int ORDER_STATUS_WAIT_SNATCH_TIMEOUT = 3;// 待抢单超时弃单
        public static final int ORDER_STATUS_SNATCHED = 4;// 已抢单状态
        public static final int ORDER_STATUS_SNATCHED_CANCEL = 5;// 已抢单取消状态
        public static final int ORDER_STATUS_GOOD_PREPARE = 6;// 配货中/待配送状态
        public static final int ORDER_STATUS_GOOD_DELIVERY = 8;// 配送中状态
        public static final int ORDER_STATUS_GOOD_SIGNED = 9;// 已签收状态
        public static final int ORDER_STATUS_GOOD_SIGN_REJECT = 10;// 拒收状态
        public static final int ORDER_STATUS_RECYCLE = 11;// 回收整单(待抢单)
        public static final int ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT = 12; // 已抢单后多少分钟未开始配货的超时提醒
        public static final int ORDER_STATUS_SNATCHED_NO_OK_RECYCLE = 13; // 回收超时提醒
        /**
         * 14 stands for all statuses rather than a single state.
         */
        public static final int ORDER_STATUS_ALL = 14;// 全部
    }
    /**
     * Every value here is negative (-1 to -6), so these results can never equal any positive
     * OrderFlag status (1 to 14).
     */
    public static final class updateOrderStatus {

        public  static final int  NO_ORDER = -1;
        public  static  final int NO_EMPLOYEE= -2;
        public  static  final int CANNOTUPDATE= -3;
        public  static  final int DIFFERSTATUS= -4;
        public  static  final int SAMESTATUS= -5;
        public  static  final int SYSTEMRECOVERY= -6;
    }

    /**
     * Error codes take 1001–1006 and METHODCODE takes 2001–2010, so a single int can be checked
     * against both sets without any clash.
     */
    public static final class ERRORCODE {
        public static final int ERR_CODE_URL_NOT_VALID = 1001;// 请求路径错误
        public static final int ERR_CODE_EXEC_FAILED = 1002;// 执行请求失败
        public static final int ERR_CODE_QUERY_FAILED = 1003;// 查询失败
        public static final int ERR_CODE_USER_NOT_FOUND = 1004;// 用户账号不存在
        public static final int ERR_CODE_LOGIN_FAILED = 1005;//  登录失败
        public static final int ERR_CODE_SESS_TIMEOUT = 1006;// 会话已过期
    }

    /**
     * The numbering continues from 2001 through 2010 without gaps, with REPORT_LOG and SOFT_UPDATE
     * at the end.
     */
    public static final class METHODCODE {
        public static final int GET_COMPANY_LIST = 2001;//    获取管理的公司列表
        public static final int GET_SHOP_LIST = 2002;//    获取管理的店铺列表
        public static final int LOGIN = 2003;//  登录
        public static final int GET_ORDER_LIST = 2004;//    获取订单列表
        public static final int GET_ORDER_INFO = 2005;//    获取订单信息
        public static final int UPDATE_ORDER = 2006;//    更新订单
        public static final int LOGOUT = 2007;// 退出登录
        public static final int GET_SERVER_TIME = 2008;// 获取服务器时间

        public static final int REPORT_LOG = 2009;// 异常日志上传
        public static final int SOFT_UPDATE =2010;//  软件更新
    }

    /**
     * String keys, not display text; a key that changes here no longer matches values already
     * stored under the old key.
     */
    public static final class SpName {
        public static final String CURRENTMENUSELECT = "currentMenuSelect";//    当前菜单选项
        public static final String SELECTTITLE = "selectTitle";
    }
}
