/*
 * Draws a horizontal stacked-bar chart as a custom Android view. Across the top is a row of
 * coloured legend boxes with labels. Below it, each data row is one bar split into segments in
 * proportion to each value's share of that row's sum. Underneath is an axis with ticks labelled 0%
 * to 100%. Rows, titles and colours are held in one BarViewBean; onMeasure sizes the height from
 * the settings and row count, onLayout rebuilds the paints, and onDraw recomputes widths,
 * percentages and segment widths on every pass before drawing.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *条形图统计
 */
public class BarChart extends View {
	/**
	 * Appended to each segment's whole-number percentage and to the even-numbered axis labels.
	 */
	private static final String PRECENT_TAG="%";
	/**
	 * Used for the odd-numbered axis labels, which sit between the percentage labels.
	 */
	private static final String POINT_TAG="·";
	
	/**
	 * Starts non-null so the title, colour and row setters can write into it; setBean may replace
	 * it, even with null, which onDraw checks before drawing.
	 */
	private BarViewBean bean=new BarViewBean();//要显示的数据集合
	
	//初始化数据后就不变了
	private Paint titleRectPaint,//标题方框
	 titleTextPaint,//标题文字
	 barTextPaint,//条形图中文字的画笔
	 barPaint;//条形图的画笔,对每一个item进行绘制
	/**
	 * These paints and the ones above are created in init() on each layout pass, so text sizes and
	 * colours set later reach the drawing only after the next layout.
	 */
	private Paint paintLeftTitle,//左侧标题画笔
	 paintBottomTitle,//底部标题
	 paintBottomLine;//底部线
	
	private int backgrounColor=Color.WHITE;
	/**
	 * Fallback colour for title boxes and bar segments whose index has no entry in the title
	 * colour list.
	 */
	private int titleOutColor=Color.GRAY;
	/**
	 * Fills the whole bar of a row whose values sum to zero.
	 */
	private int lineNoneColor=Color.GRAY;
	//初始化数据
    private float drawPadding=60;//四周留空

    private float titleRectRadius=10;//标题方框的圆角
    private float titleRectWidth=55;//标题方框的宽高,(宽度和高度设为一样)
    private float bottomLineHeight=2;//底部线的高度(厚度)
    private float bottomText2LineSpacing=20;//底部文字和线的间隙
    /**
     * Height of each tick mark, drawn upward from the top edge of the axis line.
     */
    private float bottomPointHeight=2;
    
    /**
     * Widest title text in pixels; computTitleWidthMax only raises it, so it keeps the widest
     * title seen so far, and every title's text is offset from its box centre by half of it.
     */
    private int titleWidthMax;
    
    private float leftMargin2Bar=20;//左侧标题到条形图之间的距离
    
    private int leftTextColor=Color.GREEN;//左侧标题的颜色
    private float leftTextSize=40;
    
    /**
     * 0 is Color.TRANSPARENT; the two bottom-colour setters copy into each other while the other
     * is still 0.
     */
    private int bottomTextColor=0;
    private float bottomTextSize=40;
    
    private int bottomLineColor=0;//底部线的颜色
    
    private float titleTextSize=40;
    private int titleTextColor=Color.WHITE;//标题内部值的颜色
    
    private float barTextSize=40;
    
    private float barHeight=80;
    private float barSpacing=20;
    private float barMarginTop=60;
    private float barMarginBottom=60;
    
    
    //计算得到
   
   
    private float allDrawHeight;
    /**
     * These four are recomputed at the start of each onDraw from the measured size, less
     * drawPadding on both sides.
     */
    private float allDrawWidth;
    /**
     * Never lowered, so it holds the widest left title seen across all draws.
     */
    private float leftWidth;//左侧标题的宽度
    private float allHeight;//view的高宽
    private float allWidth;
    /**
     * Span given to the bars after the left titles and their margin; segment widths are shares of
     * it and the axis spans it too.
     */
    private float barDrawWidth;
    
    
    
