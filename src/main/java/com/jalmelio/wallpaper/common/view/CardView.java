/*
 * Base for feed cards: a LinearLayout that keeps its Context, a Gson for parsing card JSON, and
 * the host as a SupperContext when the context implements it. Subclasses override
 * setData(CardEntity) to parse and bind their own data.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalmelio.wallpaper.common.contract.SupperContext;
import com.jalmelio.wallpaper.common.entity.CardEntity;

public abstract class CardView extends LinearLayout {
    protected Gson mGson = new Gson();
    protected Context mContext;
    protected SupperContext mSupperContext;
    protected CardEntity mCardEntity;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Otherwise mSupperContext stays null, and the cards check for null before navigating.
        if (context instanceof SupperContext)
            mSupperContext = (SupperContext) context;
    }

    public boolean setData(CardEntity card) {
        mCardEntity = card;
        return false;
    }

    public <T> void updateCardData(Object data) {
        mCardEntity.data = new Gson().toJsonTree(data);
    }

}
