/*
 * Lists a student's score messages, each showing the sender's avatar and name, a date, a time and
 * the message text. Messages longer than three lines are collapsed, and an arrow toggles between
 * the short and full text. The line data comes from lineList, a list kept parallel to list, whose
 * LineBean entries are built per message by creatLineBean from a TextView that has already been
 * laid out. lineList needs an entry for every position in list. Tapping the arrow flips that
 * entry's arrowUp and redraws the list, which swaps which of the two text views is visible.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.StudentScoreMsg;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.DateTimeUtil;

import java.util.List;

public class ScoreRecordSomeoneAdapter extends BaseAdapter{
	
	/**
	 * Collapse threshold; creatLineBean cuts at the end of line index 2, which is the third line.
	 */
	private static final int MAX_LINES=3;
	
	private List<StudentScoreMsg> list;
	
	private List<LineBean> lineList;
	
	private LayoutInflater inflater;
	
	private Context context;
	
	private String point;
	
	public ScoreRecordSomeoneAdapter(Context context,
			LayoutInflater inflater,List<StudentScoreMsg> list,List<LineBean> lineList) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.list = list;
		// Suffix added to collapsed text; its length is taken off the cut point so the suffix fits
		// inside the three lines.
		this.point=context.getString(R.string.point);
		this.lineList=lineList;
	}

	Holder holder;

	public int getCount() {
		if(list!=null){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int index) {
		// Returns the index itself rather than the message object.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder=null;
		if(convertView == null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.score_record_someone_list_item_layout,null);
			holder.srs_item_img= (ImageView) convertView.findViewById(R.id.srs_item_img);
			holder.srs_item_name_text=(TextView) convertView.findViewById(R.id.srs_item_name_text);
			holder.srs_item_date=(TextView) convertView.findViewById(R.id.srs_item_date);
			holder.srs_item_time=(TextView) convertView.findViewById(R.id.srs_item_time);
			holder.srs_item_content_limt=(TextView) convertView.findViewById(R.id.srs_item_content_limt);
			holder.srs_item_content_all=(TextView) convertView.findViewById(R.id.srs_item_content_all);
			holder.srs_item_arrow=(TextView) convertView.findViewById(R.id.srs_item_arrow);
			convertView.setTag(holder);
		}else{
			holder= (Holder) convertView.getTag();
		}
		
		String content="";
		StudentScoreMsg studentScoreMsg=list.get(position);
		UserBase userBase=studentScoreMsg.sender;
		if(userBase!=null){
			if(userBase.icon!=null){
				ImageManager.displayImage(userBase.icon,holder.srs_item_img, R.drawable.default_avatar, R.drawable.image_error);
			}else{
				holder.srs_item_img.setImageResource(R.drawable.default_avatar);
			}
			String userName="";
			if(userBase.userName!=null){
				userName=userBase.userName;
			}
			holder.srs_item_name_text.setText(userName);
		}else{
			holder.srs_item_img.setImageResource(R.drawable.default_avatar);
			holder.srs_item_name_text.setText("");
		}
		
		holder.srs_item_date.setText(DateTimeUtil.getDateToString(studentScoreMsg.createTs));
		// Convert.toTime gets createTs times 1000, so this call treats createTs as seconds.
		holder.srs_item_time.setText(Convert.toTime(studentScoreMsg.createTs * 1000l));
		
		if(studentScoreMsg.message!=null){
			content=studentScoreMsg.message;
		}
		holder.srs_item_content_all.setText(content);
		// The same position indexes lineList, which must be at least as long as list.
		int countLine=lineList.get(position).getCountLine();
		int lineEndIndex=lineList.get(position).getLineEndIndex();
		boolean isArrowStateUp=lineList.get(position).isArrowUp();
		if(countLine>MAX_LINES){
			if(lineEndIndex!=0){
				// Worked example: with lineEndIndex 60 and a three-character suffix, characters 0
				// to 55 are kept and the suffix is added, giving 59 characters.
				content=content.subSequence(0, (lineEndIndex-point.length()-1))+point;
				holder.srs_item_content_limt.setText(content);
			}
			holder.showArrow=true;
		}else{
			holder.srs_item_content_limt.setText(content);
			holder.showArrow=false;
		}
		if(holder.showArrow){
			holder.srs_item_arrow.setVisibility(View.VISIBLE);
		}else{
			holder.srs_item_arrow.setVisibility(View.GONE);
		}
		// arrowUp true means expanded: the full text shows, the collapsed text is hidden, and the
		// arrow shows the "up" label.
		if(isArrowStateUp){
			holder.srs_item_content_all.setVisibility(View.VISIBLE);
			holder.srs_item_content_limt.setVisibility(View.GONE);
			holder.srs_item_arrow.setText(context.getString(R.string.text_arrow_up));
		}else{
			holder.srs_item_content_all.setVisibility(View.GONE);
			holder.srs_item_content_limt.setVisibility(View.VISIBLE);
			holder.srs_item_arrow.setText(context.getString(R.string.text_arrow_down));
		}
		
		// A new listener on each bind captures the current position, so a recycled row toggles the
		// right LineBean.
		holder.srs_item_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean temp=lineList.get(position).isArrowUp();
				lineList.get(position).setArrowUp(!temp);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	/**
	 * The TextView must already hold the message and have a layout, because getLayout is used
	 * whenever there are more than three lines.
	 */
	public static LineBean creatLineBean(TextView textView){
		LineBean lineBean=new LineBean();
		lineBean.setCountLine(textView.getLineCount());
		if(lineBean.getCountLine()>MAX_LINES){
			lineBean.setLineEndIndex(textView.getLayout().getLineEnd(2));
		}else{
			lineBean.setLineEndIndex(0);
		}
		return lineBean;
	}
	
	public List<StudentScoreMsg> getList() {
		return list;
	}

	public void setList(List<StudentScoreMsg> list) {
		this.list = list;
	}
	
	public List<LineBean> getLineList() {
		return lineList;
	}

	public void setLineList(List<LineBean> lineList) {
		this.lineList = lineList;
	}

	/**
	 * Per-message measurement plus expand state; arrowUp defaults to false, so each message starts
	 * collapsed.
	 */
	public static class LineBean{
		private int countLine;
		private int lineEndIndex;
		private boolean arrowUp;
		
		public int getCountLine() {
			return countLine;
		}
		public void setCountLine(int countLine) {
			this.countLine = countLine;
		}
		
		public int getLineEndIndex() {
			return lineEndIndex;
		}
		public void setLineEndIndex(int lineEndIndex) {
			this.lineEndIndex = lineEndIndex;
		}
		public void setArrowUp(boolean arrowUp) {
			this.arrowUp = arrowUp;
		}
		public boolean isArrowUp() {
			return arrowUp;
		}
	}
	
	static class Holder {
		private ImageView srs_item_img;
		private TextView srs_item_name_text;
		private TextView srs_item_date;
		private TextView srs_item_time;
		private TextView srs_item_arrow;
		private TextView srs_item_content_limt;
		private TextView srs_item_content_all;
		/**
		 * Written and then read within the same getView call to set the arrow's visibility.
		 */
		private boolean showArrow=false;
	}

}
