/*
 * Shows up to eight favorite entries as image buttons and opens the screen for an entry when its
 * button is tapped. A caller builds the fragment through newInstance with a list of CustomBean.
 * The list lives on a field, is written to the saved state as an ArrayList, and is read back in
 * onCreate when the system rebuilds the fragment. onCreateView inflates the layout and finds the
 * eight buttons, which onActivityCreated then needs to attach a click listener to each and to set
 * visibility and images by list size. Button n stands for list entry n-1, both for its image and
 * for the Intent that CustomTools.jumpTo builds from the entry's type id and id.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.bean.CustomBean;
import com.solsano.own.tools.CustomTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Final, so no subclass can change the lifecycle handling; the base class supplies aContext, which
 * every click handler passes to CustomTools.jumpTo, and declares initData, overridden here with an
 * empty body.
 */
public final class FragmentFavoriteItem extends BaseFragment {

	/**
	 * newInstance assigns this, and it keeps the caller's reference. A fragment that the system
	 * rebuilds through the empty constructor gets it back from its saved state in onCreate.
	 */
	private List<CustomBean> list = null ;
	
	/**
	 * Filled in by onCreateView and read in onActivityCreated, so the layout ids ibtn1 to ibtn8
	 * line up with list positions 0 to 7.
	 */
	private ImageButton ibtn1 = null;
	private ImageButton ibtn2 = null;
	private ImageButton ibtn3 = null;
	private ImageButton ibtn4 = null;
	private ImageButton ibtn5 = null;
	private ImageButton ibtn6 = null;
	private ImageButton ibtn7 = null;
	private ImageButton ibtn8 = null;
	
	/**
	 * The list is stored on the field rather than in the arguments Bundle; onSaveInstanceState
	 * keeps it for the instance that the system rebuilds.
	 */
	public static FragmentFavoriteItem newInstance(List<CustomBean> list) {
		FragmentFavoriteItem fragment = new FragmentFavoriteItem();
		// The field is set before the fragment is attached, so onCreate finds a non-null list and
		// ignores any saved copy.
		fragment.list = list;
        return fragment;
    }
	
