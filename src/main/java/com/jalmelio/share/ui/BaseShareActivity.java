/*
 * Shows a five-item share sheet and sends the SharePOJO from the "SHAREPOJO" extra to the chosen
 * target. onCreate reads the extra, builds the grid, then sets up the WeChat and Tencent objects
 * and the result handler. A tap routes by position to QQ, WeChat, Qzone, a second WeChat scene or
 * the system chooser. QQ and Qzone results come back through qqListener as handler codes, each of
 * which finishes the activity, while the WeChat and system paths finish right after sending.
 */
package com.jalmelio.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseShareActivity extends Activity{
	
	private SharePOJO sharePojo;
	//Views
	private GridView shareGrid;
	
	// 新浪分享入口
	private com.sina.weibo.sdk.a.a.a weiboHandler;
	// QQ分享
	private Tencent tencent;
	private QQShare qqShare;
	private QzoneShare qzoneShare;
	// 微信分享
	private IWXAPI wxApi;

	/**
	 * Set in initShareSdks; qqListener depends on it, so the SDKs must be set up before any share
	 * callback arrives.
	 */
	private Handler handler;
	
	/**
	 * Turns Tencent callbacks into handler messages: cancel becomes 1, error 2 and success 3.
	 */
	IUiListener qqListener = new IUiListener() {
		
		@Override
		public void onError(UiError error) {
			handler.sendEmptyMessage(2);
		}
		
		@Override
		public void onComplete(Object response) {
			handler.sendEmptyMessage(3);
		}
		
		@Override
		public void onCancel() {
			handler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity alive;
	 * messages that arrive after the activity is collected are dropped. It is created during
	 * onCreate, so it runs on the main thread.
	 */
	private static class ShareHandler extends Handler {
		
		WeakReference<BaseShareActivity> activityRef;
		
		ShareHandler(BaseShareActivity activity) {
			activityRef = new WeakReference<BaseShareActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseShareActivity activity = activityRef.get();
			if(activity == null)
				return;
			
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				activity.finish();
				break;
			case 2:
				Toast.makeText(activity, activity.getResources().getString(R.string.share_no_app),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			// onShareSuccess runs before the toast and finish, so subclasses can act while the
			// activity is still open.
			case 3:
				activity.onShareSuccess();
				Toast.makeText(activity, activity.getResources().getString(R.string.share_success),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}
	}
	
	private void shareToQzoneInternal(final Bundle bundle) {
		// The Tencent call is posted to the UI thread, so these methods can be called from any
		// thread; a null tencent skips the call and leaves the activity open.
		runOnUiThread(new Runnable() {
			public void run() {
				if (null != tencent) {
					tencent.shareToQzone(BaseShareActivity.this, bundle, qqListener);
				}
			}
		});
	}
	
	private void shareToQQInternal(final Bundle bundle) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (null != tencent) {
					tencent.shareToQQ(BaseShareActivity.this, bundle, qqListener);
				}
			}
		});
	}

	/**
	 * 初始化各种分享SDK
	 */
	private void initShareSdks(){
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if(null == tencent)
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// Both share objects take their token from tencent, so tencent must exist first; the null
		// check above keeps any existing instance.
		qqShare = new QQShare(this, tencent.getQQToken());
		qzoneShare = new QzoneShare(this, tencent.getQQToken());
		
		//分享获取结果的回调
		handler = new ShareHandler(this);
	}
	
	private void initViews(){
		shareGrid = findViewById(R.id.t_sharegridview);
		View topView = findViewById(R.id.sharetop);
		LinearLayout bottomView = findViewById(R.id.sharebottom);
		// With weights 13 and 0, the top view takes the leftover height and the bottom keeps its
		// wrapped height; tapping the top area closes the sheet.
		topView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 13.0f));
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareGrid.setAdapter(new ShareBoardAdapter(this, sharePojo));
		
		shareGrid.setOnItemClickListener(new ShareItemClickListener());
	}
	
	/**
	 * Empty hook, called only when a QQ or Qzone share reports success.
	 */
	public void onShareSuccess(){
		
	}
	
	/**
	 * Empty hook, called with the raw grid position before the share starts.
	 */
	public void onShareItemSelected(int pos){
		
	}
	public void shareToQQ() {
		Bundle bundle = new Bundle();
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, sharePojo.getTitle());
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, sharePojo.getSummary());
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sharePojo.getUrl() + sharePojo.getUrlSuffix());
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePojo.getImageUrl());

		shareToQQInternal(bundle);
	}

	
	
	public void shareToWeChat(final int target) {
		// Runs on a new thread so that decoding the icon bitmap and sending the request stay off
		// the UI thread; the click handler finishes the activity right after starting it.
		new Thread(new Runnable() {
			public void run() {
				WXWebpageObject wxWebpage = new WXWebpageObject();
				wxWebpage.webpageUrl = sharePojo.getUrl();
				
				// build message
				WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpage);
				wxMediaMessage.title = sharePojo.getTitle();
				wxMediaMessage.description = sharePojo.getSummary();
	
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				wxMediaMessage.setThumbImage(bmp);
	
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = wxMediaMessage;
				// target is passed through as the WeChat scene; the click handler passes 0 and 1.
				req.scene = target;
				// send message
				wxApi.sendReq(req);
			}
		}).start();
	}

	public void shareToQzone() {
		Bundle bundle = new Bundle();
		bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		bundle.putString(QzoneShare.SHARE_TO_QZONE_TITLE, sharePojo.getTitle());
		bundle.putString(QzoneShare.SHARE_TO_QZONE_SUMMARY, sharePojo.getSummary());
		bundle.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL,sharePojo.getUrl() + sharePojo.getUrlSuffix());
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(sharePojo.getImageUrl());
		bundle.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imageUrls);

		shareToQzoneInternal(bundle);
	}

	class ShareItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
			onShareItemSelected(pos);
			// Positions 0 to 4 become cases 1 to 5, in the same order as ShareBoardAdapter's
			// labels and icons, so both must change together.
			switch(pos + 1){
			case 1:
				shareToQQ();
				break;
			case 2:
				if(!wxApi.isWXAppInstalled()) {
					Toast.makeText(BaseShareActivity.this,getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
				}else{
					shareToWeChat(0);
				}
				// The WeChat paths finish here whether or not the app is installed, because they
				// get no callback through qqListener.
				BaseShareActivity.this.finish();
				break;
			case 3:
				shareToQzone();
				break;
			case 4:
				if(!wxApi.isWXAppInstalled()) {
					Toast.makeText(BaseShareActivity.this,getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
				}else{
					shareToWeChat(1);
				}
				BaseShareActivity.this.finish();
				break;
			case 5:
				shareBySystem();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 系统分享功能
	 */
	private void shareBySystem(){
		Intent intentReturn = new Intent(Intent.ACTION_SEND);
		intentReturn.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.share_jalmelio_manager_app_name));
		// The text is a fixed first line followed by getUrl(), without getUrlSuffix().
		intentReturn.putExtra(Intent.EXTRA_TEXT, "快瞄短视频\n" + sharePojo.getUrl());
		intentReturn.setType("text/plain");
		intentReturn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(Intent.createChooser(intentReturn, null));
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ 分享结果
		if (requestCode == 10103) {
			// Both request codes go to the same listener, so QQ and Qzone results end in the same
			// handler messages.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqListener);
		}

		// QQ空间 分享结果
		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqListener);
		}

		if (null != weiboHandler) {
			weiboHandler.a(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		
		sharePojo = getIntent().getParcelableExtra("SHAREPOJO");
		// Views are built before the SDKs, and the adapter receives sharePojo as read from the
		// intent, which is null if the extra is missing.
		initViews();
		initShareSdks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (qzoneShare != null) {
			qzoneShare.releaseResource();
			qzoneShare = null;
		}
		if (qqShare != null) {
			qqShare.releaseResource();
			qqShare = null;
		}
		if (null != tencent) {
			tencent.releaseResource();
		}
	}
}
