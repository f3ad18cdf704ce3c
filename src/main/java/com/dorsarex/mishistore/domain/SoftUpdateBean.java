/*
 * Holds a software update check response: has_new_ver flags whether a newer version exists, and
 * new_ver_result carries its version text, description, download links and force_update value.
 */
package com.dorsarex.mishistore.domain;

/**
 * 软件更新的bean
 */
public class SoftUpdateBean extends BaseBean {
    public SoftUpdateContent content;

    public static class SoftUpdateContent {
        public boolean has_new_ver;
        public NewVersion new_ver_result;
    }

    public static class NewVersion {
        public int id;
        public String soft_version;
        public String soft_desc;
        public String soft_url;
        public String down_soft_url;
        public int opeSystemType;
        public String create_time;
        public int force_update;
    }
}
