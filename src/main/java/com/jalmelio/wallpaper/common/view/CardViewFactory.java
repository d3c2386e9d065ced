/*
 * Turns a card type name into a numeric code, and a code into a card view, by inflating a layout
 * whose root is expected to be a CardView subclass. Callers call getTypeByName on the name, then
 * create with the code. For example, "GRID" gives -7, which inflates tm_card_grid_image.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardViewFactory {
    public static CardView create(Context context, ViewGroup container, int cardType) {
        switch (cardType) {

            case -2:  //Type: "TOPIC"
                // Inflating with attachToRoot false gives the view the container's layout params
                // but leaves adding it to the caller. The cast throws if the layout's root is not
                // a CardView.
                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image, container, false);

            case -3:  //Type: "COL2"

                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image, container, false);
            case -4:  //Type: "COL3"
                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_header, container, false);

            case -5:  //Type: "SINGLE"
                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_header, container, false);

            case -6:  //Type: "H_LIST"

                return new CardViewNull(context);
            case -7:  //Type: "GRID"
                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_grid_image, container, false);
            case -8:  //Type: "DESC"
                return (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image_desc, container, false);
        }
        // Any other code gets a CardViewNull, including -1 and the codes -9 to -14 and -99 that
        // getTypeByName can return.
        return new CardViewNull(context);
    }

    private final static Map<String, Integer> cardTypeMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("TOPIC", -2);
            put("COL2", -3);
            put("COL3", -4);
            put("SINGLE", -5);
            put("H_LIST", -6);
            put("GRID", -7);
            put("DESC", -8);
            put("TEXT_HTML", -9);
            put("PICTURE_ALBUM", -10);
            put("RANK_INFO", -11);
            put("GRID_PLUS", -12);
            put("CARD_AD", -13);
            put("SEARCH_NULL", -14);
            put("HEADER", -99);
        }
    });

    public static int getTypeByName(String cardName) {
        // Names not in the map, null included, give -1.
        return cardTypeMap.containsKey(cardName) ? cardTypeMap.get(cardName) : -1;
    }
}
