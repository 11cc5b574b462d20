/*
 * Floating icon that is moved through WindowManager layout params. A drag past a threshold makes
 * it follow the finger, and a release snaps it to the nearer left or right edge. Two seconds later
 * a timer shrinks it into a small image for that edge, and the next touch restores the full icon
 * first. A tap that moved at most 5 px opens the web page through PopupManager and hides the red
 * tip, unless clicks are turned off with setIsCanClick. The style string picks the layout and
 * images: "redbag" uses an animation, "default" a still image, and a null style counts as
 * "default".
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.logic.PopupManager;
import com.valrovan.sdk.util.ScreenUtil;
import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮View
 */
public class RebateFloatView extends LinearLayout implements View.OnTouchListener,android.view.View.OnClickListener{
	
	private static final String TAG = RebateFloatView.class.getSimpleName();
	public static final int REBATE_ICON_SMALL_WIDTH = 85;
	public static final int REBATE_ICON_SMALL_HEIGHT = 135;
	public static final int REBATE_ICON_DEFAULT_WIDTH = 165;
	public static final int REBATE_ICON_DEFAULT_HEIGHT = 176;

	private WindowManager.LayoutParams mWmParams;
	/**
	 * Field initializers run after super(), so getContext() already returns the activity here. The
	 * manager comes from the application context and is used for every position update.
	 */
	private WindowManager wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	/**
	 * Subtracted from x in landscape and from y in portrait while dragging.
	 */
	private int mStatusBarHeight;
	public Timer timer;
	public TimerTask timerTask;
	/**
	 * True once a move passes the drag threshold and false again on release. A pending shrink that
	 * fires while it is true does nothing.
	 */
	private boolean mIsSlide;
	/**
	 * Chosen on release; it sets both the edge x and which small image is used.
	 */
	private boolean mIsRight;
	private Activity mActivity;
	/**
	 * Set by the delayed shrink. The next ACTION_DOWN swaps back to the full icon and clears it.
	 */
	private boolean mIsSmallIcon;
	private boolean isCanClick = true;
	private String mUrl;
	private String is_show;
	private ImageView rebateImg;
	private String content ;
	private String tk ;
	private String type ;
	private RedBateGetDialog redBateGetDialog;
	private RedBateGetDialogNew redBateGetDialogNew;
	private TextView red_tips;
	private String style;
	private String isVerticalOpen;
	private AnimationDrawable animationDrawable;
	
	/**
	 * The strings are stored before init runs because init reads style and is_show.
	 */
	public RebateFloatView(Activity context, WindowManager.LayoutParams wmParams, String url, String content, String is_show,String tk,String type,String style,String isVerticalOpen) {
		super(context, null);
		Log.i(TAG, "url: " +url);
		this.mUrl = url;
		this.is_show = is_show;
		this.content = content;
		this.tk = tk;
		this.type = type;
		this.style = style;
		this.isVerticalOpen = isVerticalOpen;
		init(context, wmParams);
	}

	private void init(Activity context, WindowManager.LayoutParams wmParams) {
		mWmParams = wmParams;
		this.mActivity = context;
		mStatusBarHeight = ScreenUtil.getStatusBarHeight(context);
		Log.e(TAG,"悬浮窗样式---"+this.style);
		if(style==null){
			style="default";
		}
		//红包领取样式
		if(style.equals("redbag")){
			LinearLayout.inflate(context, ResourceUtil.getInstance().getLayoutId("lnfusion_rebate"), this);
			red_tips = (TextView)findViewById(ResourceUtil.getInstance().getId("redbate_red_tips"));
			rebateImg = (ImageView)findViewById(ResourceUtil.getInstance().getId("img_rebate"));
			// The same AnimationDrawable object is stopped when the icon shrinks, then reattached
			// and restarted when it is restored.
			animationDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(ResourceUtil.getInstance().getDrawableId("ln_fusion_rebate_gif"));
			animationDrawable.start();
			rebateImg.setImageDrawable(animationDrawable);
			// Only the exact value "1" shows the tip; null or any other value hides it.
			if(is_show!=null&&is_show.equals("1")){
				red_tips.setVisibility(VISIBLE);
			}else{
				red_tips.setVisibility(GONE);
			}
		}else if(style.equals("default")){
			LinearLayout.inflate(context, ResourceUtil.getInstance().getLayoutId("lnfusion_default"), this);
			rebateImg = (ImageView)findViewById(ResourceUtil.getInstance().getId("img_float"));
			rebateImg.setImageResource(ResourceUtil.getInstance().getDrawableId("lnfusion_default_float"));
			red_tips = (TextView)findViewById(ResourceUtil.getInstance().getId("redbate_red_tips"));
			if(is_show!=null&&is_show.equals("1")){
				red_tips.setVisibility(VISIBLE);
			}else{
				red_tips.setVisibility(GONE);
			}
		}
		this.setOnTouchListener(this);
		this.setOnClickListener(this);
		// Orientation at construction. updateViewPosition reads the current orientation into a
		// local of the same name instead.
		ori = mActivity.getResources().getConfiguration().orientation;
	}

