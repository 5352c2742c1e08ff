/*
 * Draws a stack of concentric quarter-ring selectors in the top-left quadrant around the point
 * (mViewWidth, mViewWidth), each ring built from one ArcWrapper, and lets the user drag a mark
 * along a ring to pick one of its entries. addItem must be called once per ring, outermost first,
 * because each ring's outer radius is the previous ring's inner radius. onTouch turns the touch
 * point into a distance and an angle (0 = left, 90 = up), finds the ring hit, snaps the angle to
 * an entry slot, updates the ring and notifies ChangedSelectListener. onDraw then repaints from
 * the shared ring list and the touch flags.
 */
package com.ixvovo.ucam.settings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XArcSeekBar extends View implements View.OnTouchListener {

	public static final String TAG = "ArcSeekBar";
	/**
	 * Added to the half-width of the mark circle when addItem computes a ring's end gap, and used
	 * alone as the opposite side in the line angle. It is static, so a change affects only rings
	 * added afterwards.
	 */
	public static float WEITIAO = 8;// 调整微调的 fix
	
	private ChangedSelectListener mChangedSelectListener = null;
	
	public  int MARGIN = 30;// 分割线的宽度
	private int MAGNIFY = 20;// mark点的半径的放大倍数
	private int PADDINTRESET = 10;// 重置按钮padding值
	
	/**
	 * Used only by computedistance to shift a selected label's x position per character below or
	 * above four characters; init sets radioLess to 0 on 1.5 and 1.0 density screens.
	 */
	float radioLess=7;
	float radioMore=5;

	private Context mContext;
	
	private PaintFlagsDrawFilter mDrawFilter = null;	
	private Paint mProgressLinePaint = null;
	private Paint mArcRangePaint = null;
	private Paint mMarkPaint = null;
	private Paint mTitlePaint = null;
	private Paint mParamPaint = null;
	private RectF mRectFBG = null;

	/**
	 * Acts both as the x and y of the rings' shared centre and as the first ring's outer radius.
	 */
	private int mViewWidth = -1;

	private ArrayList<ArcWrapper> mArrayItems = new ArrayList<ArcWrapper>();// 整个view的集合
	private BitmapDrawable mResetDrawable = null;// 重置按钮图片

	/**
	 * Taken from the first ring added and never reset, even by recycle; it sizes the reset button,
	 * the small centre arc and the reset hit radius (4 times this value).
	 */
	private int viewItem = -1;// 一个的高度，间接性表示一个arc所占半径的宽度
	/**
	 * Index into mArrayItems of the ring grabbed on ACTION_DOWN, or -1 when the press hit no ring;
	 * MOVE and UP use it without testing the position again.
	 */
	private int mTouchItemIndex = -1;// 初始化当前层

	private boolean mBooleanNeedDisappear = false;// 是否只显示当前触摸的弧
	private boolean mBooleanNeedDisapperText = true;// 是否要隐藏文字提示

	public interface ChangedSelectListener {
		void refresh();
		void onOutArcs(int index);//点击到圈外
		void onResetListen();//按到重置按钮
		void onChanged(ArcWrapper item, boolean needDisapperText,
				boolean needDisappear, ArcWrapper item2);
	}
	
	public interface ArcSeekBarListener {
		void onDownListen(View v, boolean bool);

		void onPointInArcListen(boolean touchInArc, int item);
	}

	public void setOnChangedSelectListener(ChangedSelectListener listener) {
		mChangedSelectListener = listener;
	}

	
	/**
	 * Rings already added keep the radii and rectangles computed from the old value; only later
	 * addItem calls and drawing code read the new one.
	 */
	public void setmViewWidth(int viewWidth) {
		mViewWidth =viewWidth;
	}

	public int getmViewWidth() {
		return mViewWidth;
	}

	/**
	 * Passes null attrs, which init accepts since it reads the layout width only when attrs is
	 * non-null.
	 */
	public XArcSeekBar(Context context) {
		this(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		String width = null;
		if (attrs != null) {
			width = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"layout_width");
		}
		if (width != null) {
			width.split("dip");
		}
		float scale = context.getResources().getDisplayMetrics().density;
		int sWidth = (int) this.getResources().getDimension(
				R.dimen.arcseekbar_width);
		Log.d(TAG, "" + sWidth);
		// UiUtils.screenDensity is compared exactly against 1.5 and 1.0, so any other density
		// keeps the field defaults of 30, 20, 7 and 5.
		if (UiUtils.screenDensity() == 1.5f) {
			MARGIN = 25;
			MAGNIFY = 15;
			radioLess=0;
			radioMore=5;
		}
		if (UiUtils.screenDensity() == 1.0f) {
			MARGIN = 12;
			MAGNIFY = 7;
			radioLess=0;
			radioMore=5;
		}
		// The centre sits at (sWidth, sWidth), so only the top-left quadrant of a view at least
		// this wide and tall shows the rings.
		mViewWidth = sWidth;// 半径

		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		mProgressLinePaint = new Paint();
		mProgressLinePaint.setAntiAlias(true);
		mProgressLinePaint.setColor(0xffa9a9aa);
		mProgressLinePaint.setAlpha(200);
		mProgressLinePaint.setStyle(Style.STROKE);
		mProgressLinePaint.setStrokeWidth(3);

		mArcRangePaint = new Paint();
		mArcRangePaint.setAntiAlias(true);
		mArcRangePaint.setColor(Color.BLACK);
		mArcRangePaint.setAlpha(128);
		mArcRangePaint.setStyle(Style.STROKE);

		mMarkPaint = new Paint();
		mMarkPaint.setAntiAlias(true);
		mMarkPaint.setColor(Color.WHITE);
		mMarkPaint.setStyle(Style.STROKE);
		mMarkPaint.setStrokeWidth(3);

		mTitlePaint = new Paint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(Color.WHITE);
		mTitlePaint.setStyle(Style.STROKE);
		mTitlePaint.setTextSize(25);

		// Starts as a copy of the title paint so colour and antialiasing match, then gets a
		// density-dependent text size and a fill style for readable labels.
		mParamPaint = new Paint(mTitlePaint);
		if (UiUtils.screenDensity() == 1.5f) {
			mParamPaint.setTextSize(12.5f);
		}
		if (UiUtils.screenDensity() == 1.0f) {
			mParamPaint.setTextSize(6f);
		}
		mParamPaint.setStyle(Style.FILL);
		
		// The view is its own touch listener, so every event goes to onTouch.
		this.setOnTouchListener(this);

		mRectFBG = new RectF();
		mResetDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.xarcseekbar_reset_normal);
	}

	/**
	 * Merges every ring's settings map in list order; if two rings share a key the later ring's
	 * value wins. Returns a new, possibly empty, map.
	 */
	public Map<String, String> getSettingsValue() {
		Map<String, String> tempMap = new HashMap<String, String>();
		if (mArrayItems != null && !mArrayItems.isEmpty()) {
			for (int i = 0; i < mArrayItems.size(); i++) {
				tempMap.putAll(mArrayItems.get(i).getSettingsValue());
			}
		}
		return tempMap;
	}

	public XArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context, attrs);

	}

	public XArcSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context, attrs);

	}

	// 添加Item
	// 方便之后动态添加
	public void addItem(ArcWrapper res) {
		// Each ring is a band of width 2 * (MARGIN + itemWidth); the line the mark slides on runs
		// at radius outer - MARGIN - itemWidth, the band's middle.
		int length = this.mArrayItems.size();

		// The first ring's outer radius is mViewWidth itself. Example: mViewWidth 400, MARGIN 30,
		// itemWidth 40 gives a line rectangle from 70 to 730, i.e. radius 330.
		if (length == 0) {
			res.mArcBackgroundLeftDistance = mViewWidth;
			res.mRecFArcBgLine = new RectF(MARGIN + res.getItemWidth(), MARGIN
					+ res.getItemWidth(), 2 * mViewWidth - MARGIN
					- res.getItemWidth(), 2 * mViewWidth - MARGIN
					- res.getItemWidth());
		} else {
			// Later rings start where the previous one ended, so the same example's second ring
			// has outer radius 260 and its line at radius 190.
			res.mArcBackgroundLeftDistance = mArrayItems
					.get(length - 1).mArcBackgroundRightDistance;
			res.mRecFArcBgLine = new RectF((mViewWidth - res.mArcBackgroundLeftDistance)
					+ MARGIN + res.getItemWidth(), (mViewWidth - res.mArcBackgroundLeftDistance)
					+ MARGIN + res.getItemWidth(),
					(mViewWidth + res.mArcBackgroundLeftDistance)
					- MARGIN - res.getItemWidth(), (mViewWidth + res.mArcBackgroundLeftDistance)  -MARGIN
					 - res.getItemWidth());
		}

		// Inner radius, e.g. 400 - 2 * (30 + 40) = 260; judgeTouchItemIndex uses outer and inner
		// radius as the ring's hit band.
		res.mArcBackgroundRightDistance = res.mArcBackgroundLeftDistance
				- 2 * (MARGIN + res.getItemWidth());//右半圆也设置成的半径 
	
		// Law of cosines for a chord of length c = itemWidth / 2 + WEITIAO + MAGNIFY on a circle
		// of radius r: angle = acos(1 - c² / 2r²). With c 48 and r 330 this gives about 8.34
		// degrees, the angle the mark needs at each end of the quarter.
		res.setmPerItemDegress((float) Math
				.toDegrees(Math
						.acos(1.0
								- Math.pow((res.getItemWidth() / 2 + WEITIAO + MAGNIFY), 2)
								/ (2.0 * Math.pow(res.mArcBackgroundLeftDistance
										- res.getItemWidth() - MARGIN, 2)))));// 计算精确度的精度
		// Angle whose tangent is WEITIAO / r, about 1.39 degrees for r 330.
		res.setmDegressLine((float) Math.toDegrees(Math.atan2(WEITIAO,
				res.mArcBackgroundLeftDistance - res.getItemWidth()
						- MARGIN)));

		mArrayItems.add(res);

		// Only the first ring's width is kept, so rings of other widths do not change the centre
		// controls.
		if (this.viewItem == -1) {
			this.viewItem = res.getItemWidth();
		}

		invalidate();
	}
	
	/**
	 * Repaints from shared state only: the rings first, then, unless only the touched ring is
	 * shown, a quarter arc of radius 3 * viewItem and the reset bitmap inside it.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mDrawFilter);
		canvas.drawColor(0x00000000);
		
		drawItem(canvas);
		if (!mBooleanNeedDisappear) {
			canvas.drawArc(new RectF(mViewWidth - viewItem * 3, mViewWidth - viewItem*3,
									 mViewWidth + viewItem*3, mViewWidth + viewItem*3), 180, 90, false, mProgressLinePaint);
			// On 1.0 density the reset bitmap sits half as far from the centre, using PADDINTRESET
			// / 2 (integer division, 5).
			if (UiUtils.screenDensity() == 1.0f) {
				canvas.drawBitmap(mResetDrawable.getBitmap(),
						null,
						new RectF(mViewWidth - viewItem*2 - PADDINTRESET/2, mViewWidth- viewItem*2 - PADDINTRESET/2,
								   mViewWidth - PADDINTRESET/2, mViewWidth - PADDINTRESET/2),
						null);
			} else {
				canvas.drawBitmap(mResetDrawable.getBitmap(),
						null,
						new RectF(mViewWidth - viewItem*2 - PADDINTRESET, mViewWidth- viewItem*2 - PADDINTRESET,
								   mViewWidth - PADDINTRESET, mViewWidth - PADDINTRESET),
						null);
			}
		}
	}

	/**
	 * For each ring the slider line is drawn as two arcs, from 180 to the mark minus a gap and
	 * from the mark plus the gap to 270, leaving an opening where the mark circle is drawn. Labels
	 * or icons are placed per entry by computeByDegress.
	 */
	private void drawItem(Canvas canvas) {
		int index = 0;
		boolean hasdrawbg = false;
		// In normal mode one band with stroke mViewWidth on a circle of radius mViewWidth / 2
		// covers every radius from 0 to mViewWidth; it spans 176 to 274 degrees, 4 degrees past
		// each end of the quarter.
		if (!mBooleanNeedDisappear &&!mArrayItems.isEmpty()) {			
			float strokewidth=mViewWidth;
			this.mArcRangePaint.setStrokeWidth(strokewidth);
			this.mRectFBG.left=this.mRectFBG.top=mViewWidth/2;
			this.mRectFBG.right=this.mRectFBG.bottom=3*mViewWidth/2;
			canvas.drawArc(mRectFBG, 176, 98, false,
					mArcRangePaint);
			hasdrawbg=true;
		}

		for (ArcWrapper item : mArrayItems) {
			// While dragging, every ring except the touched one is skipped; index still advances
			// so it keeps matching list positions.
			if (mBooleanNeedDisappear
					&& index != mTouchItemIndex) {
				index++;
			} else {
				
				if (!hasdrawbg) {
					// In dragging mode only the touched ring gets a shaded band, whose stroke
					// equals that ring's own band width.
					this.mArcRangePaint.setStrokeWidth(item.getItemWidth()*2+MARGIN*2);
					canvas.drawArc(item.mRecFArcBgLine, 176, 98, false,
							mArcRangePaint);				
				}

				// 绘制标记点左侧的弧线
				canvas.drawArc(item.mRecFArcBgLine, 180,
						item.getmMarkDegress() - item.getFalsemPerItemDegress(), false,
						mProgressLinePaint);
				// 绘制标记点右侧的弧线
				canvas.drawArc(item.mRecFArcBgLine, 180 + item
						.getmMarkDegress()
						+ item.getFalsemPerItemDegress(), 90
						- item.getmMarkDegress() - item.getFalsemPerItemDegress() , false,
						mProgressLinePaint);
				
				if (item != null) {// 绘制单个分类下的内容
					BitmapDrawable bd= null;
					for (int i = 0; i < item.getLength(); i++) {		
						if(item.getIcon(i)!=-1){//为（-1）时不显示图标
							if (item.mCurrentPosition == i) {// 当前选中项松手后显示标题缩略图
								if (item.mBooleanNeedShowThumb) {
									bd = (BitmapDrawable) this
											.getResources()
											.getDrawable(
													item.getTitleThumb());									
								} else {
									bd = (BitmapDrawable) getResources()
											.getDrawable(item.getIcon(i));
								}
							} else {
								bd = (BitmapDrawable) getResources().getDrawable(
										item.getIcon(i));
							}
						}					
						
						//绘制文字图片的位置区域
						RectF  rect=null;
						// The selected entry follows the mark's actual angle, while the others
						// stay on fixed slots at mPerItemDegress + i * getPerDegress().
						if (item.mCurrentPosition == i) {
							rect=computeByDegress(item.getmMarkDegress(),  // 此处使用的是当前真实角度
									   item.getItemWidth() / 2, item.mArcBackgroundLeftDistance,true);
						}else{
							rect=computeByDegress(
									   item.mPerItemDegress + item.getPerDegress()
										* i,// 此处使用的是均分角度进行计算
									   item.getItemWidth() / 2, item.mArcBackgroundLeftDistance,false);
						}
						
						if(item.getIcon(i)==-1){//图片不存在时显示文字
							if (item.mCurrentPosition == i) {// 当前选中项松手后显示标题缩略图
								if (item.mBooleanNeedShowThumb) {
									bd = (BitmapDrawable) this.getResources()
														.getDrawable(item.getTitleThumb());									
									canvas.drawBitmap(bd.getBitmap(), null,
											  rect, null);
								}else{																		
									float leftthumb=0;
									float topthumb=0;
									int length=item.getLabel(i).toString().length();
									if(item.mCurrentPosition == i){
										// Only the selected label is shifted by label length; e.g.
										// length 2 on default density moves it 10 + 7 * 2 = 24 to
										// the right.
										leftthumb= rect.left+computedistance(length);
									}else{
										leftthumb= rect.left-5;
									}
									// Text is drawn from its baseline, so y is set 10 below the
									// box centre; on 1.0 density it is moved back to the centre.
									topthumb=rect.centerY()+10;
									
									if(UiUtils.screenDensity()==1.0f){									
										topthumb=topthumb-10;
										if(item.mCurrentPosition == i){
											leftthumb= rect.left+computedistance(length);
										}else{
											leftthumb= rect.left+5;
										}
									}									
									canvas.drawText(	item.getLabel(i).toString(),
											leftthumb,
											topthumb, 
											mParamPaint);								
								}
							}else{								
								float leftTitle=0;
								float topTitle=0;
								if(item.mCurrentPosition == i){
									leftTitle= rect.left+computedistance(item.getLabel(i).toString().length());
								}else{
									leftTitle= rect.left-5;
								}
								topTitle=rect.centerY()+10;
								
								if(UiUtils.screenDensity()==1.0f){									
									topTitle=topTitle-10;
									
									if(item.mCurrentPosition == i){
										leftTitle= rect.left+computedistance(item.getLabel(i).toString().length());
									}else{
										leftTitle= rect.left+5;
									}
								}									
								canvas.drawText(	item.getLabel(i).toString(),
												leftTitle,
												topTitle, 
									            mParamPaint);	
							}										
						}else{
							// bd holds the icon, or the title thumb when the selected entry is
							// released with mBooleanNeedShowThumb set.
							canvas.drawBitmap(bd.getBitmap(), null, rect, null);	
						}						
						
					}				
					
				}

				// The mark circle sits on the ring's line, its radius MAGNIFY larger than half the
				// ring width.
				canvas.drawCircle(computeDx(item.getmMarkDegress(),
						item.getItemWidth() / 2, item.mArcBackgroundLeftDistance),
						computeDy(item.getmMarkDegress(),
								item.getItemWidth() / 2, item.mArcBackgroundLeftDistance),
						item.getItemWidth() / 2 + MAGNIFY, mMarkPaint);
				index++;
					
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, so the gesture is always consumed, even when no ring was
		// hit.
		float x = event.getX();
		float y = event.getY();

		// atan2 on offsets from the centre gives 0 for a point straight left and 90 for straight
		// up; points below the centre give negatives, clamped to 0 here.
		float mMarkDegress = (float) Math.toDegrees((Math.atan2(mViewWidth - y, mViewWidth - x)));// 映射到了第一象限
		if (mMarkDegress < 0) {
			mMarkDegress = 0;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN picks the ring; a drag started outside every ring stays ignored
			// until the next press.
			judgeTouchItemIndex(x, y);
			if (mTouchItemIndex != -1) {//如果按到了弧区域
				mBooleanNeedDisappear = false;
				mBooleanNeedDisapperText = false;
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = false;
			}else{				
				return true;
			}				
			break;		
		case MotionEvent.ACTION_UP:			
		case MotionEvent.ACTION_CANCEL:
			if (mTouchItemIndex != -1) {//如果按到了弧区域
				// On release the angle snaps to the nearest slot and is clamped to the ring's
				// usable range, so the mark rests on an entry.
				mMarkDegress = roundDegrss(mMarkDegress, mArrayItems.get(mTouchItemIndex));
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = true;						
				mBooleanNeedDisappear = false;
				mBooleanNeedDisapperText = true;
				mMarkDegress = confirmDegress(mMarkDegress,
						mArrayItems.get(mTouchItemIndex));
			} else {										
				return true;
			}			
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchItemIndex != -1) {//如果按到了弧区域
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = false;
				// Hides the other rings and the centre controls until release.
				mBooleanNeedDisappear = true;
				mBooleanNeedDisapperText = false;					
				
			}else{
				return true;//直接返回
			}
			break;
			
		}

		if (mTouchItemIndex != -1) {// 避免空指针异常
			// Snapped and clamped copy used only to find the entry; the stored mark angle itself
			// stays raw during MOVE. Example: gap 10, step 20, touch at 37 degrees gives slot 30,
			// entry round((30 - 10) / 20) = 1.
			float tempdegress = tempTransformUIShow(mMarkDegress,
					mArrayItems.get(mTouchItemIndex));// 映射出绘制文字的角度的值
			mArrayItems.get(mTouchItemIndex).setmMarkDegress(mMarkDegress);
			mArrayItems.get(mTouchItemIndex).mCurrentPosition = judgeTouchCateItemPosition(
					tempdegress
							- mArrayItems.get(mTouchItemIndex)
									.mPerItemDegress,
					mArrayItems.get(mTouchItemIndex).getPerDegress());

			if (mChangedSelectListener != null) {
				ArcWrapper arc=mArrayItems.get(mTouchItemIndex);
					// For these two keys the value is set only on release (or cancel). Every other
					// ring sets it on DOWN and on each MOVE as well.
					if(arc.getKey().equals("pref_camera_picturesize_key")
						||arc.getKey().equals("pref_video_framesize_key")){						
						if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
							mArrayItems.get(mTouchItemIndex).setValueIndex(mArrayItems.get(mTouchItemIndex).mCurrentPosition);
						}
					}else{
						mArrayItems.get(mTouchItemIndex).setValueIndex(mArrayItems.get(mTouchItemIndex).mCurrentPosition);
					}												
	
				// The first ring is always passed as the second item, whichever ring was touched.
				mChangedSelectListener.onChanged(mArrayItems.get(mTouchItemIndex), mBooleanNeedDisapperText,
						mBooleanNeedDisappear,mArrayItems.get(0));
				mChangedSelectListener.refresh();
			}

			this.invalidate();
		}
		return true;
	}

	/**
	 * Base offset 10 for a four-character label, plus radioLess per missing character or minus
	 * radioMore per extra character; six characters with radioMore 5 give 0.
	 */
	private float computedistance(int length) {
		float temp=10;
		if(length<4){
			temp=temp+radioLess*(4-length);
		}
		if(length>4){
			temp=temp-radioMore*(length-4);
		}		
		return temp;
	}
	
	/**
	 * Point on the ring's slider line (radius leftdistance - 2 * mThumbRadius - MARGIN) at the
	 * given angle, measured leftward from the centre; computeDy does the same upward.
	 */
	private float computeDx(float degress, int mThumbRadius, float leftdistance) {
		return (float) (mViewWidth - (leftdistance - mThumbRadius * 2 - MARGIN)
				* Math.cos(Math.toRadians(degress)));
	}

	private float computeDy(float degress, int mThumbRadius, float leftdistance) {
		return (float) (mViewWidth - (leftdistance - mThumbRadius * 2 - MARGIN)
				* Math.sin(Math.toRadians(degress)));
	}
	//计算绘制图片的rect区域
	private RectF computeByDegress(float degress, int mThumbRadius,
								   float leftdistance,boolean isSelect) {
		// Selected entries get a box of half-size mThumbRadius + MAGNIFY centred on the slider
		// line.
		RectF rec = new RectF();
		if(isSelect){
			double dx = mViewWidth
					- (leftdistance - mThumbRadius * 2 - MARGIN)
					* Math.cos(Math.toRadians(degress));
			double dy = (leftdistance - mThumbRadius * 2 - MARGIN)
					* Math.sin(Math.toRadians(degress));
			rec.left = (float) (dx - mThumbRadius-MAGNIFY);
			rec.right = (float) (mThumbRadius + dx+MAGNIFY);
			rec.top = (float) (mViewWidth - dy - mThumbRadius-MAGNIFY);
			rec.bottom = (float) ((mViewWidth - dy) + mThumbRadius+MAGNIFY);
		}else{
			// Other entries sit further in, at radius leftdistance - 3 * mThumbRadius - MARGIN * 3
			// / 2 (400 - 60 - 45 = 295 for a 400 ring), with a smaller box using MAGNIFY / 2 in
			// integer division.
			double dx = mViewWidth
					-(leftdistance - mThumbRadius * 3 - MARGIN*3/2)
					* Math.cos(Math.toRadians(degress));
			double dy = (leftdistance - mThumbRadius*3 - MARGIN*3/2)
					* Math.sin(Math.toRadians(degress));
			rec.left = (float) (dx - mThumbRadius-MAGNIFY/2);
			rec.right = (float) (mThumbRadius + dx+MAGNIFY/2);
			rec.top = (float) (mViewWidth - dy - mThumbRadius-MAGNIFY/2);
			rec.bottom = (float) ((mViewWidth - dy) + mThumbRadius+MAGNIFY/2);
		}
		return rec;
	}

	private float transformDistance(float x, float y) {
		// Distance from the rings' centre; the ring bands are tested against this value.
		return (float) Math.sqrt((Math.pow(mViewWidth - x, 2)
				+ Math.pow((mViewWidth - y), 2)));
	}

	private float tempTransformUIShow(float degress, ArcWrapper arcBean) {
		// Same snap-then-clamp order as the ACTION_UP branch, so the entry picked while dragging
		// matches where the mark lands on release.
		float temp = roundDegrss(degress, arcBean);
		return confirmDegress(temp, arcBean);
	}

	// 采用四舍五入进行计算
	private float roundDegrss(float degress, ArcWrapper arcBean) {
		// Rounds to the nearest multiple of getPerDegress() counted from mPerItemDegress;
		// Math.round rounds halves upward.
		return (Math.round((degress - arcBean.mPerItemDegress)
				/ arcBean.getPerDegress()) * arcBean.getPerDegress())
				+ arcBean.mPerItemDegress;
	}

	// 判断超出边界的值
	private float confirmDegress(float degress, ArcWrapper arcBean) {
		float temp = degress;
		if (degress < arcBean.mPerItemDegress) {
			temp = arcBean.mPerItemDegress;
		}
		// Keeps the angle inside [mPerItemDegress, 90 - mPerItemDegress], leaving the same gap at
		// both ends of the quarter.
		if (degress > 90 - arcBean.mPerItemDegress) {
			temp = 90 - arcBean.mPerItemDegress;
		}
		return temp;
	}

	// 判断X,Y是否落在了某个区域内,然后决定绘制哪一个
	private void judgeTouchItemIndex(float x, float y) {
		// With no rings the loop never runs, the index stays -1 and no listener is called.
		float distance = transformDistance(x, y);
		mTouchItemIndex = -1;
		int i=0;
		for(;i<mArrayItems.size();i++){	
			// These two tests do not depend on i, so they can only succeed on the first pass; a
			// press beyond the outermost ring reports onOutArcs(-1).
			if(distance>mArrayItems.get(0).mArcBackgroundLeftDistance){
				mTouchItemIndex = -1;
				if (mChangedSelectListener != null) {
					mChangedSelectListener.onOutArcs(mTouchItemIndex);
				}
				break;			
			}else if(distance<this.viewItem*4){
				mTouchItemIndex = -1;				
				
				if (mChangedSelectListener != null) {
					mChangedSelectListener.onResetListen();
				}
				
				break;
			}				
			// Both bounds are strict, so a press exactly on a ring boundary matches neither
			// adjacent ring.
			if (distance < mArrayItems.get(i).mArcBackgroundLeftDistance
					&& distance > mArrayItems.get(i).mArcBackgroundRightDistance) {				
				mTouchItemIndex = i;				
				break;
			}
			
		}
	}
	
	private int judgeTouchCateItemPosition(float degress, float perdegress) {
		// Slot number relative to the first slot; callers pass an angle already offset by
		// mPerItemDegress.
		return Math.round(degress / perdegress);
	}

	/**
	 * The ring list is cleared and no ring stays touched. viewItem keeps its value.
	 */
	public void recycle() {
		// With the list empty, the next addItem starts again at outer radius mViewWidth.
		if (!mArrayItems.isEmpty()) {
			mArrayItems.clear();
		}
		mTouchItemIndex = -1;
	}
}
