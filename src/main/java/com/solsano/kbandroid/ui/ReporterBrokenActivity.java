/*
 * Collects photos and videos into a grid and lets the user view or remove them. The last grid cell
 * is an add tile that opens a popup with four sources, each started with its own request code.
 * onActivityResult turns each result into a PhotoBroken entry (path, thumbnail bitmap, video flag)
 * and appends it to imageList. Tapping an existing cell records its position in selectitem and
 * opens a second popup that views or deletes that entry. imageList is the same object the adapter
 * reads, so every change is followed by notifyDataSetChanged to redraw the grid.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.PhotoBroken;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.GridViewInScroll;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * aContext and mInflater are not declared here; they are inherited from the superclass chain.
 */
public class ReporterBrokenActivity extends BaseActivity {
	
	private static String broken = "broken";
	
	private Button btnLeft;
	/**
	 * Both popups are built on first use and then kept and reused for later taps.
	 */
	private PopupWindow mPopupWindow;
	private PopupWindow settingsPopupWindow;
	private GridViewInScroll gridviewImage;
	private ImageAdapter imageAdapter;
	
	private int pageIndex = 1;
	/**
	 * Every add in this class stores a PhotoBroken, which the casts in the popup handlers and the
	 * adapter rely on.
	 */
	private List<BaseBean> imageList = new  ArrayList<BaseBean>();
	/**
	 * Grid position of the last tapped entry; the view and delete handlers of the settings popup
	 * read it.
	 */
	private int selectitem = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the listeners are attached, because it assigns btnLeft and
		// gridviewImage.
		initView();
		