	/**
	 * 设置图标的隐藏位置
	 * @param slide 是否切换为贴边小图标
	 */
	private void setHidePosition(boolean slide) {
		// The right edge is x equal to the screen width and the left edge is x 0. With slide false
		// only x changes, so a release or a restore keeps the full icon on its side.
		if(mIsRight) {
			mWmParams.x = ScreenUtil.getScreenWidth(mActivity);
		} else {
			mWmParams.x = 0;
		}
		if(slide) {
			if (style.equals("redbag")) {
				rebateImg.setImageResource(ResourceUtil.getInstance().getDrawableId(mIsRight?"ln_fusion_rebate_small_right":"ln_fusion_rebate_small_left"));
			} else if (style.equals("default")) {
				rebateImg.setImageResource(ResourceUtil.getInstance().getDrawableId(mIsRight ? "lnfusion_default_float_right" : "lnfusion_default_float_left"));
			}
			mIsSmallIcon = true;
			if(style.equals("redbag")) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 *
	 * 红包领取弹框
	 */
	private void showGetRedBateDialog(){
		redBateGetDialog = new RedBateGetDialog(mActivity,content,getRebateFloatView(),tk,type,ResourceUtil.getInstance().getStyleId("MyDialogStyle"));
		redBateGetDialog.show();
		redBateGetDialog.setCancelable(false);
		Log.e("lnsdk",""+ScreenUtil.getStatusBarHeight(mActivity));
	}
	/**
	 *
	 * 红包弹框，仅首次显示
	 */
	private void showGetRedBateDialogNew(Activity activity){
		// A first call finds no "isShowRed" flag, shows the dialog and stores true. Every later
		// call on the same store only logs.
		PreferenceStore sharedPreferenceUtil=new PreferenceStore(activity,"deviceId");
		if(sharedPreferenceUtil.getBoolean("isShowRed", false)){
			Log.e("lnsdk",	"非首次-红包是否显示-"+sharedPreferenceUtil.getBoolean("isShowRed", false));
		}else {
			redBateGetDialogNew = new RedBateGetDialogNew(activity, ResourceUtil.getInstance().getStyleId("MyDialogStyle"));
			redBateGetDialogNew.show();
			redBateGetDialogNew.setCancelable(false);
			sharedPreferenceUtil.putBoolean("isShowRed",true);
			Log.e("lnsdk", "首次-红包是否显示-"+sharedPreferenceUtil.getBoolean("isShowRed",false));
		}
		Log.e("lnsdk",""+ScreenUtil.getStatusBarHeight(activity));
	}
	private int ori;
	/**
	 * 设置悬浮窗位置---手指抬起后贴边
	 * @param event
	 */
	private void updateViewDefaultPosition(MotionEvent event) {
		// The comparison is strict: on a 1080 px wide screen, a release at raw x 600 goes right
		// and one at 540 goes left.
		mIsRight = event.getRawX() > ScreenUtil.getScreenWidth(mActivity) / 2;
		//更改隐藏位置
		setHidePosition(false);
		wm.updateViewLayout(this, mWmParams);
		mIsSlide = false;
		// Every release restarts the two-second shrink.
		autoHide();
	}
	/**
	 * 设置悬浮窗位置---手指触摸
	 * @param event
	 */
	private void updateViewPosition(MotionEvent event) {
		mIsSlide = true;
		int ori = mActivity.getResources().getConfiguration().orientation;
		// Centres the icon horizontally under the finger and places y relative to half the screen
		// height. In portrait, with view width 165, screen height 1920, status bar 60 and the
		// finger at (500, 1200), x = 500 - 82 = 418 and y = 1200 - 960 - 60 = 180. Any other
		// orientation leaves the params unchanged before the update call.
		if(ori == Configuration.ORIENTATION_LANDSCAPE){
			mWmParams.x = (int)(event.getRawX() - mStatusBarHeight - this.getWidth() / 2);
			mWmParams.y = (int)(event.getRawY() - ScreenUtil.getScreenHeight(mActivity) / 2);
		}else if(ori == Configuration.ORIENTATION_PORTRAIT) {
			mWmParams.x = (int)(event.getRawX() - this.getWidth() / 2);
			mWmParams.y = (int)(event.getRawY() - ScreenUtil.getScreenHeight(mActivity) / 2 - mStatusBarHeight);
		}
		wm.updateViewLayout(this, mWmParams);
	}
	/**
	 * 自动隐藏到侧边位置
	 */
	public void autoHide() {
		// Each call schedules a new one-shot task 2000 ms ahead; the touch that ends in a release
		// cancels the earlier one. It posts to the main looper because views must be changed there.
		// A drag started in the meantime (mIsSlide) skips the shrink. updateViewLayout throws once
		// the view is no longer attached, so that is caught.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(
						new Runnable() {
							public void run() {
								if(!mIsSlide) {
									try {
										setHidePosition(true);
										wm.updateViewLayout(RebateFloatView.this, mWmParams);
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}};
			timer.schedule(timerTask, 2000);
	}
	private float mTouchStartX;
	private float mTouchStartY;
	private float downx = 0;
	private float downy = 0;
	private float x;
	private float y;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event == null) {
			return false;
		}
		x = event.getRawX();
		y = event.getRawY() - mStatusBarHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				downx = event.getRawX();
				downy = event.getRawY();
				// Cancelling on touch-down keeps a pending shrink from firing while the finger is
				// on the icon.
				if (timer != null) {
					timer.cancel();
				}
				// Restores the full icon on the same edge. If the finger then lifts without
				// moving, the release still counts as a click.
				if(mIsSmallIcon) {
					setHidePosition(false);
					if(style.equals("redbag")){
						rebateImg.setImageDrawable(animationDrawable);
					}else if(style.equals("default")){
						rebateImg.setImageResource(ResourceUtil.getInstance().getDrawableId("lnfusion_default_float"));
					}
					wm.updateViewLayout(RebateFloatView.this, mWmParams);
					mIsSmallIcon = false;
					if(style.equals("redbag")) {
						animationDrawable.start();
					}
				}
				break;
	
			case MotionEvent.ACTION_MOVE:
				// The finger must first cross a third of the view size, e.g. 55 px for a 165 px
				// wide view, so small jitter leaves the icon in place.
				if(Math.abs(event.getRawX() - downx) > this.getWidth()/3 || Math.abs(event.getRawY() - downy) > this.getHeight()/3) {
					updateViewPosition(event);
				}
				break;
	
			case MotionEvent.ACTION_UP:
				// Runs for taps as well as drags, so every release snaps to an edge and schedules
				// a shrink.
				updateViewDefaultPosition(event);
	
				float MoveX = event.getRawX();
				float MoveY = event.getRawY();
				mTouchStartX = mTouchStartY = 0;
				// Returning true consumes the release so onClick does not fire; returning false
				// lets the view's own handling turn it into a click. A 10 px move on a 165 px view
				// therefore neither drags nor clicks.
				if (Math.abs(downx - MoveX) > 5 || Math.abs(downy - MoveY) > 5) {
					return true;
				}
				break;
		}
		return false;
	}
	
	public void setIsCanClick(boolean isCanClick) {
		if(isCanClick) {
			this.isCanClick = true;
		}else {
			this.isCanClick = false;
		}
	}
	@Override
	public void onClick(View v) {
		if(isCanClick) {
			showWebView();
		}
	}

	public void showWebView() {
		if(isCanClick) {
			if(style.equals("redbag")||style.equals("default")) {
				// The red tip is hidden once the page has been opened.
				red_tips.setVisibility(GONE);
			}

			// isVerticalOpen is passed to PopupManager unchanged.
			PopupManager.getInstance().openWebView(mActivity, mUrl, isVerticalOpen);
        }
	}

	/**
	 * This constructor builds no layout and leaves mWmParams, style and the views null; it only
	 * shows the one-time dialog.
	 */
	public RebateFloatView(Activity context){
		super(context, null);
		showGetRedBateDialogNew(context);
	}
	/**
	 * 获取当前类对象
	 */
	public RebateFloatView getRebateFloatView(){
		// showGetRedBateDialog uses this to hand the view to the dialog, whose buttons re-enable
		// clicks on it.
		return this;
	}
	
}
