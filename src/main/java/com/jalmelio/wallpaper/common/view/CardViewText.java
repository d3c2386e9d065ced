/*
 * Shows a card's content as formatted text by parsing the card JSON into a CardTextPOJO and
 * rendering its content through Html.fromHtml.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardTextPOJO;

public class CardViewText extends CardView {
    private TextView mCardText;

    public CardViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardText=findViewById(R.id.cardText);
    }

    @Override
    public boolean setData(CardEntity card) {
        CardTextPOJO data=mGson.fromJson(card.data, CardTextPOJO.class);
        // The parsed data must not be null; its HTML markup is shown as styled text.
        mCardText.setText(Html.fromHtml(data.content));
        return true;
    }

}
