/*
 * Adapter for the camera settings popup list, with one row for each preference key plus one final
 * row. Rows for three on/off keys show a checkbox, other keys show their current entry text, and
 * the final row shows only an image. Views are recycled through a ViewHolder stored in the row's
 * tag.
 */
package com.ixvovo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.settings.PreferenceGroup;

public class CameraSettingItemAdapter extends BaseAdapter {
	private LayoutInflater inflater ;
	private int[]   mTxtInfo = null;
	private String[] mKeys = null	;
	private PreferenceGroup mPreferenceGroup;
	private Handler mHandler = null;

	public CameraSettingItemAdapter(Context con, PreferenceGroup prefence,
					String[] keys,int[] textinfos, Handler handler) {
		inflater     =  LayoutInflater.from(con) ;		
		mPreferenceGroup = prefence;
		mKeys        = keys;
		mHandler     = handler;
		// textinfos is indexed by row position, so it needs at least keys.length + 1 entries to
		// cover the final row.
		mTxtInfo     = textinfos;
	}

	public int getCount() {				
		// The extra row is the image-only row handled by the pos == mKeys.length branch.
		return mKeys.length + 1;
	}

	public Object getItem(int arg0) {
		return null ;
	}

	public long getItemId(int arg0) {
	    return 0 ;
	}

	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder holder ;
		// Each branch below sets the visibility of all three widgets, because a recycled view may
		// still be showing the layout of another branch.
		if( null == convertView){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.popup_setting_item,null) ;
			holder.mTextView = (TextView)convertView.findViewById(R.id.setting_txt) ;
			holder.imageview  = (ImageView)convertView.findViewById(R.id.setting_image);
			holder.checkBox  = (CheckBox)convertView.findViewById(R.id.setting_checkbox);        
			holder.mTextParams = (TextView)convertView.findViewById(R.id.setting_params) ;
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.mTextView.setText(mTxtInfo[pos] );	
		
		// The final row: for 3 keys, positions 0 to 2 are settings and position 3 is this row.
		if( pos == mKeys.length){
			holder.checkBox.setVisibility(View.GONE);   
			holder.mTextParams.setVisibility(View.GONE);  
			holder.imageview.setVisibility(View.VISIBLE);         
		}
		else if(  mKeys != null&&( mKeys[pos].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")||
			mKeys[pos].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")||
			mKeys[pos].equalsIgnoreCase("pref_video_mute_key"))){
			holder.checkBox.setVisibility(View.VISIBLE);   
			holder.mTextParams.setVisibility(View.GONE);   
			holder.imageview.setVisibility(View.GONE);   
			// Stays "off", and so the box stays unchecked, when the shutter-sound preference is
			// not in the group.
			String valval = "off";
			if (null != mKeys && mKeys[pos].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")){
				valval = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key").getValue();			
			}		
			if (null != mKeys && mKeys[pos].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")
				&& mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key")!=null){
				valval = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key").getValue();			
			}
			if (null != mKeys && mKeys[pos].equalsIgnoreCase("pref_video_mute_key")){
				valval = mPreferenceGroup.findPreference("pref_video_mute_key").getValue();			
			}			
			// Only the exact value "off" unchecks the box; any other value checks it.
			if(valval.equals("off") ){
				holder.checkBox.setChecked(false);           
			}else{
				holder.checkBox.setChecked(true);           
			}
		}else{			        
			holder.checkBox.setVisibility(View.GONE);        
			holder.imageview.setVisibility(View.GONE);         
			holder.mTextParams.setVisibility(View.VISIBLE);         
			// Looks up the key in the group and shows its displayed entry, not its raw value.
			String text = mPreferenceGroup.findPreference(mKeys[pos]).getEntry();
			holder.mTextParams.setText(text);
			
		}		
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder{
		public TextView        mTextView;
		public TextView        mTextParams;
		public CheckBox        checkBox;
		public ImageView       imageview;
	}
}
