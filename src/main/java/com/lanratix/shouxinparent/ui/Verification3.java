/*
 * Hosts Verify3Fragment for the third verification step and hands it the path of a picked ID
 * image, while picked avatar and life images are ignored.
 */
package com.lanratix.shouxinparent.ui;

import android.os.Bundle;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.fragment.Verify3Fragment;

public class Verification3 extends ImagePickActivity
{

	private Verify3Fragment v3Fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_verify_3);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    setTitle(R.string.title_activity_verification3);
		
		// The fragment comes from the layout, so it is present before any pick callback reaches
		// onIdImgPicked.
		v3Fragment = (Verify3Fragment) getSupportFragmentManager().findFragmentById(R.id.v3_fragment);
	}

	@Override
	protected void onAvatarImgPicked(String path) {}

	@Override
	protected void onIdImgPicked(String path) 
	{
		v3Fragment.updateIdView(path);
	}

	@Override
	protected void onLifeImgPicked(String path)
	{
	}
}