    /**
     * Filled in only by onDraw, so the first onMeasure counts 0 for it.
     */
    private int maxBottomTextHeight=0;//底部文字的最大高度
    /**
     * Rebuilt on each draw as eleven labels, one per axis tick.
     */
    private List<String> bStringList;//底部每个点的文字
    
    
    public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    public BarChart(Context context) {
		super(context);
	}

	
    
    /**
     * Replaces every paint with a new one built from the current size and colour fields.
     */
    private void init() {
    	
    	initTitleRectPaint();
    	  	
    	initTitleTextPaint();
    	
    	initBarPaint();
    	
    	initLeftTitlePaint();
    	
    	initBarTextPaint();
    	
    	initBottomLinePaint();
    	
    	initBottomTitlePaint();
   
	}
    /**
     * The height ignores the parent's height spec and is derived from the settings and the row
     * count; the width is taken straight from the spec.
     */
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    	int h=computAllViewHeight();
    	int w=MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, h);  
        allWidth=w;
        allHeight=h;
        
    }
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Rebuilding here lets setter changes made before a layout pass reach the paints used by
		// onDraw.
		init();
	}  
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		//不清除画布的话会累加颜色
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		canvas.drawColor(getBackgrounColor());
		//底部文字不变
		initBstringList();
		//不发生改变的数值
		computBottomTextMaxHeihgt();
		// These must run before computPrecentIn, because it multiplies each share by barDrawWidth.
		computLeftTitleWidth();
		computTitleWidthMax();
		allDrawWidth=allWidth-getDrawPadding()*2;
		allDrawHeight=allHeight-getDrawPadding()*2;
		barDrawWidth=allDrawWidth-leftWidth-getLeftMargin2Bar();
		
		
		computPrecentIn();
		// Each helper above returns early on a null bean, so reaching this check without a failure
		// is possible.
		if(bean==null){
			//不做任何操作，可以输入空值，
			return;			
		}
		
		List<String> title = bean.getTitle();
		List<Integer> titleColor = bean.getTitleColor();
		// Zero when either list is missing, so no title boxes are drawn then.
		float size = title == null || titleColor==null ? 0 : title.size();
		
		// Equal gaps around and between the boxes; e.g. allDrawWidth 600, box 55 and two titles
		// give (600-110)/3 ≈ 163.3.
		float span = (allDrawWidth - getTitleRectWidth() * size) / (size + 1);	
		float start = getDrawPadding() + span;//left & start
		float top = getDrawPadding();
		float bottom = top + getTitleRectWidth();
		
		String titleText=new String();
		for(int i=0;i<size;i++){
			titleText=title.get(i);
			float end = start + getTitleRectWidth();
			if(i<titleColor.size()){
				titleRectPaint.setColor(titleColor.get(i));
			}else{
				titleRectPaint.setColor(titleOutColor);
			}
			RectF rectf = new RectF(start, top, end, bottom);
			canvas.drawRoundRect(rectf, getTitleRectRadius(), getTitleRectRadius(), titleRectPaint);
			float tx = rectf.centerX();
			//近似的写法
	        float ty = rectf.centerY();
	        // The text starts half the widest title's width left of the box centre, so every title
	        // begins at the same offset; it is vertically centred by its own glyph height.
	        canvas.drawText(titleText, tx-titleWidthMax/2, ty + getFontHeight(getTitleTextSize(),titleText)/2, titleTextPaint);
			
	        start=end+span;//进行下一轮操作
		}
		

		
		List<BarItemBean> itemList = bean.getItemList();
		
		//条形图的起始位置
		float left = getDrawPadding();
		
		// The first bar starts below the title row plus the bar top margin.
		float top1 = getDrawPadding() + getTitleRectWidth() + getBarMarginTop();
		float bottom1 = top1 + getBarHeight();
		
		float ry=top1;//条形图，左侧标题的位置，随着y值发生改变
		
		String tText;
		float tWidth;//条形图中文字显示的宽度
		
		int listSize=0;
		if(itemList!=null){
			listSize=itemList.size();
		}
		for(int i=0;i<listSize;i++){
			BarItemBean barItemBean = itemList.get(i);
			// Set by computPrecentIn when the row's values sum to zero.
			boolean ifNull=barItemBean.isAllWidthIs0();
			List<Float> eachWidthList = barItemBean.getEachWidthList();
			List<String> precentStringList = barItemBean.getPrecentStringList();
			String lTitle=barItemBean.getLeftTitel();
			int f=getFontHeight(getLeftTextSize(),lTitle);
			RectF lRect=new RectF(left, ry, left+(int)leftWidth, bottom1);
			// centerX minus half of leftWidth is the left edge, so left titles are left-aligned at
			// the padding.
			canvas.drawText(lTitle, lRect.centerX()-(int)leftWidth/2, lRect.centerY()+f/2, paintLeftTitle);
			
			
			// Bars start after the widest left title plus its margin, so all rows line up.
			float l1=left+(int)leftWidth+leftMargin2Bar;
			if(ifNull){
				//如果全部无效，填充为默认值
				float r1=l1+barDrawWidth;
				RectF rect=new RectF(l1, ry, r1, bottom1);
				barPaint.setColor(lineNoneColor);
				canvas.drawRect(rect, barPaint);
			}else{
				for(int j=0;j<eachWidthList.size();j++){				
					float each=eachWidthList.get(j);
	
					float r=each+l1;
					
					tText=precentStringList.get(j);
					tWidth=getFontWidth(getBarTextSize(),tText);
					// Segment j takes title color j; like the title boxes, a segment with no color
					// of its own takes titleOutColor.
					barPaint.setColor(titleColor!=null&&j<titleColor.size()?titleColor.get(j):titleOutColor);
					RectF rectf=new RectF(l1, ry, r, bottom1);			
					canvas.drawRect(rectf, barPaint);
					
					if(tWidth<(r-l1)){
						//如果宽度比RectF还宽，不能显示
						canvas.drawText(tText, rectf.centerX()-tWidth/2,
								rectf.centerY()+getFontHeight(getBarTextSize(),tText)/2, barTextPaint);
					}
					// The next segment starts where this one ended, so segments abut with no gap.
					l1=r;
				}
			}
			
			// Move down one bar plus the spacing for the next row.
			ry=bottom1+getBarSpacing();
			bottom1=ry+getBarHeight();
			
		}
		
		
		//底部的一系列操作
		float continueLeft=left+leftWidth+leftMargin2Bar;
		// Axis top: below the last bar plus the bottom margin; with zero rows the spacing term is
		// negative and moves it up by one barSpacing.
		float bt=top1+getBarHeight()*listSize+getBarSpacing()*(listSize-1)+getBarMarginBottom();
		
		RectF bEnd=new RectF(continueLeft, bt, continueLeft+barDrawWidth, bt+getBottomLineHeight());
		canvas.drawRect(bEnd, paintBottomLine);
		
		int listSize2=bStringList.size();
		// Gap between the eleven ticks; e.g. barDrawWidth 400 and line height 2 give (400-22)/10 =
		// 37.8.
		float subLength=(barDrawWidth-listSize2*getBottomLineHeight())/(listSize2-1);
	
		float right=continueLeft+getBottomLineHeight();
		float bTop=bt-getBottomPointHeight();
		for(int i=0;i<listSize2;i++){
			String bs = bStringList.get(i);
			bs=bs.trim();
			RectF rectff=new RectF(continueLeft, bTop,right, bt);
			// The first tick sits at the line's left end and is not drawn, though its label is.
			if(i!=0){
				canvas.drawRect(rectff, paintBottomLine);
			}
			// Each label is centred under its tick and placed below the line by the line height,
			// the tallest label height and the text spacing.
			canvas.drawText(bs, rectff.centerX()-getFontWidth(getBottomTextSize(),bs)/2,
					rectff.centerY()+getBottomLineHeight()+maxBottomTextHeight+getBottomText2LineSpacing(),
					paintBottomTitle);
			// Step both tick edges by one tick width plus one gap.
			continueLeft=continueLeft+getBottomLineHeight()+subLength;
			right=right+getBottomLineHeight()+subLength;
		}
		
	}
	
	
	
	

	/**
	 * （缓存）画笔初始化
	**/
	
	private void initTitleRectPaint() {
		titleRectPaint = new Paint();
		titleRectPaint.setStyle(Style.FILL);
		titleRectPaint.setStrokeJoin(Join.ROUND);
		titleRectPaint.setTypeface(Typeface.DEFAULT);
	}
	
	private void initTitleTextPaint(){
		titleTextPaint = new Paint();
		titleTextPaint.setStyle(Style.FILL);
		titleTextPaint.setStrokeJoin(Join.ROUND);
		titleTextPaint.setTypeface(Typeface.DEFAULT);
		titleTextPaint.setTextSize(getTitleTextSize());
		titleTextPaint.setColor(getTitleTextColor());
	}
	
	/**
	 * Its colour is set per title box or segment in onDraw, not here.
	 */
	private void initBarPaint(){
		barPaint = new Paint();
		barPaint.setStyle(Style.FILL);
		barPaint.setTypeface(Typeface.DEFAULT);	
	}
	
	private void initBarTextPaint(){
		barTextPaint = new Paint();
		barTextPaint.setStyle(Style.FILL);
		barTextPaint.setStrokeJoin(Join.ROUND);
		barTextPaint.setTypeface(Typeface.DEFAULT);
		barTextPaint.setTextSize(getBarTextSize());
		barTextPaint.setColor(getTitleTextColor());
	}
	
	private void initLeftTitlePaint(){
		paintLeftTitle=new Paint();
		paintLeftTitle.setStyle(Style.FILL);
		paintLeftTitle.setStrokeJoin(Join.ROUND);
		paintLeftTitle.setTypeface(Typeface.DEFAULT);
		paintLeftTitle.setTextSize(getLeftTextSize());
		paintLeftTitle.setColor(getLeftTextColor());
	}
	
	/**
	 * Only this paint's colour is taken from bottomLineColor, as it stands when the layout pass
	 * runs.
	 */
	private void initBottomLinePaint(){
		paintBottomLine=new Paint();
		barPaint.setStyle(Style.FILL);
		barPaint.setTypeface(Typeface.DEFAULT);
		paintBottomLine.setColor(getBottomLineColor());
		
	}
	
	private void initBottomTitlePaint(){
		paintBottomTitle=new Paint();
		paintBottomTitle.setStyle(Style.FILL);
		paintBottomTitle.setStrokeJoin(Join.ROUND);
		paintBottomTitle.setTypeface(Typeface.DEFAULT);
		paintBottomTitle.setTextSize(getBottomTextSize());
		paintBottomTitle.setColor(getBottomTextColor());	
	}
	
	/**
	 * 计算
	**/
	//计算所有条形图占用的高度
	private float computAllBarHeight(){
		// n bars plus n-1 gaps; e.g. two bars of 80 with spacing 20 give 180. An empty row list
		// gives -spacing; a null list gives 0.
		float h=0;
		if(bean!=null){
			List<BarItemBean> itemList = bean.getItemList();
			if(itemList!=null){
				h=itemList.size()*getBarHeight()+getBarSpacing()*(itemList.size()-1);
			}	
		}
		return h;
	}
	
	 /**
	  * Sums every vertical part of the layout and rounds up to whole pixels; with the defaults,
	  * two rows and no measured label height: 120+55+180+60+60+4+4+40 = 523.
	  */
	 private int computAllViewHeight(){
	    	float h=0;
	    	//加底部的文字
	    	float allHeight1=computAllBarHeight();
	    	// getTitleRectWidth本身就是高度  
	    	h=getDrawPadding()*2+getTitleRectWidth()+allHeight1+getBarMarginBottom()+getBarMarginTop()
	    			+getBottomLineHeight()*2+bottomPointHeight*2+getBottomText2LineSpacing()*2+maxBottomTextHeight;
	    	BigDecimal bigDecimal = new BigDecimal(h);
	    	bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_UP);
			return bigDecimal.intValue();
	 }
	
	
	 /**
	  * Measures each row's left title with the left text size and keeps the largest in leftWidth.
	  */
	 private void computLeftTitleWidth(){
		 if(bean==null) return;
		 List<BarItemBean> itemList = bean.getItemList();
		 if(itemList==null) return;
		 float temp=0;//取左侧文字宽度的最大值
		 for(int i=0;i<itemList.size();i++){
			 temp=getFontWidth(getLeftTextSize(),itemList.get(i).leftTitel);
			 if(temp>leftWidth) {
				 leftWidth=temp;	 
			 }
		 }
	 }
	
	//条形图上内部文字的最大高度
	private int computBarTextMaxHeight(String preText,List<String> list){
		int h=0;
		if(preText==null||list==null){
			return h;
		}
		
		h=getFontHeight(getBarTextSize(),preText);
		int temp=0;
		for(int i=0;i<list.size();i++){
			temp=getFontHeight(getBarTextSize(),list.get(i));
			if(temp>h) {
				h=temp;
			}
		}
		
		return h;
	}
	
	/**
	 * 获取字符串的高度
	 * **/
	public int getFontHeight(float fontSize,String text) {
		// Height of the text's tight glyph bounds at the given size with a default paint, not the
		// font's line height; 0 for null text.
		if(text==null) return 0;
	    Paint paint = new Paint(); 
	    paint.setTextSize(fontSize);
	    Rect bounds = new Rect();
	    paint.getTextBounds(text, 0, text.length(), bounds);
	    return bounds.height();
	}
	
	/**
	 * 获取字符串的宽度 
	 * ***/
	public int getFontWidth(float fontSize,String text) {
    	// Width of the tight glyph bounds at the given size, which can be less than the text's
    	// advance width; 0 for null text.
    	if(text==null) return 0;
	    Paint paint = new Paint(); 
	    paint.setTextSize(fontSize);
	    Rect bounds = new Rect();
	    paint.getTextBounds(text, 0, text.length(), bounds);
	    return bounds.width();
	}
	//计算下方字符串允许的最大高度(一般来说底部文字都是等高的)
	private void computBottomTextMaxHeihgt(){
		// Keeps the tallest axis label height; only raised, never lowered.
		if(bStringList==null) return;
		int temp=0;
		for(int i=0;i<bStringList.size();i++){
			String string =bStringList.get(i);
			temp=getFontHeight(getBottomTextSize(),string);
			if(temp>maxBottomTextHeight){
				maxBottomTextHeight=temp;
			}
		}
		
	}
	
	/**
	 * Widest title at the title text size, with no effect when the bean or its title list is null.
	 */
	private void computTitleWidthMax(){
		if(bean==null||bean.getTitle()==null) return;
		int temp=0;
		List<String> title = bean.getTitle();
		for(int i=0;i<title.size();i++){
			temp=getFontWidth(getTitleTextSize(),title.get(i));
			if(temp>titleWidthMax) titleWidthMax=temp;
		}
	}
	//初始化
	private void initBstringList(){
		// Even indexes get i*10 plus the percent sign, giving 0%, 20% … 100%; odd indexes get the
		// point mark.
		bStringList=new ArrayList<String>();
		for(int i=0;i<=10;i++){
			String bs="";
			if(i%2==0){
				bs=i*10+PRECENT_TAG;
			}else{
				bs=POINT_TAG;
			}
			 bStringList.add(bs);
		}
	}
	
	/**
	 * For each row, turns its raw numbers into shares of the row sum, whole-number percentage
	 * labels and pixel widths, and stores all three lists back on the row; the lists keep the
	 * order of numberList, so index j matches across them.
	 */
	private void computPrecentIn() {
		if(bean==null){
			return;
		}
		if(bean.getItemList()==null){
			return;
		}
		List<BarItemBean> itemList = bean.getItemList();
		
		for(int i=0;i<itemList.size();i++){
			BarItemBean barItemBean = itemList.get(i);
			// A null row ends the whole pass, so rows after it keep the lists from the previous
			// draw.
			if(barItemBean==null){
				return;
			}
			
			List<Float> precentList=new ArrayList<Float>();//百分比
			List<String> precentStringList=new ArrayList<String>();//文字
			List<Float> eachWidthList=new ArrayList<Float>();//长度计算
			
			List<Float> numberList = barItemBean.numberList;
			float sum=0;//相加求得
			float temp=0;
			for(int j=0;j<numberList.size();j++){
				temp=numberList.get(j);
				sum+=temp;
			}
			// The divisions below still run for this row; each gives NaN and takes the catch
			// branch.
			if(sum==0f){
				//进行修饰，如果分母是0 则直接定义这个item为空,后续绘图时可以以默认值填充
				barItemBean.setAllWidthIs0(true);
			}
			
			for(int j=0;j<numberList.size();j++){
				float temp2= numberList.get(j);  
				// With a zero sum this is 0/0, which is NaN, and new BigDecimal rejects NaN with
				// NumberFormatException.
				float temp3=temp2/sum;
				try{
					BigDecimal precent= new BigDecimal(temp3);
					// E.g. numbers 1 and 2: 1/3 rounds to 0.3333, giving 33.33 and the label
					// "33%".
					precent=precent.setScale(4, BigDecimal.ROUND_HALF_UP);//百分比求值，保留到小数点后4位
					
					float pf=precent.floatValue();
					precentList.add(pf);		
					
					BigDecimal big2=new BigDecimal(pf*100);
					big2=big2.setScale(2, BigDecimal.ROUND_HALF_UP);//小数点后2位精度
					// intValue drops the fraction, so shares may add up to less than 100%.
					int pr = big2.intValue();//百分比 取整
								
					precentStringList.add(pr+PRECENT_TAG);
					
					// Uses barDrawWidth from the current draw, so widths follow the view's size;
					// e.g. a 0.25 share of 400 gives 100.00.
					float w= barDrawWidth*pf;
					
					BigDecimal w2=new BigDecimal(w);
					w2=w2.setScale(2, BigDecimal.ROUND_HALF_UP);//小数点后2位精度
					float wf = w2.floatValue();//条形图的宽度 float
					
					eachWidthList.add(wf);
				}catch(NumberFormatException e){
					precentList.add(0f);
					precentStringList.add(0+PRECENT_TAG);					
					eachWidthList.add(0f);
				}
			
			}
			barItemBean.setPrecentStringList(precentStringList);
			barItemBean.setPrecentList(precentList);
			barItemBean.setEachWidthList(eachWidthList);
			itemList.set(i, barItemBean);//更新
		}
		
		for(int i=0;i<itemList.size();i++){
		}
	}
	
	
	
	
	  public BarViewBean getBean() {
			return bean;
		}


		/**
		 * Swaps the data reference only; neither layout nor redraw is requested here.
		 */
		public void setBean(BarViewBean bean) {
			this.bean = bean;
		}
	
	
	public int getBackgrounColor() {
		return backgrounColor;
	}


	public void setBackgrounColor(int backgrounColor) {
		this.backgrounColor = backgrounColor;
	}


	public float getBottomLineHeight() {
		return bottomLineHeight;
	}


	public void setBottomLineHeight(float bottomLineHeight) {
		this.bottomLineHeight = bottomLineHeight;
	}


	public float getBottomText2LineSpacing() {
		return bottomText2LineSpacing;
	}


	public void setBottomText2LineSpacing(float bottomText2LineSpacing) {
		this.bottomText2LineSpacing = bottomText2LineSpacing;
	}

	
	public float getBottomPointHeight() {
		return bottomPointHeight;
	}


	public void setBottomPointHeight(float bottomPointHeight) {
		this.bottomPointHeight = bottomPointHeight;
	}


	public int getBottomTextColor() {
		return bottomTextColor;
	}


	/**
	 * Also sets the line colour while it is still 0, so one call colours both.
	 */
	public void setBottomTextColor(int bottomTextColor) {
		this.bottomTextColor = bottomTextColor;
		if(bottomLineColor==0){
			bottomLineColor=bottomTextColor;
		}
	}


	public int getBottomLineColor() {
		return bottomLineColor;
	}


	/**
	 * Also sets the label colour while it is still 0.
	 */
	public void setBottomLineColor(int bottomLineColor) {
		this.bottomLineColor = bottomLineColor;
		if(bottomTextColor==0){
			bottomTextColor=bottomLineColor;
		}
	}


	public float getBottomTextSize() {
		return bottomTextSize;
	}


	public void setBottomTextSize(float bottomTextSize) {
		this.bottomTextSize = bottomTextSize;
	}


	public int getLeftTextColor() {
		return leftTextColor;
	}


	public void setLeftTextColor(int leftTextColor) {
		this.leftTextColor = leftTextColor;
	}


	public float getDrawPadding() {
		return drawPadding;
	}


	public void setDrawPadding(float drawPadding) {
		this.drawPadding = drawPadding;
	}


	public float getLeftTextSize() {
		return leftTextSize;
	}


	public void setLeftTextSize(float leftTextSize) {
		this.leftTextSize = leftTextSize;
	}


	public float getTitleTextSize() {
		return titleTextSize;
	}


	public void setTitleTextSize(float titleTextSize) {
		this.titleTextSize = titleTextSize;
	}


	public int getTitleTextColor() {
		return titleTextColor;
	}


	public void setTitleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
	}


	public float getBarTextSize() {
		return barTextSize;
	}


	public void setBarTextSize(float barTextSize) {
		this.barTextSize = barTextSize;
	}


	public float getBarHeight() {
		return barHeight;
	}


	public void setBarHeight(float barHeight) {
		this.barHeight = barHeight;
	}


	public float getBarSpacing() {
		return barSpacing;
	}


	public void setBarSpacing(float barSpacing) {
		this.barSpacing = barSpacing;
	}


	public float getBarMarginTop() {
		return barMarginTop;
	}


	public void setBarMarginTop(float barMarginTop) {
		this.barMarginTop = barMarginTop;
	}


	public float getBarMarginBottom() {
		return barMarginBottom;
	}


	public void setBarMarginBottom(float barMarginBottom) {
		this.barMarginBottom = barMarginBottom;
	}
	
	
	
	public float getLeftMargin2Bar() {
		return leftMargin2Bar;
	}


	public void setLeftMargin2Bar(float leftMargin2Bar) {
		this.leftMargin2Bar = leftMargin2Bar;
	}


	public float getTitleRectRadius() {
		return titleRectRadius;
	}


	public void setTitleRectRadius(float titleRectRadius) {
		this.titleRectRadius = titleRectRadius;
	}


	public float getTitleRectWidth() {
		return titleRectWidth;
	}


	public void setTitleRectWidth(float titleRectWidth) {
		this.titleRectWidth = titleRectWidth;
	}


	public int getTitleOutColor() {
		return titleOutColor;
	}


	public void setTitleOutColor(int titleOutColor) {
		this.titleOutColor = titleOutColor;
	}


	public int getLineNoneColor() {
		return lineNoneColor;
	}


	public void setLineNoneColor(int lineNoneColor) {
		this.lineNoneColor = lineNoneColor;
	}


	/**
	 * A null list is ignored and leaves the current titles in place.
	 */
	public void setTitleText(List<String> titleList){
    	if(titleList!=null){
    		bean.setTitle(titleList);
    	} 
    }
    
    public void setTitleColors(List<Integer> colorList) {
    	if(colorList!=null){
    		bean.setTitleColor(colorList);
    	} 
	}
    
    /**
     * The number list is kept by reference and percentages are recomputed from it on every draw; a
     * null title or list adds nothing.
     */
    public void addOneLineNumbers(String lTitle,List<Float> numberList){
    	if(lTitle==null||numberList==null){
    		return ;
    	}
    	
    	ViewParent parent = getParent();
    	List<BarItemBean> itemList = bean.getItemList();
    	if(itemList==null){
    		itemList=new ArrayList<BarChart.BarItemBean>();
    	}
    	
    	BarItemBean bean=new BarItemBean();
    	bean.setLeftTitel(lTitle);
    	bean.setNumberList(numberList);
    	itemList.add(bean);
    	this.bean.setItemList(itemList);
    	if(parent!=null){
    		// A chart already in a layout is measured again, so its height takes in the new row.
    		requestLayout();
    	}
    }
	
	/**
	 * Inner (non-static) holder for the legend titles, their colours and the data rows; title
	 * index i pairs with colour i, and segment j of every row also takes colour j.
	 */
	public class BarViewBean{
		private List<String> title;//标题
		private List<Integer> titleColor;//标题颜色
		private List<BarItemBean> itemList;

		public List<String> getTitle() {
			return title;
		}

		public void setTitle(List<String> title) {
			this.title = title;
		}

		public List<BarItemBean> getItemList() {
			return itemList;
		}

		public void setItemList(List<BarItemBean> itemList) {
			this.itemList = itemList;
		}

		public List<Integer> getTitleColor() {
			return titleColor;
		}

		public void setTitleColor(List<Integer> titleColor) {
			this.titleColor = titleColor;
		}
		
		
	}
	

    /**
     * One chart row: the left title and raw numbers are input, and the share, label and width
     * lists are written by computPrecentIn on each draw.
     */
    public class BarItemBean{
    	private String leftTitel;
    	private List<Float> numberList;
    	private List<Float> precentList;//天然小数
    	private List<String> precentStringList;//展示在条形图上的百分比文字
    	private List<Float> eachWidthList;//每个长度
    	/**
    	 * Set when the row's values sum to zero, so onDraw fills the whole bar with lineNoneColor;
    	 * nothing here sets it back to false.
    	 */
    	private boolean allWidthIs0=false;;//是否所有list值都为0

		public String getLeftTitel() {
			return leftTitel;
		}
		public void setLeftTitel(String leftTitel) {
			this.leftTitel = leftTitel;
		}
		public List<Float> getNumberList() {
			return numberList;
		}
		
		public void setNumberList(List<Float> numberList) {
			this.numberList = numberList;
		}
		public List<Float> getPrecentList() {
			return precentList;
		}
		public void setPrecentList(List<Float> precentList) {
			this.precentList = precentList;
		}
		public List<String> getPrecentStringList() {
			return precentStringList;
		}
		public void setPrecentStringList(List<String> precentStringList) {
			this.precentStringList = precentStringList;
		}
		public List<Float> getEachWidthList() {
			return eachWidthList;
		}
		public void setEachWidthList(List<Float> eachWidthList) {
			this.eachWidthList = eachWidthList;
		}
		public boolean isAllWidthIs0() {
			return allWidthIs0;
		}
		public void setAllWidthIs0(boolean allWidthIs0) {
			this.allWidthIs0 = allWidthIs0;
		}

    }
}
