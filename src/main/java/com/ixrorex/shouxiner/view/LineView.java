/*
 * Draws one horizontal bar split into colored segments sized by each number's share of the total,
 * plus labels in one of two layouts. setNumbers turns the numbers into rounded fractions and finds
 * the first and last non-zero entries. onMeasure copies the measured size into the bar geometry,
 * and onDraw uses all of this state. onDraw draws nothing but the background until colors and
 * numbers are both set with equal lengths. If showTextUpLine is set, each text sits centered over
 * its segment, alternating above and below the bar and nudged sideways to reduce overlap;
 * otherwise a legend row of rounded color squares with titles and texts fills the space under the
 * bar.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LineView extends View {

	// 编辑数据区

	// 颜色
	private int[] colors;
	// 标题
	private String[] textTitles;
	// 数字
	private float[] numbers;
	// 文字
	private String[] texts;
	private boolean hasColors;
	private boolean hasNumbers;
	// 是否设置了标题
	private boolean hasTitle;
	private boolean hasText;

	private int backgrounColor = 0xFFFFFFFF;
	/**
	 * Each entry is numbers[i] divided by the sum, rounded half up to four decimals, so {1, 2, 1}
	 * gives 0.25, 0.5, 0.25 and a share of 1/3 becomes 0.3333.
	 */
	private float[] precentArray;

	// 文字重叠时额外平移的距离
	private float overlapOffset = 10;
	// 直线起始的纵坐标，在middle基础上，+几
	private float yOffset = 50;
	// 直线起始的横坐标起始位置
	private float linePadding = 100;
	// 直线的粗细
	private float lineHeight = 25;
	// 直线与textcontent之间的垂直距离
	private float textOffset = 25;
	// 下面矩形的宽度
	private float bottomRectWidth = 60;
	// 矩形与后面文字之间的间隙
	private float bottomRectAndTextOffset = 10;
	// 最左边与最右边矩形的内边距
	private float bottmRectPadding = 30;
	// 下面矩形的角
	private float bottomRectRadius = 10;
	// 全部数据的总和
	private float countNumber = 0;

	/**
	 * Both are reset in initTextAndPrecent; firstHasNumberId stays -1 only when every number is
	 * zero.
	 */
	private int lastHasNumberId = 0;
	private int firstHasNumberId = -1;

	// 文字大小
	private float textSize = 40;

	// 内容文字颜色
	private int textColor = 0xFFFFFFFF;
	// 标题文字颜色
	private int titleTextColor = 0xFFFFFFFF;


	private Paint paint = new Paint();
	private Paint textPaint = new Paint();
	private List<TextPoint> textPointTopList;
	private List<TextPoint> textPointBottomList;
	private Paint bTitleRectPaint = new Paint();
	private Paint bTextPaint = new Paint();
	private Paint bTitleTextPaint = new Paint();


	/**
	 * At construction these see no measured size yet; linePadding and yOffset are declared above,
	 * so their defaults are readable here. init() recomputes all five values from the measured
	 * size on every onMeasure.
	 */
	public int height = this.getMeasuredHeight();
	public int width = this.getMeasuredWidth();

	public float startX = getLinePadding();

	public float startY = height / 2 + getyOffset();

	public float lineAllWidth = width - getLinePadding() * 2;

	/**
	 * bottom rect 的宽度
	 */
	public float bottomAllWidth = width - getBottmRectPadding() * 2;

	private int titleWidthMax;

	/**
	 * Chooses the label layout in onDraw: texts around the bar when true, the legend row under it
	 * when false.
	 */
	private boolean showTextUpLine = false;

	public void setShowTextUpLine(boolean showTextUpLine) {
		this.showTextUpLine = showTextUpLine;
	}
	
	public boolean isShowTextUpLine() {
		return showTextUpLine;
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextPaint();
		initBottomTitleRectPaint();
		initBottomTextContentPaint();
		initBottomTitleTextPaint();
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextPaint();
		initBottomTitleRectPaint();
		initBottomTextContentPaint();
		initBottomTitleTextPaint();
	}

	public LineView(Context context) {
		super(context);
		initTextPaint();
		initBottomTitleRectPaint();
		initBottomTextContentPaint();
		initBottomTitleTextPaint();
	}

	/**
	 * Sums the numbers, creates texts from the whole-number part of each value unless setTexts
	 * supplied them, then stores each rounded share and the first and last non-zero indices.
	 */
	private void initTextAndPrecent() {
		countNumber = 0;
		lastHasNumberId = 0;
		firstHasNumberId = -1;
		precentArray = new float[numbers.length];
		if (!hasText) {
			texts = new String[numbers.length];
		}
		for (int i = 0; i < numbers.length; i++) {
			countNumber += numbers[i];
			if (!hasText) {
				texts[i] = String.valueOf((int) numbers[i]);
			}
		}
		for (int i = 0; i < numbers.length; i++) {
			float k = numbers[i];
			if (0 != k) {
				lastHasNumberId = i;
				if (firstHasNumberId == -1) {
					firstHasNumberId = i;
				}
			}
			// When every number is zero the sum is zero, so 0/0 gives NaN; BigDecimal rejects NaN
			// with NumberFormatException and the share is stored as 0.
			float precent = k / countNumber;
			try {
				float scalePrecent = new BigDecimal(precent).setScale(4,
						BigDecimal.ROUND_HALF_UP).floatValue();
				precentArray[i] = scalePrecent;
			} catch (NumberFormatException e) {
				precentArray[i] = 0;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure so getMeasuredWidth and getMeasuredHeight already hold the
		// new size.
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void init() {
		height = this.getMeasuredHeight();
		width = this.getMeasuredWidth();
		startX = getLinePadding();
		startY = height / 2 + getyOffset();
		lineAllWidth = width - getLinePadding() * 2;
		bottomAllWidth = width - getBottmRectPadding() * 2;
	}

	/**
	 * True only if some non-zero number lies strictly between the first and last non-zero entries,
	 * meaning three or more segments have width.
	 */
	private boolean checkFirstAndLastCenterHasNumber() {
		for (int i = firstHasNumberId + 1; i < lastHasNumberId; i++) {
			if (numbers[i] != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// 透明背景
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		canvas.drawColor(this.getBackgrounColor());

		// Leaves just the background when colors or numbers are missing or their lengths differ.
		if (!checkColorsAndNumbersRight()) {
			return;
		}

		// 如果显示上面的内容
		if (this.isShowTextUpLine()) {
			initTextPointList();
			textPointTopList = computTextPoint(textPointTopList, lineAllWidth);
			textPointBottomList = computTextPoint(textPointBottomList,
					lineAllWidth);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(getLineHeight());
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		if (precentArray.length == 0) {
			return;
		}

		if (lastHasNumberId > colors.length) {
			lastHasNumberId = colors.length - 1;
		}
		// All numbers are zero here, so first and last are both 0 and the bar is drawn entirely in
		// colors[0].
		if (firstHasNumberId == -1) {
			firstHasNumberId = 0;
		}

		// The full-length round-capped stroke in the last non-zero color forms the last segment
		// and both rounded ends; the other segments are painted over it from the left.
		paint.setColor(colors[lastHasNumberId]);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(startX, startY, startX + lineAllWidth, startY, paint);

		int l = precentArray.length;
		float start_X = startX;
		float left = startX;
		float right = 0;
		// With one non-zero entry the full line is enough; with exactly two segments the first is
		// drawn round-capped and its right cap is then squared off, and with three or more the
		// loop draws each segment in turn.
		if (firstHasNumberId != lastHasNumberId) {
			if ((lastHasNumberId - firstHasNumberId == 1)
					|| !checkFirstAndLastCenterHasNumber()) {
				paint.setColor(colors[firstHasNumberId]);
				float k = precentArray[firstHasNumberId] * lineAllWidth;
				right = startX + k;
				canvas.drawLine(left, startY, right, startY, paint);
				// This stroke has butt ends and runs from startX + k to half the line height past
				// it. In the last color, it covers the round end of the first segment so the
				// boundary at startX + k is straight.
				paint.setStrokeCap(Paint.Cap.BUTT);
				paint.setColor(colors[lastHasNumberId]);
				left = startX + k;
				right = startX + k + getLineHeight() / 2;
				canvas.drawLine(left, startY, right, startY, paint);
			} else {
				// Walks left to right up to, but not including, the last non-zero entry, whose
				// color the full line already shows. Square caps reach half a line height past
				// both ends, so each stroke overlaps the end of the one drawn before it.
				for (int i = 0; i < lastHasNumberId; i++) {
					float k = precentArray[i] * lineAllWidth;
					paint.setColor(colors[i]);
					if (i == firstHasNumberId) {
						paint.setStrokeCap(Paint.Cap.ROUND);
					} else {
						paint.setStrokeCap(Paint.Cap.SQUARE);
					}
					left = start_X;
					right = start_X + k;
					canvas.drawLine(left, startY, right, startY, paint);
					start_X += k;
				}
			}
		}

		// 显示上面的内容
		if (this.isShowTextUpLine()) {
			// The point lists are rebuilt on every draw, so merging the bottom row into the top
			// one only joins the two rows for this one drawing loop.
			textPointTopList.addAll(textPointBottomList);
			for (int i = 0; i < textPointTopList.size(); i++) {
				TextPoint textPoint = textPointTopList.get(i);
				canvas.drawText(textPoint.content, textPoint.startX,
						textPoint.startY, textPaint);
			}
		} else {
			titleWidthMax = getWidthMax(textTitles);
			// Space from the bar's center to the view bottom; subtracting half the line height
			// gives the space under the bar's lower edge.
			float bottmSpBetweenXandY_Line = height - startY;
			float rectCenterYSp = bottmSpBetweenXandY_Line - getLineHeight() / 2;
			// Puts the legend squares' center halfway between the bar's lower edge and the view
			// bottom.
			float rectCenterY = height - rectCenterYSp / 2;
			float cellWidth = bottomAllWidth / l;
			float left_x = getBottmRectPadding();
			float rectLeftTopX;
			float rectLeftTopY = rectCenterY - getBottomRectWidth() / 2; 
			float rectRightTopX;
			float rectLeftBottomY = getBottomRectWidth() + rectLeftTopY;
			float rectRightBottomX;
			float centerXPonit;
			float centerYPoint;
			float temp;
			String title = new String();
			String tempStr = new String();
			RectF rect;
			float drawBottomTextY;
			float drawTitleX;
			float drawTitleY;
			for (int i = 0; i < l; i++) {
				if (hasTitle) {
					if (i < textTitles.length) {
						title = textTitles[i];
					} else {
						title = new String();
					}
				}
				if (i < texts.length) {
					tempStr = texts[i];
				} else {
					tempStr = new String();
				}
				// Centers square, gap and text inside the cell: with a 200 cell, 60 square, 10 gap
				// and 60-wide text, temp = (200 - 130) / 2 = 35; content wider than the cell gets
				// 0 and starts at the cell's left edge.
				temp = (cellWidth - (getFontWidth(textSize, tempStr)
						+ getBottomRectWidth() + getBottomRectAndTextOffset())) / 2;
				if (temp < 0) {
					temp = 0;
				}
				// 每格内居中，偏移不累计到下一格
				rectLeftTopX = left_x + temp;
				rectRightTopX = rectLeftTopX + getBottomRectWidth();
				rectRightBottomX = rectRightTopX;
				rect = new RectF(rectLeftTopX, rectLeftTopY, rectRightBottomX,
						rectLeftBottomY);
				centerXPonit = rect.centerX();
				centerYPoint = rect.centerY();
				bTitleRectPaint.setColor(colors[i]);
				// Every title starts half the widest title's width left of its square's center, so
				// titles of different widths share the same offset.
				drawTitleX = centerXPonit - titleWidthMax / 2;
				drawTitleY = centerYPoint
						+ getFontHeight(textSize, title) / 2;
				drawBottomTextY = centerYPoint
						+ getFontHeight(textSize, tempStr) / 2;
				canvas.drawRoundRect(rect, getBottomRectRadius(),
						getBottomRectRadius(), bTitleRectPaint);
				if (hasTitle) {
					canvas.drawText(title, drawTitleX, drawTitleY,
							bTitleTextPaint);
				}
				canvas.drawText(tempStr, rectRightBottomX
						+ getBottomRectAndTextOffset(), drawBottomTextY,
						bTextPaint);
				left_x += cellWidth;
			}
		}

	}

	/**
	 * Returns the widest tight text bound among the strings at the current textSize; a null array
	 * or null entries count as 0.
	 */
	private int getWidthMax(String[] strings) {

		if (strings == null) {
			return 0;
		}

		int max = 0;

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			int calWidth = getFontWidth(textSize, string);
			if (calWidth > max) {
				max = calWidth;
			}
		}

		return max;
	}


	private void initBottomTitleRectPaint() {
		bTitleRectPaint.setStyle(Paint.Style.FILL);
		bTitleRectPaint.setStrokeJoin(Paint.Join.ROUND);
		bTitleRectPaint.setTypeface(Typeface.DEFAULT);
	}

	private void initBottomTextContentPaint() {
		bTextPaint.setStyle(Paint.Style.FILL);
		bTextPaint.setStrokeJoin(Paint.Join.ROUND);
		bTextPaint.setTypeface(Typeface.DEFAULT);
		bTextPaint.setTextSize(textSize);
		bTextPaint.setColor(textColor);

	}

	private void initBottomTitleTextPaint() {
		bTitleTextPaint.setStyle(Paint.Style.FILL);
		bTitleTextPaint.setStrokeJoin(Paint.Join.ROUND);
		bTitleTextPaint.setTypeface(Typeface.DEFAULT);
		bTitleTextPaint.setTextSize(textSize);
		bTitleTextPaint.setColor(titleTextColor);
	}

	private void initTextPaint() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Rebuilds both point lists. Each text takes the segment with the same index, x is that
	 * segment's midpoint, and even indexes go above the bar and odd ones below. With startX 100,
	 * width 800 and shares 0.25, 0.5, 0.25 the centers are 200, 500 and 800.
	 */
	private void initTextPointList() {
		textPointTopList = new ArrayList<TextPoint>();
		textPointBottomList = new ArrayList<TextPoint>();
		float startXp = startX;
		boolean isUp = true;
		for (int i = 0; i < texts.length; i++) {
			String s = texts[i];
			float widthP = precentArray[i] * lineAllWidth;
			float x = (startXp + startXp + widthP) / 2;
			float height = getFontHeight(textSize, s);
			float y = 0;
			if (isUp) {
				y = startY - getLineHeight() / 2 - getTextOffset();
			} else {
				// drawText places text by its baseline, so text below the bar adds its own height
				// to clear the bar's lower edge plus textOffset.
				y = startY + height + getLineHeight() / 2 + getTextOffset();
			}
			startXp += widthP;
			if (isUp) {
				setTextPointInTop(x, y, s);
			} else {
				setTextPointInDown(x, y, s);
			}
			isUp = !isUp;
		}
	}

	/**
	 * 获取单个文字的高度
	 */
	public int getFontHeight(float fontSize, String str) {
		if (str == null) {
			return 0;
		}
		// Uses a fresh Paint with only the size set and measures the tight glyph bounds, not the
		// font's line spacing.
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect.height();
	}

	/**
	 * 获取单个文字的宽度
	 */
	public int getFontWidth(float fontSize, String str) {
		if (str == null) {
			return 0;
		}
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect.width();
	}

	private void setTextPointInTop(float startXp, float startYp, String content) {
		TextPoint textPoint = new TextPoint();
		textPoint.startX = startXp;
		textPoint.startY = startYp;
		textPoint.width = getFontWidth(textSize, content);
		textPoint.isUp = true;
		textPoint.content = content;
		textPointTopList.add(textPoint);
	}

	private void setTextPointInDown(float startXp, float startYp, String content) {
		TextPoint textPoint = new TextPoint();
		textPoint.startX = startXp;
		textPoint.startY = startYp;
		textPoint.width = getFontWidth(textSize, content);
		textPoint.isUp = false;
		textPoint.content = content;
		textPointBottomList.add(textPoint);
	}

	/**
	 * 计算点集合的文字
	 * 
	 * 
	 * @param points
	 *            文字点的集合
	 * @param lineLength
	 *            直线的长度
	 */
	private List<TextPoint> computTextPoint(List<TextPoint> points, float lineLength) {
		// One pass left to right over a single row. Points are shifted in place and the same
		// objects go into the returned list, so a move to points[i + 1] is already seen when that
		// point becomes current.
		List<TextPoint> pullingPoint = new ArrayList<TextPoint>();
		for (int i = 0; i < points.size();) {
			TextPoint current = points.get(i);
			TextPoint prev = null;
			TextPoint next = null;
			if (i > 0) {
				prev = points.get(i - 1);
			}
			if (i + 1 < points.size()) {
				next = points.get(i + 1);
			}
			if (next != null) {
				// 如果下一个点的坐标小于当前的点坐标，说明重合
				if (checkOverlap(current, next)) {
					// A first point with a right neighbor it overlaps moves left by the overlap if
					// it stays right of x = 0. A later point moves left if the gap to its
					// predecessor is larger than the overlap; if the predecessor also overlaps it,
					// the next point is pushed right instead, but only if that leaves room before
					// the following point or before the line end.
					float overlapSize = overlapSize(current, next);
					if (prev == null) {
						// 左拉
						if (overlapSize < current.startX) {
							points.get(i).startX = current.startX - overlapSize;
						}
					} else {
						if (checkOverlap(prev, current)) {
							if (i + 2 < points.size()) {
								TextPoint nextAndNext = points.get(i + 2);
								boolean rightRightDis = nextAndNext.startX
										- (next.startX + next.width) > overlapSize;
								if (!checkOverlap(next, nextAndNext)
										&& rightRightDis) {
									points.get(i + 1).startX = next.startX
											+ overlapSize;
								}
							} else {
								if (i + 1 == points.size() - 1) {
									// 最后一个
									boolean rightRightDis = (lineLength - (next.startX + next.width)) > overlapSize;
									if (rightRightDis) {
										points.get(i + 1).startX = next.startX
												+ overlapSize;
									}
								}
							}
						} else {
							if (current.startX - (prev.startX + prev.width) > overlapSize) {
								points.get(i).startX = current.startX - overlapSize;
							}
						}
					}
				} else {
					// No overlap with the next point, but the previous point overlaps this one, so
					// this point moves right if it still ends before lineLength.
					if (prev != null) {
						if (checkOverlap(prev, current)) {
							float overlapSize = overlapSize(prev, current);
							if ((lineLength - (current.startX + current.width)) > overlapSize) {
								points.get(i).startX = current.startX + overlapSize;
							}
						}
					}
				}
			} else {
				// 到最后一个了
				if (prev != null) {
					if (checkOverlap(prev, current)) {
						float overlapSize = overlapSize(prev, current);
						if ((lineLength - (current.startX + current.width)) > overlapSize) {
							points.get(i).startX = current.startX + overlapSize;
						}
					}
				}
			}
			// Every point is kept whether or not it moved.
			pullingPoint.add(current);
			i++;
		}
		return pullingPoint;
	}

	/**
	 * 检查是否需要平移偏移
	 * 
	 * @param front
	 *            在前面的
	 * @param back
	 *            在后面的
	 * @return 需要平移的
	 */
	private boolean checkOverlap(TextPoint front, TextPoint back) {
		// True when back starts before front ends: front at 100 with width 60 ends at 160, so a
		// back point at 140 overlaps.
		return back.startX < front.startX + front.width;
	}

	/**
	 * 重叠的大小
	 * 
	 * @param front
	 *            在前面的
	 * @param back
	 *            在后面的
	 * @return 重叠的大小
	 */
	private float overlapSize(TextPoint front, TextPoint back) {
		// Overlap plus the extra gap overlapOffset: front 100 + 60 - back 140 + 10 = 30.
		return front.startX + front.width - back.startX + getOverlapOffset();
	}

	/**
	 * Layout record for one label: position, measured width, row and text.
	 */
	class TextPoint {
		public float startX;
		public float startY;
		public float width;
		public boolean isUp;
		public String content;
	}

	/**
	 * 数据区
	 */

	public void setColors(int[] colors) {
		// Null or empty arrays are ignored and the previous value stays.
		if (colors == null || colors.length == 0) {
			return;
		}
		this.colors = colors;
		hasColors = true;
	}

	public void setTitles(String[] titles) {
		if (titles == null || titles.length == 0) {
			return;
		}
		this.textTitles = titles;
		hasTitle = true;
	}

	public void setNumbers(float[] numbers) {
		if (numbers == null || numbers.length == 0) {
			return;
		}
		this.numbers = numbers;
		hasNumbers = true;
		// Shares are recomputed right away, so texts set earlier stay and, if texts were never
		// set, the number strings are generated from these values.
		initTextAndPrecent();
	}

	public void setTexts(String[] texts) {
		if (texts == null || texts.length == 0) {
			return;
		}
		this.texts = texts;
		hasText = true;
	}

	public void setTextContentColor(int color) {
		this.textColor = color;
		bTextPaint.setColor(this.textColor);
		textPaint.setColor(this.textColor);
	}

	public void setTextTitleColor(int color) {
		this.titleTextColor = color;
		bTitleTextPaint.setColor(this.titleTextColor);
	}

	/**
	 * Updates all three text paints; the measuring helpers read textSize directly.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		bTextPaint.setTextSize(this.textSize);
		bTitleTextPaint.setTextSize(this.textSize);
		textPaint.setTextSize(this.textSize);
	}

	public int getBackgrounColor() {
		return backgrounColor;
	}

	/**
	 * 背景色
	 */
	public void setBackgrounColor(int backgrounColor) {
		this.backgrounColor = backgrounColor;
	}

	private boolean checkColorsAndNumbersRight() {
		// Both arrays must come from setters and pair index for index.
		return (hasColors && hasNumbers && colors.length == numbers.length);
	}

	public float getOverlapOffset() {
		return overlapOffset;
	}

	public void setOverlapOffset(float overlapOffset) {
		this.overlapOffset = overlapOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public float getLinePadding() {
		return linePadding;
	}

	/**
	 * startX, startY and the widths derived from padding and yOffset are only recomputed in
	 * init(), so these setters reach the drawing at the next onMeasure.
	 */
	public void setLinePadding(float linePadding) {
		this.linePadding = linePadding;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public float getTextOffset() {
		return textOffset;
	}

	public void setTextOffset(float textOffset) {
		this.textOffset = textOffset;
	}

	public float getBottomRectWidth() {
		return bottomRectWidth;
	}

	public void setBottomRectWidth(float bottomRectWidth) {
		this.bottomRectWidth = bottomRectWidth;
	}

	public float getBottomRectAndTextOffset() {
		return bottomRectAndTextOffset;
	}

	public void setBottomRectAndTextOffset(float bottomRectAndTextOffset) {
		this.bottomRectAndTextOffset = bottomRectAndTextOffset;
	}

	public float getBottmRectPadding() {
		return bottmRectPadding;
	}

	public void setBottmRectPadding(float bottmRectPadding) {
		this.bottmRectPadding = bottmRectPadding;
	}

	public float getBottomRectRadius() {
		return bottomRectRadius;
	}

	public void setBottomRectRadius(float bottomRectRadius) {
		this.bottomRectRadius = bottomRectRadius;
	}

}
