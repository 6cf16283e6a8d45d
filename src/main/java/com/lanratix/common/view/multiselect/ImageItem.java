/*
 * Serializable image record passed between screens, holding paths and selection flag.
 */
package com.lanratix.common.view.multiselect;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
