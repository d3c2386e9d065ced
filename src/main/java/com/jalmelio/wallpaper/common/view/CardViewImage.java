/*
 * Shows a card as a header above a single remote cover image. setData(CardEntity) parses the JSON
 * into a CardImagePOJO and binds it. Tapping the image asks the host SupperContext to navigate to
 * that card, and only logs when the context is not one.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardImagePOJO;

public class CardViewImage extends CardView {
    private CardHeaderView mCardHeaderView;
    private RecyclingImageView mImageView;

    public CardViewImage(Context context) {
        this(context, null);
    }

    public CardViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardHeaderView = findViewById(R.id.cardHeader);
        mImageView = findViewById(R.id.cardImage);
    }

    @Override
    public boolean setData(CardEntity card) {
        CardImagePOJO data = mGson.fromJson(card.data, CardImagePOJO.class);
        return setData(data);
    }

    public boolean setData(final CardImagePOJO card) {
        // A null card returns false and changes nothing; otherwise card.cover must be present.
        if (card == null) {
            return false;
        }
        mCardHeaderView.setData(card.header);
        mImageView.setImageUrl(card.cover.url);
        // The listener captures this card and replaces any listener left from an earlier bind.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSupperContext != null) {
                    Log.d("tmp", "mSupperContext exist");
                    mSupperContext.navigation(card);
                } else {
                    Log.d("tmp", "mSupperContext not exist");
                }
            }
        });
        return true;
    }
}
