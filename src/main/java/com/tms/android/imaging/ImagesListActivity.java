/*
 * Lists the images attached to a parent record and opens a chosen one as a PDF. The record's type
 * and id come from the launching intent. loadImages fetches and parses the list on a worker
 * thread, and showImage downloads the tapped image on another. Results reach the screen through
 * uiHandler, which is bound to the main thread because the activity is built there. The progress
 * bar is shared: both loaders show it and DismissProgressBarRunnable hides it. The options menu
 * opens CreateImageActivity for the same parent record.
 */
package com.tms.android.imaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Image;
import com.tms.android.parsers.ImageParser;

import java.io.File;
import java.util.List;

/**
 * Activity to display the images of a parent record
 */
public class ImagesListActivity extends LmeActivity 
{
	/**
	 * Shared by loadImages and showImage; it is shown when each starts and hidden by
	 * DismissProgressBarRunnable posted from their worker threads.
	 */
	ProgressBar pb;
	ListView listViewImages;
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	ImageAdapter adapter;
	/**
	 * Created with the activity, so every Runnable posted to it runs on the main thread, even when
	 * posted from a worker thread.
	 */
	Handler uiHandler = new Handler();
	Intent i;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);
        
        // get intent parameters
        i = getIntent();
    	// These two extras identify the parent record and become the path segments of the image
    	// list request.
    	String type = i.getStringExtra("type"),
    		   id  = i.getStringExtra("id");
    	                
        // show progress as images are loading
        pb = (ProgressBar)findViewById(R.id.progressBar);
	    pb.setVisibility(View.GONE);
	    
	    // get list view of images
	    listViewImages = (ListView)findViewById(R.id.imagesList);
	    
	    // handle selecting an item from the list
	    listViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				showImage(pos);
			}
	    });
	    
	    // put the images in the list
	    loadImages(type, id);
    }
    
    /**
     * The new-image group is hidden unless the service is at least 6.2. For example, 5.9 and 6.1
     * hide it, while 6.2 and 7.0 keep it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.images_list, menu);
        
        // we should only display the new menu item if the service
    	// version is high enough
        if (ContextWrapper.SERVICE_VERSION  < 6 ||
            (ContextWrapper.SERVICE_VERSION == 6 && ContextWrapper.SERVICE_REVISION < 2))
        	menu.setGroupVisible(R.id.menuGroup_images_6, false); 

        return true;
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {    
        // The type and id are passed on unchanged, so the new image is created under the same
        // parent record whose images are listed here.
        Intent i = getIntent();
        
        switch (item.getItemId())
        {
        	case R.id.menu_new_image:
        		Intent newImageIntent = new Intent();
        		newImageIntent.setClass(getApplicationContext(), CreateImageActivity.class);
        		newImageIntent.putExtra("type", i.getStringExtra("type"));
        		newImageIntent.putExtra("id", i.getStringExtra("id"));
			    startActivity(newImageIntent);
        	    break;
        }

       return true;
    }
    
    /**
     * Gets images from a server
     * 
     * @param type
     * @param id
     */
    private void loadImages(final String type, final String id)
    {
    	// start progress bar
		pb.setVisibility(View.VISIBLE);
		
		Thread t = new Thread()
		{
			public void run()
			{
				// Gives this worker thread a Looper of its own. UI work still goes through
				// uiHandler, which posts to the main thread.
				Looper.prepare();
				
				List<Image> images = null;
				
				try 
		    	{
					// form URL
					StringBuilder sb = new StringBuilder();
					// Builds a relative path such as "/images/order/42" for type "order" and id
					// "42".
					sb.append("/images/");
					sb.append(type);
					sb.append("/");
					sb.append(id);
					
					HttpRequest req = TmsHttpRequest.get(getApplicationContext(), sb.toString(), null);
					
					// Only a non-empty body with a status below 400 is parsed. An error status, an
					// empty body or an exception leaves images null, which leads to the empty-list
					// branch below.
					if (!req.isBodyEmpty() && req.code() < 400)
					{
						// get the images from the files found
						ImageParser parser = new ImageParser();
						images = parser.parseDataSet(req.body());
			    	}
				}
				catch(Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to get list of images.");
				}
				
				// The bar is hidden whether or not the request succeeded.
				uiHandler.post(new DismissProgressBarRunnable());
	        	
	        	// A null list and an empty list both end in message 0 to emptyListHandler.
	        	if (images != null && images.size() > 0)
	        	{	
	        		// The adapter is built on the worker thread, but it is attached to the
	        		// ListView only in the posted Runnable, so the view is touched on the main
	        		// thread only.
	        		adapter =  new ImageAdapter(ImagesListActivity.this, images);
	        		uiHandler.postDelayed(new Runnable() 
	        		{  
	        		    public void run()
	        		    {
	        		    	listViewImages.setAdapter(adapter);
	        		    }
	        		}, 250L);	
	        	}
	        	else
	        		emptyListHandler.sendEmptyMessage(0); // no files
			}
		};
		t.start();
    }
    
    /**
     * Get a pdf of the selected image
     * 
     * @param pos
     */
    public void showImage(final int pos)
    {
    	// we're showing an image from the list 
    	final Image selectedImage = (Image)listViewImages.getItemAtPosition(pos);
    	// Unlike loadImages, this builds a full URL itself, from the "server" preference. If that
    	// preference is not set, the base is the literal "unknown".
    	final String baseUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("server", "unknown"); 
        
        // start the progress bar (download takes time)
    	pb.setVisibility(View.VISIBLE);
        
        Thread t = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				
				try
				{
					StringBuilder sb = new StringBuilder();
					sb.append("/images/");
					sb.append(selectedImage.getId());
					
					String url = baseUrl + sb.toString();
					Log.i(Util.getTag(getApplicationContext()), "URL: " + url);
					// The file is opened only if it exists. Otherwise no viewer starts and only
					// the progress bar is hidden.
					File file = FileDownloader.getFile(url, "pdf");
					
					if (file.exists())
					{
						Uri path = Uri.fromFile(file);
						
						// image found, so pass as an intent to an activity 
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						// CLEAR_TOP is set on the viewer intent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						try 
						{	
							// hide the progress bar, display the pdf
							uiHandler.post(new DismissProgressBarRunnable());
							startActivity(intent);
						}
						catch (ActivityNotFoundException e) 
						{
							// The toast is posted to the main thread because this catch block runs
							// on the worker thread.
							uiHandler.postDelayed(new Runnable() { 
								public void run() 
								{
									Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
								}
							}, 500);
							
							Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
						}
					}
				}
				catch(Exception ex)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to get image. " + ex.getMessage());
				}
				
				// Runs after both success and failure, including exceptions caught above. Hiding
				// an already hidden bar has no further effect.
				uiHandler.post(new DismissProgressBarRunnable());
			}
		};
		t.start();		
    }
 
    /**
     * List adapter to present the images from the service
     */
    static class ImageAdapter extends BaseAdapter 
    {
        final Context context;
        List<Image> images;

        public ImageAdapter(final Context context,
                               List<Image> images) 
        {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() 
        {
            return images.size();
        }

        @Override
        public Object getItem(final int position) 
        {
            return images.get(position);
        }

        @Override
        public long getItemId(final int position) 
        {
            // The row position doubles as the id, since Image ids are strings.
            return position;
        }

        @Override
        public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) 
        {
        	Image image = images.get(position);
            ViewHolder holder;

            // New rows are inflated once and keep their ViewHolder in the view tag. Recycled rows
            // reuse that holder and skip findViewById.
            if (convertView == null) 
            {
                final LayoutInflater inflater =
                    (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                    R.layout.generic_listrow, parent,
                    false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The row text is whatever Image.toString returns.
            holder.tvText.setText(image.toString());

            return convertView;
        }

        public static class ViewHolder 
        {
            public final TextView tvText;

            public ViewHolder(final View view) 
            {
                tvText = (TextView) view.findViewById(R.id.listText);
            }
        }
    }
    
	private class DismissProgressBarRunnable implements Runnable
	{
		public void run()
		{
			pb.setVisibility(View.GONE);
		}
	}
}
