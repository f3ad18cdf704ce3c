/*
 * Declares the app's server calls: company and shop lists, login and logout, order lists, order
 * detail and status update, log reporting, update checks and server time. Every call reports back
 * through a LoadingCallBack, whose onSuccess delivers the result typed only as BaseBean together
 * with an Object type argument, so a receiver reads content only after taking the result as a
 * concrete bean such as OrderListBean.
 */
package com.dorsarex.mishistore.network;

import com.lidroid.xutils.exception.HttpException;
import com.dorsarex.mishistore.domain.BaseBean;

/**
 * 网络接口
 */
public interface NetService {
    void get_company_list(LoadingCallBack callBack);

    void get_shop_list(String companyId, LoadingCallBack callBack);

    void get_order_list(String companyId, String shopId, String employeeId, String sessId,
                        LoadingCallBack callBack);

    void report_log(String companyId, String shopId, int logType, int logLevel, int logCode, String title,
                    String context, LoadingCallBack callBack);

    void soft_update(String companyId, String shopId, int versionCode, int osType, int softId,
                     String softVersion, int forceUpdate, LoadingCallBack callBack);

    void get_server_time(LoadingCallBack callBack);

    void get_order_info(String companyId, String shopId, String employeeId, String sessId,
                        String tradeNo, LoadingCallBack callBack);

    void update_order(String companyId, String shopId, String employeeId, String sessId,
                      String tradeNo, int curStatus, String remark, LoadingCallBack callBack);

    void login(String companyId, String shopId, String employeeId, String password, String imei,
               String imsi, LoadingCallBack callBack);

    void logout(String companyId, String shopId, String employeeId, String sessId, LoadingCallBack callBack);

    /**
     * Overload of the order list call that adds an int orderStatus argument; the other form takes
     * no status.
     */
    void get_order_list(String companyId, String shopId, String employeeId, String sessId,
                        int orderStatus, LoadingCallBack callBack);

    /**
     * Has the same four hooks as the xUtils RequestCallBack (start, progress, success, failure),
     * but success hands over a BaseBean instead of a ResponseInfo.
     */
    interface LoadingCallBack {

        void onSuccess(BaseBean result, Object type);

        void onStart();

        /**
         * total and current give the size of the transfer and how much has moved so far;
         * isUploading tells upload progress from download progress.
         */
        void onLoading(long total, long current, boolean isUploading);

        void onFailure(HttpException error, String msg);

    }

}
