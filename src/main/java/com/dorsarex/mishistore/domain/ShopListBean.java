package com.dorsarex.mishistore.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺列表
 */
public class ShopListBean extends BaseBean {

    /**
     * Shops from the get_shop_list answer. The id is what LoginActivity later sends as shop_id.
     */
    public ArrayList<Shop> content;

    /**
     * Serializable, so a picked shop can travel in an Intent extra.
     */
    public static class Shop implements Serializable {

        public String id;
        public String name;

        public Shop(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
