/*
 * Shows a horizontal strip of image tiles sized from the screen width. setImage and setImages
 * append one tile per URL into the container that onFinishInflate finds, keeping each URL as the
 * tile's tag. Loading is deferred: a handler message sent 500 ms later sets every tile's image
 * from its tag. Calling either method again appends tiles rather than replacing them.
 */
package com.jalmelio.wallpaper.common.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.net.MobileInfo;
import com.jalmelio.wallpaper.common.pojo.PreviewPOJO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeDetailGallery extends HorizontalScrollView implements View.OnClickListener {
	private Context context;
	private final int itemSpacing = 6;
	private int itemWidth;
	private int itemHeight;
	private LinearLayout galleryContainer;

	private ArrayList<SimpleDraweeView> items = new ArrayList<SimpleDraweeView>();

	private GenericDraweeHierarchy hierarchy;

	public ThemeDetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// On a 1080 px wide display, width is (1080 - 12) / 1.3 = 821 after truncation. Height is
		// 821 * 800 / 480 = 1368, which gives a 480:800 aspect.
		itemWidth = (int)((MobileInfo.getDisplayWidth(context) - itemSpacing*2) / 1.3f);
		itemHeight = (int)(itemWidth * 800f / 480f);

		hierarchy = new GenericDraweeHierarchyBuilder(getResources())
				.setPlaceholderImage(R.drawable.w_icon_loading_circle_46)
				.build();
	}

	private void addGalleryItem(String url ,int spacing) {
		Log.i("double","addGalleryItem=======url=========" + url);
		SimpleDraweeView imageView = new SimpleDraweeView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		p.setMargins(0, 0, spacing, 0);
		galleryContainer.addView(imageView, p);
		imageView.setTag(url);
		imageView.setOnClickListener(this);
		items.add(imageView);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.galleryContainer = findViewById(R.id.theme_gallery);
	}


	public void setImage (ArrayList<PreviewPOJO> imageUrl) {
		if(imageUrl!=null) {
			for (int i = 0; i < imageUrl.size(); i++) {
				// The last tile gets no right margin, so n tiles have n - 1 gaps of itemSpacing
				// pixels.
				addGalleryItem(imageUrl.get(i).url, i == imageUrl.size() - 1 ? 0 : itemSpacing);
			}
			// Message 4000 starts loading all items 500 ms later. setImages schedules it too.
			handler.sendEmptyMessageDelayed(4000,500);
		}
	}
	public void setImages (ArrayList<String> imageUrl) {
		for (int i = 0; i < imageUrl.size(); i++) {
			addGalleryItem(imageUrl.get(i),i == imageUrl.size() - 1 ? 0 : itemSpacing);
		}
		handler.sendEmptyMessageDelayed(4000,500);
	}

	private final Handler handler = new GalleryHandler(this);

	/**
	 * The gallery is held weakly, so a pending delayed message does not keep it alive. If it has
	 * been collected, the message is dropped.
	 */
	private static class GalleryHandler extends Handler {
		WeakReference<ThemeDetailGallery> galleryRef;

		public GalleryHandler(ThemeDetailGallery gallery) {
			this.galleryRef = new WeakReference<ThemeDetailGallery>(gallery);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ThemeDetailGallery gallery = galleryRef.get();
			if (gallery == null) return;

			switch (msg.what) {
				case 4000:
					// Every tile is loaded, including those added by earlier calls, so a second
					// setImage reloads the first batch too.
					for(SimpleDraweeView iv : gallery.items) {
						iv.setImageURI((String)iv.getTag());
					}
					break;
			}
		}
	}
}