	/**
	 * Restores the list before any view is built, because onCreateView and onActivityCreated both
	 * run after onCreate and read it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a rebuilt fragment reaches the restore: one made by newInstance already has its
		// list, and a first creation has no saved state. The unchecked cast relies on the value
		// being the ArrayList that onSaveInstanceState wrote under the same key.
		if (list == null && savedInstanceState != null) {
			list = (List<CustomBean>) savedInstanceState.getSerializable("list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is copied into an ArrayList because putSerializable takes a Serializable and
		// the caller's List type need not be one; the copy holds the same CustomBean objects,
		// which are stored in the Bundle with it.
		outState.putSerializable("list", new ArrayList<CustomBean>(list));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; attaching it here as well would give the view a second parent.
		View rootView = inflater.inflate(R.layout.view_favorite, container,false);
		// These lookups run each time the view is created, so after a view is rebuilt the fields
		// point at the new buttons, not the old ones.
		this.ibtn1 = (ImageButton) rootView.findViewById(R.id.ibtn1);
		this.ibtn2 = (ImageButton) rootView.findViewById(R.id.ibtn2);
		this.ibtn3 = (ImageButton) rootView.findViewById(R.id.ibtn3);
		this.ibtn4 = (ImageButton) rootView.findViewById(R.id.ibtn4);
		this.ibtn5 = (ImageButton) rootView.findViewById(R.id.ibtn5);
		this.ibtn6 = (ImageButton) rootView.findViewById(R.id.ibtn6);
		this.ibtn7 = (ImageButton) rootView.findViewById(R.id.ibtn7);
		this.ibtn8 = (ImageButton) rootView.findViewById(R.id.ibtn8);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners and images are set here, after onCreateView has run, so all eight button
		// fields are already non-null.
		super.onActivityCreated(savedInstanceState);
		ibtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is read when the tap happens, not when the listener is set, so it
				// comes from whatever list the field holds at that moment.
				Integer _jumpId = list.get(0).getId();
				Integer _typeId = list.get(0).getTypeId();
				// jumpTo maps the entry's type id and id to an Intent; a null result means there
				// is no target, and the tap does nothing.
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					// A type id of 0 starts the target with startActivityForResult and request
					// code 0, so its result comes back to this fragment's onActivityResult; any
					// other type id starts it without a result. For example, an entry with type id
					// 0 takes the result path, while one with type id 2 does not.
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the first button, for list entry 1; the eight listeners differ
				// only in the index they read.
				Integer _jumpId = list.get(1).getId();
				Integer _typeId = list.get(1).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer _jumpId = list.get(2).getId();
				Integer _typeId = list.get(2).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer _jumpId = list.get(3).getId();
				Integer _typeId = list.get(3).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer _jumpId = list.get(4).getId();
				Integer _typeId = list.get(4).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer _jumpId = list.get(5).getId();
				Integer _typeId = list.get(5).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer _jumpId = list.get(6).getId();
				Integer _typeId = list.get(6).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		ibtn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last button reads entry 7, the highest index any listener uses, so entries
				// past the eighth can never be opened from this fragment.
				Integer _jumpId = list.get(7).getId();
				Integer _typeId = list.get(7).getTypeId();
				Intent intent = CustomTools.jumpTo(aContext, _typeId, _jumpId);
				if(null != intent){
					if(_typeId.intValue() != 0){
						startActivity(intent);
					}else{
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		
		/**设置图片*/
		if(list.size() == 1){
			// The branch picks how many buttons to show from the list size. The first n buttons
			// become VISIBLE and get the background image that CustomTools.getImage returns for
			// their entry's type id and id. The rest become INVISIBLE, which hides them but keeps
			// their space in the layout, and a view that is not visible receives no taps. An empty
			// list, or one with more than eight entries, matches no branch, so every button keeps
			// the visibility and background from the layout.
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.INVISIBLE);
			this.ibtn3.setVisibility(View.INVISIBLE);
			this.ibtn4.setVisibility(View.INVISIBLE);
			this.ibtn5.setVisibility(View.INVISIBLE);
			this.ibtn6.setVisibility(View.INVISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
		}else if(list.size() == 2){
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.INVISIBLE);
			this.ibtn4.setVisibility(View.INVISIBLE);
			this.ibtn5.setVisibility(View.INVISIBLE);
			this.ibtn6.setVisibility(View.INVISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
		}else if(list.size() == 3){
			// With three entries, ibtn1 to ibtn3 show the images for entries 0 to 2, and ibtn4 to
			// ibtn8 are hidden.
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.INVISIBLE);
			this.ibtn5.setVisibility(View.INVISIBLE);
			this.ibtn6.setVisibility(View.INVISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
		}else if(list.size() == 4){
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.VISIBLE);
			this.ibtn5.setVisibility(View.INVISIBLE);
			this.ibtn6.setVisibility(View.INVISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
			this.ibtn4.setBackgroundResource(CustomTools.getImage(list.get(3).getTypeId(), list.get(3).getId()));
		}else if(list.size() == 5){
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.VISIBLE);
			this.ibtn5.setVisibility(View.VISIBLE);
			this.ibtn6.setVisibility(View.INVISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
			this.ibtn4.setBackgroundResource(CustomTools.getImage(list.get(3).getTypeId(), list.get(3).getId()));
			this.ibtn5.setBackgroundResource(CustomTools.getImage(list.get(4).getTypeId(), list.get(4).getId()));
		}else if(list.size() == 6){
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.VISIBLE);
			this.ibtn5.setVisibility(View.VISIBLE);
			this.ibtn6.setVisibility(View.VISIBLE);
			this.ibtn7.setVisibility(View.INVISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
			this.ibtn4.setBackgroundResource(CustomTools.getImage(list.get(3).getTypeId(), list.get(3).getId()));
			this.ibtn5.setBackgroundResource(CustomTools.getImage(list.get(4).getTypeId(), list.get(4).getId()));
			this.ibtn6.setBackgroundResource(CustomTools.getImage(list.get(5).getTypeId(), list.get(5).getId()));
		}else if(list.size() == 7){
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.VISIBLE);
			this.ibtn5.setVisibility(View.VISIBLE);
			this.ibtn6.setVisibility(View.VISIBLE);
			this.ibtn7.setVisibility(View.VISIBLE);
			this.ibtn8.setVisibility(View.INVISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
			this.ibtn4.setBackgroundResource(CustomTools.getImage(list.get(3).getTypeId(), list.get(3).getId()));
			this.ibtn5.setBackgroundResource(CustomTools.getImage(list.get(4).getTypeId(), list.get(4).getId()));
			this.ibtn6.setBackgroundResource(CustomTools.getImage(list.get(5).getTypeId(), list.get(5).getId()));
			this.ibtn7.setBackgroundResource(CustomTools.getImage(list.get(6).getTypeId(), list.get(6).getId()));
		}else if(list.size() == 8){
			// Eight entries fill every button, so none is hidden and each listener's index is
			// within the list.
			this.ibtn1.setVisibility(View.VISIBLE);
			this.ibtn2.setVisibility(View.VISIBLE);
			this.ibtn3.setVisibility(View.VISIBLE);
			this.ibtn4.setVisibility(View.VISIBLE);
			this.ibtn5.setVisibility(View.VISIBLE);
			this.ibtn6.setVisibility(View.VISIBLE);
			this.ibtn7.setVisibility(View.VISIBLE);
			this.ibtn8.setVisibility(View.VISIBLE);
			this.ibtn1.setBackgroundResource(CustomTools.getImage(list.get(0).getTypeId(), list.get(0).getId()));
			this.ibtn2.setBackgroundResource(CustomTools.getImage(list.get(1).getTypeId(), list.get(1).getId()));
			this.ibtn3.setBackgroundResource(CustomTools.getImage(list.get(2).getTypeId(), list.get(2).getId()));
			this.ibtn4.setBackgroundResource(CustomTools.getImage(list.get(3).getTypeId(), list.get(3).getId()));
			this.ibtn5.setBackgroundResource(CustomTools.getImage(list.get(4).getTypeId(), list.get(4).getId()));
			this.ibtn6.setBackgroundResource(CustomTools.getImage(list.get(5).getTypeId(), list.get(5).getId()));
			this.ibtn7.setBackgroundResource(CustomTools.getImage(list.get(6).getTypeId(), list.get(6).getId()));
			this.ibtn8.setBackgroundResource(CustomTools.getImage(list.get(7).getTypeId(), list.get(7).getId()));
		}
		
	}

	/**
	 * Left empty: this fragment loads nothing here, since all of its data arrives through
	 * newInstance or the saved state.
	 */
	@Override
	public void initData() {
		
	}

}
