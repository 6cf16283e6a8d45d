/*
 * Binds photo album rows in a picker, each showing a cover thumbnail, the album name, its image
 * count and a check mark for the selected album. Rows are inflated once, their views cached in a
 * ViewHolder kept in the tag, and filled from the ImageBucket at the position. The cover skips a
 * leading "add_button" placeholder entry when one is detected.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageBucket;

import java.util.List;

// 图库
public class PhotoAlbumAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageBucket> mDataLists;
    private LayoutInflater mLayoutInflater;
    /**
     * Holder of the row being bound; reassigned on each getView.
     */
    private ViewHolder mViewHolder;

    public PhotoAlbumAdapter(Context mContext, List<ImageBucket> mDataLists) {
        this.mContext = mContext;
        this.mDataLists = mDataLists;

        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return this.mDataLists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.mViewHolder = new ViewHolder();
            convertView = this.mLayoutInflater.inflate(R.layout.view_photo_album_listitem, null);
            this.mViewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.mRL_Item);
            this.mViewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.mIv_Icon);
            this.mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);
            this.mViewHolder.tvCount = (TextView) convertView.findViewById(R.id.mTv_Count);
            this.mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
            convertView.setTag(mViewHolder);
        } else {
            this.mViewHolder = (ViewHolder) convertView.getTag();
        }

        ImageBucket imageBucket = this.mDataLists.get(position);
        // The cover path starts empty, so an album with no images, or with only the placeholder,
        // passes an empty path to ImageManager.
        String imagePath = "";
        if (imageBucket.imageList != null
                && imageBucket.imageList.size() > 0) {
            // The ImageId check uses ==, so it matches only when the entry holds the same String
            // instance as the "add_button" literal; in that case the second entry supplies the
            // cover.
            if (imageBucket.imageList.get(0).ImageId == "add_button") {
                if (imageBucket.imageList != null
                        && imageBucket.imageList.size() > 1)
                    imagePath = imageBucket.imageList.get(1).PhotoPath;
            } else {
                imagePath = imageBucket.imageList.get(0).PhotoPath;
            }
        }
        ImageManager.displayImage(imagePath, this.mViewHolder.ivIcon,
                R.drawable.image_default, R.drawable.image_error);

        this.mViewHolder.tvName.setText(imageBucket.BucketName);
        // The count shown is the full size of imageList, including any placeholder entry,
        // formatted into photo_album_activity_photo_count.
        this.mViewHolder.tvCount.setText(mContext.getResources().getString(R.string.photo_album_activity_photo_count, "" + imageBucket.imageList.size()));
        // IsSelected sets the check mark both ways, so a recycled row never keeps a mark from an
        // earlier album.
        if (imageBucket.IsSelected) this.mViewHolder.ivChecked.setVisibility(View.VISIBLE);
        else this.mViewHolder.ivChecked.setVisibility(View.GONE);

        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvCount;
        public ImageView ivChecked;
    }
}
