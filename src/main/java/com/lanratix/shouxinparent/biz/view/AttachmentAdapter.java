/*
 * Shows a list of attachments, each a RichAttach with a media type and a source. For each type it
 * inflates one of four layouts and binds the view with id attach_block. Image and video entries
 * load thumbnails through a shared image loader and open a full viewer when tapped. Audio and file
 * entries pass the source to their custom image views. The constructor collects image sources
 * once, in list order, so tapping an image can open a pager over all images at the right index.
 */
package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanratix.common.activity.VideoViewActivity;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.AttachImagePagerScannerActivity;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	protected static final String TAG = "AttachmentAdapter";
	private Context context;
	private List<RichAttach> data;
	/**
	 * Holds the src of each "image" entry in data order. It is filled only in the constructor, so
	 * later changes to data are not reflected here.
	 */
	private List<String> images = new ArrayList<String>();

	public AttachmentAdapter(Context context, List<RichAttach> data) {
		this.context = context;
		this.data = data;
		if (data != null && data.size() > 0) {
			for (RichAttach rich : this.data) {
				if (rich.medaitype.equals("image")) {
					images.add(rich.src);
				}
			}
		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 covers "image" and any unrecognised type; audio is 1, file 2 and video 3. These
		// match the four view types, so a recycled convertView always has the layout its own type
		// inflated.
		String type = data.get(position).medaitype;
		if ("audio".equals(type)) {
			return 1;
		} else if ("file".equals(type)) {
			return 2;
		} else if ("video".equals(type)) {
			return 3;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RichAttach rich = data.get(position);
		if (convertView == null) {
			if (rich.medaitype.equals("image")) {
				convertView = LayoutInflater.from(context).inflate(R.layout.circle_attach_image, null);
			} else if (rich.medaitype.equals("audio")) {
				convertView = LayoutInflater.from(context).inflate(R.layout.circle_attach_audio, null);
			} else if (rich.medaitype.equals("file")) {
				convertView = LayoutInflater.from(context).inflate(R.layout.circle_attach_file, null);
			} else if (rich.medaitype.equals("video")) {
				convertView = LayoutInflater.from(context).inflate(R.layout.circle_attach_video, null);
			}
		}
		final View inflate = convertView;
		final ImageView img = (ImageView) inflate.findViewById(R.id.attach_block);

		if (rich.medaitype.equals("image")) {
			// The thumbnail URL is the src with "/mlogo" appended.
			mImageLoader.displayImage(rich.src + "/mlogo", img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(context, AttachImagePagerScannerActivity.class);
						intent.putExtra("extra_images", images.toArray(new String[0]));
						// This is the index in the image-only list. For data [image A, audio,
						// image B], tapping B passes index 1. A repeated src maps to its first
						// occurrence.
						intent.putExtra("image_index", images.indexOf(rich.src));
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}

		if (rich.medaitype.equals("audio")) {
			img.setBackgroundResource(R.drawable.bg_stopped);
			((VoiceImageView) img).setDataSource(rich.src);
		}
		if (rich.medaitype.equals("file")) {
			img.setBackgroundResource(R.drawable.bg_attach_file);
			((OtherImageView) img).setDataSource(rich.src);
		}
		if (rich.medaitype.equals("video")) {
			if (rich.src != null) {
				// Only the part before the first comma is used. A src of "x/,y" gives the preview
				// URL "x/preview" and, on tap, the video URL "x/mp4".
				String[] sar = rich.src.split(",");
				String src = sar[0] + "preview";
				mImageLoader.displayImage(src, img);
			}
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String videoUrl = rich.src.split(",")[0] + "mp4";
						Intent i = new Intent(context, VideoViewActivity.class);
						i.putExtra("file_path", videoUrl);
						context.startActivity(i);
					} catch (Exception e) {
					}
				}
			});
		}
		return inflate;
	}

	public static class RichAttach {
		public String medaitype;
		public String src;
	}

}
