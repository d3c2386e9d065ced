/*
 * Holds a tag listing: subscribable SubTags entries with name, icon, rank and subscribe state,
 * plain Tags with name and url, and paging meta.
 */
package com.jalmelio.wallpaper.part.home.pojo;

import com.jalmelio.wallpaper.common.pojo.ApiListMetaPOJO;
import com.jalmelio.wallpaper.common.pojo.BaseTargetPOJO;

import java.util.ArrayList;

public class TagsPOJO {

    public ArrayList<SubTags> list;
    public ArrayList<Tags> tags;
    public ApiListMetaPOJO meta;

    public static class SubTags extends BaseTargetPOJO {
        public String name;
        public String desc;
        public String icon;
        public int rank;
        public String id;
        public int subscribe = -1;

        /**
         * Entries with the same id are equal whatever their other fields, so ArrayList contains or
         * remove with a SubTags argument match by id.
         */
        @Override
        public boolean equals(Object o) {
            return ((SubTags) o).id.equals(id);
        }
    }

    public class Tags {
        public String id;
        public String name;
        public String url;

        /**
         * Likewise, Tags compare by id alone.
         */
        @Override
        public boolean equals(Object o) {
            return ((Tags) o).id.equals(id);
        }
    }
}
