/*
 * Holds a company list response whose content is a list of Company entries, each pairing an id
 * with a display name.
 */
package com.dorsarex.mishistore.domain;

import java.util.ArrayList;

/**
 * 企业列表
 */
public class CompanyListBean extends BaseBean {

    public ArrayList<Company> content;

    public static class Company {

        public String id;
        public String company_name;

        @Override
        public String toString() {
            // Any code that renders a Company through toString shows only its name, never the id.
            return company_name;
        }

        public Company(String id, String company_name) {
            this.id = id;
            this.company_name = company_name;
        }
    }
}
