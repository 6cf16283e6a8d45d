/*
 * Holds a topic's attachment urls as plain public arrays, one per media kind, plus forwarded items
 * with their own title, summary and author; toString renders the image, file and audio lists for
 * logging.
 */
package com.lanratix.shouxinparent.biz.api;

public class AttachInfo {
	public String image[];
	public String file[];
	public String audio[];
	public String video[];
	public Forward forward[];
	
	public static class Forward {
		public String url;
		public String title;
		public String summary;
		public long id;
		public long ts;
		public String author_avatar;
		public String author_name;
	}
	@Override
	public String toString() {
		// Null arrays print as empty brackets and each url is followed by a comma, e.g.
		// "attach:image[a,b,]file[]audio[]"; video and forward are left out.
		StringBuffer buffer = new StringBuffer("attach:");
		
		buffer.append("image[");
		if(image != null) for(String url : image){
			buffer.append(url);
			buffer.append(",");
		}
		buffer.append("]");
		
		buffer.append("file[");
		if(file != null) for(String url : file){
			buffer.append(url);
			buffer.append(",");
		}
		buffer.append("]");
		buffer.append("audio[");
		if(audio != null) for(String url : audio){
			buffer.append(url);
			buffer.append(",");
		}
		buffer.append("]");
		return buffer.toString();
	}
}
