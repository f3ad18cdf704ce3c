/*
 * Holds a login response whose content carries the employee, shop and company ids and a session
 * id.
 */
package com.dorsarex.mishistore.domain;

/**
 * 登陆的bean
 */
public class LoginResultBean extends BaseBean {

    public LoginResult content;

    public static class LoginResult {
        public String employee_id;
        public String shop_id;
        public String company_id;
        public String sess_id;
    }
}
