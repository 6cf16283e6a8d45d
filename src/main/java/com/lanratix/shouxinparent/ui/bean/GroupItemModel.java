/*
 * Wraps a mutable list of EmotionsModel entries. It starts empty with capacity 21, and the setter
 * replaces the list outright.
 */
package com.lanratix.shouxinparent.ui.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupItemModel {

	private List<EmotionsModel> emotionsModels = new ArrayList<EmotionsModel>(21);

	public List<EmotionsModel> getEmotionsModels() {
		return emotionsModels;
	}

	public void setEmotionsModels(List<EmotionsModel> emotionsModels) {
		this.emotionsModels = emotionsModels;
	}

}
