package com.cynelia.rwb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cynelia.rwb.R;

/**
 * Shows one page image, optionally with an animated foreground image over it.
 */
public class GuildFragment extends Fragment {

	private View.OnClickListener listener = null;

	public GuildFragment() {
	}

	public GuildFragment(View.OnClickListener l) {
		listener = l;
	}

	/**
	 * The image, layout and animation flag travel in the arguments bundle and are read back in
	 * onCreateView. The listener is kept only in a field; the bundle notes that there was one, so a
	 * page that the system re-creates hands its clicks to the activity.
	 */
	public static GuildFragment newInstance(int imgResID, int layoutID, boolean anim, View.OnClickListener l) {
		GuildFragment newFragment = new GuildFragment(l);

		Bundle bundle = new Bundle();
		bundle.putInt("imgResID", imgResID);
		bundle.putInt("layoutID", layoutID);
		bundle.putBoolean("anim", anim);
		bundle.putBoolean("click", l != null);

		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		
		boolean anim = args.getBoolean("anim");
		
		int imgResID = args.getInt("imgResID");
		
		// The layout must contain both guildfragment_img_view and guildfragment_img_above_view,
		// since both are looked up without a null check.
		View view = inflater.inflate(args.getInt("layoutID"), container, false);
		ImageView img = (ImageView)view.findViewById(R.id.guildfragment_img_view);
		img.setBackgroundResource(imgResID);
		if(anim){
			ImageView imgFore = (ImageView)view.findViewById(R.id.guildfragment_img_above_view);
			imgFore.setVisibility(View.VISIBLE);
			imgFore.setBackgroundResource(R.drawable.guild4_1);
			Animation guildAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.guildshareanim);
			imgFore.startAnimation(guildAnim);
		}else{
			// When anim is false, the foreground keeps its drawable but stays invisible and is not
			// animated.
			ImageView imgFore = (ImageView)view.findViewById(R.id.guildfragment_img_above_view);
			imgFore.setVisibility(View.INVISIBLE);
			imgFore.setBackgroundResource(R.drawable.guild4_1);
		}
		if(listener == null && args.getBoolean("click")){
			listener = (View.OnClickListener)getActivity();
		}
		// With a null listener, the page has no click handler.
		if(listener != null){
			view.setOnClickListener(listener);
		}
		return view;
	}
}
