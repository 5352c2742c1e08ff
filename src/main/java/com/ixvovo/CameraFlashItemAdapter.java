/*
 * Adapter that builds the rows of the flash-mode picker from the values of a flash ListPreference.
 * Each value gets a normal icon, a pressed icon and a label, and the row for the currently saved
 * value is highlighted.
 */
package com.ixvovo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.settings.ListPreference;

public   class CameraFlashItemAdapter  extends BaseAdapter {
	private LayoutInflater inflater = null ;
	private int[] mIconRes;
	private int[] mIconPressRes;
	/**
	 * Starting labels only, with no icons; setFlashPreference replaces all three arrays, sized to
	 * the preference's entry values.
	 */
	private int[] mTxtRes         = { R.string.ic_flash_auto,R.string.ic_flash_open, R.string.ic_flash_cloase,};
	private CharSequence[] entryValues;
  private ListPreference mFlashPreference = null;
	
	public CameraFlashItemAdapter(Context con) {
		inflater =  LayoutInflater.from(con) ;		
	}
	
	/**
	 * A null argument leaves the adapter unchanged, so getCount stays 0 and getView is never asked
	 * for a row.
	 */
	public void setFlashPreference( ListPreference mFlashPreference){
		if( null != mFlashPreference){
			this.mFlashPreference = mFlashPreference;
			entryValues = mFlashPreference.getEntryValues();
			int length = entryValues.length;
			mIconRes    = new int[length];  
			mIconPressRes = new int[length];
			mTxtRes	= new int[length];
			for(int i =0;i<length; i++){
				if (entryValues[i].equals("auto")) {
					mIconRes[i]   = R.drawable.ic_top_flash_auto_normal;
					mIconPressRes[i]   = R.drawable.ic_top_flash_auto_pressed;
					mTxtRes[i]  = R.string.ic_flash_auto;
				} else if (entryValues[i].equals("on")) {
					mIconRes[i]   = R.drawable.ic_top_flash_open_normal;
					mIconPressRes[i]   = R.drawable.ic_top_flash_open_pressed;
					mTxtRes[i]  = R.string.ic_flash_open;
				} else if (entryValues[i].equals("off")) {
					mIconRes[i]   = R.drawable.ic_top_flash_close_normal;
					mIconPressRes[i]   = R.drawable.ic_top_flash_close_pressed;
					mTxtRes[i]   = R.string.ic_flash_cloase;
				}else{
					mIconRes[i]   = R.drawable.ic_top_flash_keep_normal;
					mIconPressRes[i]   = R.drawable.ic_top_flash_keep_pressed;
					mTxtRes[i]   = R.string.ic_flash_keep;
				}
			}
		}

	}

	public int getCount() {				
		// Reads the length again from the preference, so it matches the arrays only while the
		// entry values still have the size they had in setFlashPreference.
		return null != mFlashPreference?mFlashPreference.getEntryValues().length:0;
	}

	public Object getItem(int arg0) {
		return null ;
	}

	public long getItemId(int arg0) {
	    return 0 ;
	}

	public View getView(int pos, View arg1, ViewGroup arg2) {
		// A new row is inflated on every call and convertView is never reused, so no earlier
		// highlight can carry over into this row.
		View view = inflater.inflate(R.layout.flash_item,null) ;
		ImageView iv = (ImageView)view.findViewById(R.id.flash_icon) ;
		iv.setImageResource(mIconRes[pos]);
		TextView tv = (TextView)view.findViewById(R.id.flash_txt) ;
		tv.setText  ( mTxtRes[pos]) ;		  
		if ( null != mFlashPreference){
			// The saved value is compared with this row's value; for example, if "on" is saved,
			// only the "on" row gets the pressed icon and the green text.
			if( mFlashPreference.getPersistValue().equals(entryValues[pos])){
				iv.setImageResource(mIconPressRes[pos]);
				tv.setTextColor(Color.parseColor("#91d100")) ;		
			}
		}
		return view;
	}					
}
