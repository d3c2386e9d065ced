/*
 * Gson target for the recommended-tag response, whose tag array sits under the key "list".
 */
package com.jalmelio.wallpaper.part.search.bean;

import java.util.ArrayList;

public class TuiJianTagEntity {

	public ArrayList<TagBean> list;
}
