/*
 * Fills a card's title row from a CardHeaderPOJO: a title, a description, and an arrow that shows
 * only when the description leads somewhere. The views are looked up once in onFinishInflate, so
 * setData must come after inflation. setData(CardEntity) parses the card's JSON and hands the
 * result to setData(CardHeaderPOJO), which other cards also call directly with their own header.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardHeaderPOJO;
import com.jalmelio.wallpaper.part.home.activity.ClassifyDetailActivity;

public class CardHeaderView extends CardView {
	private TextView mTitleView;
	private TextView mDescView;
	private RecyclingImageView mIconViewRemote;
	private ImageView mIconViewLocal;
	private ImageView mArrowView;
	
	public CardHeaderView(Context context) {
		this(context, null);
	}

	public CardHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleView=findViewById(R.id.cardTitle);
		mDescView=findViewById(R.id.cardDesc);
		mIconViewRemote=findViewById(R.id.cardIconRemote);
		mIconViewLocal = findViewById(R.id.cardIconLocal);
		mArrowView = findViewById(R.id.tm_arrowview);
	}
	
	@Override
	public boolean setData(CardEntity card) {
		// When card.data is null, Gson returns null here, and the overload then hides the whole
		// header.
		CardHeaderPOJO data=mGson.fromJson(card.data, CardHeaderPOJO.class);
		return setData(data);
	}
	
	/**
	 * Null data hides the whole header and returns false. A null title keeps whatever text was
	 * there before. The arrow and the description's link are reset first, as the view is reused.
	 */
	public boolean setData(final CardHeaderPOJO data) {
		if(data==null){
			this.setVisibility(View.GONE);
			return false;
		}
		this.setVisibility(View.VISIBLE);
		mArrowView.setVisibility(View.VISIBLE);
		mDescView.setOnClickListener(null);
		//set title
		if(data.title!=null)
			mTitleView.setText(data.title);
		//set desc
		if(data.desc!=null){
			mDescView.setText(data.desc);
			// The arrow stays visible only when there is a description and a non-empty next. For
			// example, desc "Nature" with next set gives a tappable description, while next ""
			// hides the arrow.
			if(data.next!=null&&data.next.length()!=0){
			mDescView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.next!=null&&data.next.length()>0){
						// A tap opens ClassifyDetailActivity with the extras title (the
						// description text) and url (next).
						Intent it=new Intent(mContext,ClassifyDetailActivity.class);
						it.putExtra("title",data.desc);
						it.putExtra("url",data.next);
						mContext.startActivity(it);
					}
				}
			});
			}else{
				mArrowView.setVisibility(View.GONE);
		}
		}else{
			if(data.desc!=null && data.desc.length()!=0 && data.next!=null && data.next.length()!=0){
				
			}else{
				mArrowView.setVisibility(View.GONE);	
			}
			// With no description the text is cleared instead of kept, unlike the title, and the
			// arrow is hidden.
			mDescView.setText("");
		}
		return true;
	}
	
	public void setStandardCard(boolean standardCard) {
	}

}