		btnLeft.setOnClickListener(
			new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aContext.finish();
					}
		});
		
		imageAdapter = new ImageAdapter(aContext, imageList);
		gridviewImage.setAdapter(imageAdapter);
		gridviewImage.setSelector(R.drawable.empty_selector);
		gridviewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter draws the add tile at index size, so with 3 entries positions 0 to 2
				// are media and 3 opens the add popup.
				if(position == imageList.size()){
					getPopupWindowInstance();
					// showAtLocation uses the given view only for its window token; the popup's
					// placement comes from the gravity and offsets.
					mPopupWindow.showAtLocation((View) findViewById(R.id.ivTel), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					mPopupWindow.update();	
				}else if(imageList.size() > 0){
					selectitem = position;
					ViewTools.showShortToast(aContext,"显示");
					getSettingsPopupWindowInstance();
					settingsPopupWindow.showAtLocation((View) findViewById(R.id.ivTel), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					settingsPopupWindow.update();
				}
			}
		});
		
		PhoneToDSKB();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 (camera video): the returned Uri is queried for its _ID and DATA columns, and
		// the _ID is used to fetch a micro thumbnail; the entry is flagged as video.
		if(resultCode==RESULT_OK&&requestCode==3){
			Uri uri=data.getData();
			Cursor cursor=getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)); 
	            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,null);
	            imageList.add(new PhotoBroken(filePath,bitmap,true));
	            imageAdapter.notifyDataSetChanged();
			}
			// Closed whether or not a row was read.
			if (cursor != null) {
			    cursor.close();	
			}
		}
		
		// Request 4 (video from storage): a null intent or Uri returns early, after a message for
		// the null Uri.
		if (resultCode == Activity.RESULT_OK && requestCode == 4) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri==null) {
				ViewTools.showMessage(aContext, "获取视频文件失败");
				return;
			}
			try {
	            String[] proj = { MediaStore.Images.Media.DATA };
	            // A managedQuery cursor is managed by the activity, which is why it is not closed
	            // here.
	            Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);  
	            
	            int actual_image_column_index = actualimagecursor
	                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	            actualimagecursor.moveToFirst();  
	            String img_path = actualimagecursor.getString(actual_image_column_index);  
	            String filePath = new File(img_path).getAbsolutePath();
	            
	            // The thumbnail is built from the file path, unlike request 3, which looks it up
	            // by MediaStore id.
	            Bitmap  bitmap= ThumbnailUtils.createVideoThumbnail(img_path,MediaStore.Video.Thumbnails.MICRO_KIND);
				imageList.add(new PhotoBroken(filePath,bitmap,true));
	            imageAdapter.notifyDataSetChanged();
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
		// Request 2 (image from storage): only paths with an image suffix are added, flagged as
		// not video.
		if(resultCode == Activity.RESULT_OK && requestCode == 2){
			Uri uri = data.getData();
			String[] pojo = {MediaStore.Images.Media.DATA};
			try {
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if(cursor != null){
					final int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String  path = cursor.getString(colunm_index);
					
					// A case-insensitive suffix check with no dot, so "photo.JPG" and "photo.jpeg" are accepted.
					String lowerPath = path.toLowerCase();
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						
						// Decoding is delegated to ImageTools.getimage, which works from the file
						// path.
						Bitmap bitmap = ImageTools.getimage(path);
						
						imageList.add(new PhotoBroken(path,bitmap,false));
						imageAdapter.notifyDataSetChanged();
					}
					else{
						ViewTools.showShortToast(aContext,"您选择的不是图片");
					}
				}
				else{
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Request 1 (camera photo): the bitmap in the "data" extra is tried first, then the
		// returned Uri is read as a fallback.
		if(resultCode == Activity.RESULT_OK && requestCode == 1){
			try {
				Uri uri = data.getData();
				Bitmap photo = null;
				ContentResolver cr = getContentResolver();
				try {
					// If there are no extras, the resulting exception is caught, photo stays null,
					// and the Uri fallback below runs.
					photo = (Bitmap) data.getExtras().get("data");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(photo==null&&uri!=null){
			            // The whole stream is read into memory in 4 KB chunks before decoding.
			            int BUFFER_SIZE = 4096;                
			            InputStream in = cr.openInputStream(uri);
			            ByteArrayOutputStream outStream = new ByteArrayOutputStream();              
			            byte[] bytedata = new byte[BUFFER_SIZE];                  
			            int count = -1;           
			            try {
			            while ((count = in.read(bytedata, 0, BUFFER_SIZE)) != -1)                    
			            	outStream.write(bytedata, 0, count);              
			            } finally {
			            	// The stream is closed even if a read throws.
			            	in.close();
			            }
			            bytedata = null;                 
			            byte[] byteArray = outStream.toByteArray();                  
			            int length = byteArray.length;     
			            BitmapFactory.Options opts = new BitmapFactory.Options();       
			            // downsample every started 512 KB
			            if(length/524288 == 0){           
			            	opts.inSampleSize = 1;      
			            }                   
			            else{			                   
			            	opts.inSampleSize = length/524288 * 2;       
			            }		            
			            photo = BitmapFactory.decodeByteArray(byteArray, 0, length,opts);
			        }
					if (photo == null) {
						ViewTools.showShortToast(aContext, "获取图片失败");
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				if(photo != null){
					// The bitmap is written to a file so the entry has a path that
					// ShowLocalPicsActivity can open later.
					String picpath = ImageTools.saveBitmapToFile(photo, "");
					imageList.add(new PhotoBroken(picpath, photo,false));
					imageAdapter.notifyDataSetChanged();
				}
				else{
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initView() {
		
		// The layout must be set before any findViewById call in this method.
		setContentView(R.layout.activity_reporterbroken);
		((TextView)this.findViewById(R.id.tvCenterTitle)).setText("青春咖");
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		gridviewImage = (GridViewInScroll) this.findViewById(R.id.gridviewImage); 
		
		initData();
		
	}
	
	/**
	 * The first call builds the popup; later calls dismiss the current one, and the caller then
	 * shows it again.
	 */
	private void getPopupWindowInstance() {
        if (mPopupWindow != null) {
        	mPopupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }
	
	private void getSettingsPopupWindowInstance() {
        if (settingsPopupWindow != null) {
        	settingsPopupWindow.dismiss();
        } else {
            initSettingsPopuptWindow();
        }
    }
	
	/**
	 * Builds the popup that acts on the entry at selectitem: one item opens it, the other deletes
	 * it.
	 */
	private void initSettingsPopuptWindow(){
		
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_settings, null);

		// A focusable popup takes key events; together with the background drawable set below,
		// touches outside the popup can close it.
		settingsPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);


		settingsPopupWindow.setOutsideTouchable(true);

		settingsPopupWindow.setTouchable(true);
		
		settingsPopupWindow.setBackgroundDrawable(new BitmapDrawable());


		
		// Touches outside the window dismiss it and are consumed, so they do not reach the grid
		// behind it.
		settingsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					settingsPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});		

		View tvShowContent = popupWindow.findViewById(R.id.showContent);
		tvShowContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingsPopupWindow.dismiss();
				
				// Videos go to PlayVideoActivity with the path passed as the video URL, along with
				// a fixed id and title; images go to ShowLocalPicsActivity with the path.
				if(((PhotoBroken) imageList.get(selectitem)).getIsVideo()){
					Intent intent = new Intent(aContext,PlayVideoActivity.class);
					intent.putExtra(CommonData.INTENT_NEWS_ID, 1);
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, "测试");
					intent.putExtra(CommonData.INTENT_VIDEO_URL, ((PhotoBroken) imageList.get(selectitem)).getPath());
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(aContext,ShowLocalPicsActivity.class);
					intent.putExtra(CommonData.INTENT_PHOTOPATH, ((PhotoBroken) imageList.get(selectitem)).getPath());
					startActivity(intent);
				}
			}
		});
		
		View tvdeleteContent = popupWindow.findViewById(R.id.deleteContent);
		tvdeleteContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingsPopupWindow.dismiss();
				
				// Removing by index shifts later entries down one position, and the refresh
				// redraws them with the add tile after the last one.
				imageList.remove(selectitem);
				imageAdapter.notifyDataSetChanged();
			}
		});
			
		
	}
	
	/**
	 * Builds the add popup: storage image uses request 2, camera photo 1, storage video 4, camera
	 * video 3, matching the branches in onActivityResult.
	 */
	private void initPopuptWindow(){
		
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_select, null);

		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);



		
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setTouchable(true);
		
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());


		
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});		

		View tvAddPicDScard = popupWindow.findViewById(R.id.addPicDScard);
		tvAddPicDScard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				Intent intent = new Intent();
	            intent.setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            startActivityForResult(intent, 2);
	            mPopupWindow.dismiss();
			}
		});
		
		View tvAddPhotoCamera = popupWindow.findViewById(R.id.addPhotoCamera);
		tvAddPhotoCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // No output Uri is supplied, so the camera returns its picture in the "data"
                // extra, which the request 1 branch reads first.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 1);
                mPopupWindow.dismiss();
			}
		});
		
		
		View tvAddVideoDScard = popupWindow.findViewById(R.id.addVideoDScard);
		tvAddVideoDScard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*"); 
				// The chooser has no title and wraps the request for any video content.
				Intent intentFrom = Intent.createChooser(intent, null);
				
				
				aContext.startActivityForResult(intentFrom, 4);
                mPopupWindow.dismiss();
			}
		});
		
		
		View tvAddVideoCamera = popupWindow.findViewById(R.id.addVideoCamera);
		tvAddVideoCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				aContext.startActivityForResult(intent, 3);
				mPopupWindow.dismiss();
			}
		});
			
		
	}	
	
	
	/**
	 * Holds the activity's own list by reference, so it reflects changes as soon as the activity
	 * calls notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {  
	     private List<BaseBean> imageList;  
	     private Context mContext; 
	     
	     
	     public ImageAdapter(Context c, List<BaseBean> imageList) {   
	         this.mContext = c; 
	         this.imageList = imageList;
	     }   
	    
	     /**
	      * Examples: 0 entries give 1 cell, 5 give 6, and 11 give 12; 12 or more give 12, so the
	      * add tile is no longer drawn and only the first 12 entries are shown.
	      */
	     @Override
	     public int getCount() {
	     	// one extra cell for the "add" tile, at most 12 cells
	     	return  (imageList!=null?(imageList.size()<12?(imageList.size()+1):12):1); 
	     }
	
	     @Override
	     public Object getItem(int position) {
	         // Returns the position itself, not the entry; the click handler works from positions.
	         return position;  
	     }
	
	     @Override
	     public long getItemId(int position) {  
	         return position;   
	     }
	    
	     
	     
	     @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	         // New views are inflated once and keep their ImageView in a holder, so recycled cells
	         // skip the findViewById lookup.
	         ViewHolder holder;          
	         if (convertView == null) {
	             holder = new ViewHolder();
	             convertView = mInflater.inflate(R.layout.broken_pic_item,null, false);
	             holder.ivBrokenPic = (ImageView) convertView.findViewById(R.id.ivBrokenPic);
	             convertView.setTag(holder);
	         } 
	         else {
	             holder = (ViewHolder) convertView.getTag();
	         }
	         
	         // With no entries, the only cell is the add tile.
	         if(imageList==null || imageList.size()==0){
	        	 holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
	         }
	         else{
	        	 // The cell just after the last entry is the add tile that the click handler
	        	 // checks for.
	        	 if(position == imageList.size()){
	        		 holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
	        	 }
	        	 else{
	        		 // Shows the thumbnail stored in the entry; no file is decoded here.
	        		 holder.ivBrokenPic.setImageBitmap(((PhotoBroken) imageList.get(position)).getBitmap());
	        	 }
	         }
	         return convertView;
	     }
	    
	     /**
	      * Caches the cell's ImageView on the recycled view through setTag.
	      */
	     private class ViewHolder { 
			ImageView ivBrokenPic;
	     }
	     
	
	 }
	
	
	
}
