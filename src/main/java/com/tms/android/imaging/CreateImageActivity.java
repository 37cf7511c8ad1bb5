package com.tms.android.imaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.DocumentType;
import com.tms.android.lib.parsers.DocumentTypeParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import magick.ImageInfo;
import magick.MagickImage;

/**
 * The class manages creating a new image to be added to the server
 */
public class CreateImageActivity extends LmeActivity
{
	/**
	 * Request codes for image selection 
	 */
	public static final int CAPTURE_IMAGE = 0,
			                SELECT_IMAGE  = 1,
			                CROP          = 2;
			 
	/**
	 * image, imageUri and pd are written on background threads and read on the UI thread; imageUri
	 * holds the file that capture, crop and processing all act on in turn.
	 */
	GridView gridView;
	ThumbnailGridViewAdapter gridViewAdapter;
	ProgressBar pb;
	ProgressDialog pd;
	Button btnImage;
	Uri imageUri;
	Bitmap image;
	Dialog dialog;
	/**
	 * Created during construction on the UI thread, so anything posted here runs on the main
	 * thread.
	 */
	Handler uiHandler = new Handler();
	String parentRowId, parentRowType;
	Spinner typeSpinner;
	ArrayAdapter<DocumentType> typeAdapter;
	DocumentType imageType;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_create);
		
		// set up progress bar (Async task to fetch image types from server) 
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		// A camera or crop app may still be writing to the image file when the screen is made anew
		if (savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");
	    
	    // get parameters from calling activity (image's parent)
	    Intent i = getIntent();
	    parentRowId = i.getStringExtra("id");
	    parentRowType = i.getStringExtra("type");
	  
	    // set up spinner to select the type of image
	    typeSpinner = (Spinner)findViewById(R.id.image_type);
		typeAdapter = new ArrayAdapter<DocumentType>(this, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener());
     
		// set up button to add image from camera/gallery
		btnImage = (Button)findViewById(R.id.btnImage);
		btnImage.setOnClickListener(new View.OnClickListener() 
	    {
            public void onClick(View v) 
            {  
            	selectImage();
            }
         });
			    
		// set up grid view to display images
	    gridView = (GridView)findViewById(R.id.gridView);
	    gridViewAdapter = new ThumbnailGridViewAdapter(this);
	    gridView.setAdapter(gridViewAdapter);

	    // handle long clicks on a gridview item (to allow
		// the user to delete the images)
	    gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateImageActivity.this);
				builder.setMessage("Delete image?")
						.setPositiveButton("Yes", 
						                   new DialogInterface.OnClickListener() {
							                   public void onClick(DialogInterface dialog, int id) {
							                       // position is captured when the long click happens,
							                       // and the adapter item at that index is removed when
							                       // Yes is tapped.
							                       gridViewAdapter.removeItem(position);
							                   }
									   }) 
						.setNegativeButton("No", null).show();
				
				// Returning true consumes the long click, so no plain item click fires as well.
				return true;
			}
	    });
	
		// Either get the document types from the server
		// or display only the available type
		if (imageType == null)
			fillImageTypes();
		else
		{
			// Clear first so the spinner holds exactly one entry, the preset type.
			typeAdapter.clear();
			typeAdapter.add(imageType);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onDestroy()
	{
		// The progress dialog goes with the window, so a task that ends later finds it dismissed
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.report_send, menu);
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId()) 
        {
	    	// send the image
	        case R.id.menu_report_send:
	            sendImage();
	            break;   
	    }
        
        // Every menu item is reported as handled, including ones not in the switch.
        return true;
    }

	/**
	 * Get the available document types from the server
	 */
	private void fillImageTypes() 
	{
		new fillImageTypesTask().execute();	
	}

	/**
	 * Start intent for getting image captured from camera or selected from gallery
	 */
	private void selectImage()
	{
    	// allow the user to decide if they want to take a picture
    	// for the image or pick one from the gallery
    	dialog = new Dialog(this);
    	dialog.setContentView(R.layout.attachment_dialog);
    	dialog.setTitle("Select Image");
    	dialog.setCancelable(true);
    	
    	// button to get image from camera
        Button btnCaptureImage = (Button) dialog.findViewById(R.id.btnCaptureImage);
        // button to get image from gallery
        Button btnSelectImage = (Button) dialog.findViewById(R.id.btnSelectImage);
        // don't show the select file button for images
        Button btnSelectFile = (Button)dialog.findViewById(R.id.btnSelectFile);
        btnSelectFile.setVisibility(View.GONE);
        
        // we can't take a picture if there is no camera
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
        {
        	btnCaptureImage.setVisibility(View.GONE);	
        }
        else
        {
	        // handle if the user clicks on the capture button
        	btnCaptureImage.setOnClickListener(new View.OnClickListener() 
	 	   	{
	            public void onClick(View v) 
	            {  
	            	// make sure an app which can take images is available
	            	if (Util.isIntentAvailable(CreateImageActivity.this, MediaStore.ACTION_IMAGE_CAPTURE))
	            	{
	            		// call to the camera to get an image
	            		 Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            		 // The camera writes to this file through EXTRA_OUTPUT, so the uri is
	            		 // stored in a field for the CAPTURE_IMAGE and CROP results to reuse.
	            		 imageUri = getOutputMediaFileUri();
	            		 if (imageUri == null)
	            		 {
	            		 	Toast.makeText(CreateImageActivity.this, "Unable to create a file for the picture.", Toast.LENGTH_SHORT).show();
	            		 	return;
	            		 }
			             i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			             startActivityForResult(i,CAPTURE_IMAGE);
	            	}
	            }
	        });
        }
        
	    // handle if the user clicks on the select (from gallery) button
        btnSelectImage.setOnClickListener(new View.OnClickListener() 
 	   	{
            public void onClick(View v) 
            {  
            	Intent i = new Intent();
            	i.setType("image/*");
            	i.setAction(Intent.ACTION_GET_CONTENT);
            	startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_IMAGE);
            }
        });
        
        dialog.show();
	}
	
	/**
	 * Handle intent to process the image (or bail on the image)
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Any result other than RESULT_OK returns here, except for the crop, which is optional: a
	    // cancelled crop processes the image as it was.
	    super.onActivityResult(requestCode, resultCode, data); 
	    
	    // nothing to do if the user canceled
	    if (resultCode != Activity.RESULT_OK && requestCode != CROP)
	    {
	    	return;
	    }
	    else
	    {
	    	switch (requestCode)
	    	{
	    		case CAPTURE_IMAGE:
	    		    // Image was captured from camera (the dialog is gone if the screen was made anew)
	    			if (dialog != null)
	    				dialog.dismiss();
	    			
	    	    	// Tell the media scanner about the new file so that it is
	    	    	// immediately available to the user. 
	    	        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
	    	        
	    	        // now give the user a chance to crop the image (this step
	    	        // can be skipped)
	    	        performCrop(imageUri);
	    			
	    			break;
	    	
	    		case SELECT_IMAGE:
	    		    // Image was selected from the gallery
	    			if (dialog != null)
	    				dialog.dismiss();
	    			
	    			if (data != null)
	    			{
	    				try
	    				{
		    				String imagePath = getImagePath(data.getData());
			        		if (!imagePath.startsWith("file://"))
			        			imagePath = "file://" + imagePath;
			        		
			        		// Give the user a chance to crop the image (this step
			        		// can be skipped)
			        		imageUri = Uri.parse(imagePath);
			        		performCrop(imageUri);
	    				}
	    				catch(Exception ex)
	    				{
	    					Toast.makeText(this, "Could not get image from gallery. " + ex.getMessage(), Toast.LENGTH_SHORT).show();
	    				}
	    			}
	    			
    				break;
	    		
	    		// The crop wrote back to imageUri's own file, so processing reads that same path
	    		// whether the user cropped it or cancelled the crop.
	    		case CROP:
	    			// Image was possibly cropped
	    			// process the image in the background
    			 
    				new ProcessImageTask().execute(imageUri.getPath());
	    			break;
	    	}
	    }
	}

	/**
	 * Create small version (thumbnail) of image
	 */
	public void setThumbNail()
	{
		// Scaled to a fixed 350x450 whatever the source proportions are.
		Bitmap bmpThumb = Bitmap.createScaledBitmap(image, 350, 450, true);
 
    	// Bitmap is no long used and not needed in memory.
    	image.recycle();
    	image = null;
       	System.gc();
  
    	// add image to the gridView
		gridViewAdapter.addItem(new ThumbnailViewItem(bmpThumb, imageUri.getPath()));
	}
	
	/**
	 * Get the file path of an image from the gallery
	 * 
	 * @param uri content URI of the selected image
	 * @return file path of the image
	 */
	public String getImagePath(Uri uri)
	{
		// Column 0 of the first row is taken as the document id. If the cursor is empty this
		// throws, and the caller catches it and shows a toast.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String document_id;
		try
		{
			cursor.moveToFirst();
			document_id = cursor.getString(0);
		}
		finally
		{
			cursor.close();
		}
		// Keeps the text after the last colon, e.g. "image:1234" gives "1234". With no colon,
		// lastIndexOf is -1 and the whole string is kept.
		document_id = document_id.substring(document_id.lastIndexOf(":")+1);
		
		cursor= getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		   null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
		  
	    String path;
	    try
	    {
	    	// Use the cursor to find the picture.
	    	cursor.moveToFirst();
	    	// The DATA column of the media store row holds the filesystem path of the image.
	    	int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    	path = cursor.getString(column);
	    }
	    finally
	    {
	    	cursor.close();
	    }
       
       return path;
    }
	
	/**
	 * See if we can crop the picture a bit
	 * 
	 * @param picUri
	 */
	private void performCrop(Uri picUri)
	{
	    try {  
	    	Intent cropIntent = new Intent("com.android.camera.action.CROP");  
		      
	    	cropIntent.setDataAndType(picUri, "image/*");  
	    	// set crop properties  
	    	cropIntent.putExtra("scale", "true");   
	    	cropIntent.putExtra("aspectY", 1728);
	    	cropIntent.putExtra("scaleUpIfNeeded", true);  
		    // write the result to the same file instead of returning data  
	    	cropIntent.putExtra("return-data", false);  
	    	// Output goes to the input uri, so the crop overwrites the original file rather than
	    	// returning bitmap data.
	    	cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

	        // Processing starts from the CROP result, so an image reaches the grid after a crop
	        // activity returns.
	        startActivityForResult(cropIntent, CROP);  
	    }  
	    catch (ActivityNotFoundException anfe) {  
	        // no crop activity available, process the image as it is
	        new ProcessImageTask().execute(picUri.getPath());
	    }  
	}
	
	/**
	 * Convert an image to monochrome and resize it 
	 */
	class ProcessImageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog, dismissed in onPostExecute on every path.
			pd = ProgressDialog.show(CreateImageActivity.this, "", "Processing image...", true);
		}
		
	    @Override
	    protected Void doInBackground(String... params) 
	    {
	    	try
	    	{
	    		// load the image at the given path as monochrome
	            String path = params[0];
	            ImageInfo imageInfo = new ImageInfo(path);
	            // The image is read as monochrome before equalizing and thresholding.
	            imageInfo.setMonochrome(1);
	            MagickImage mImage = new MagickImage(imageInfo);
	            
				// fix the image a bit
				mImage.equalizeImage();
				// Equalizing runs first, so the threshold is applied to the stretched histogram.
				mImage.thresholdImage(5500);				
				
	            // If the width > height rotate the image 
	            if (mImage.getWidth() > mImage.getHeight())
	            	mImage = mImage.rotateImage(90.0);
				
				// Scale and save
				mImage.scaleImage(1728, (mImage.getHeight() * 1728) / mImage.getWidth()).writeImage(imageInfo);
				
				// The file is re-read after the overwrite, so the thumbnail shows the processed
				// result.
				FileInputStream fis = new FileInputStream(path);
				
				// load the processed image for the thumbnail
				image = BitmapFactory.decodeStream(fis);	
				fis.close();
	    	}
	    	catch(Exception ex)
	    	{
	    		StringWriter sw = new StringWriter();
	    		PrintWriter pw = new PrintWriter(sw);
	    		ex.printStackTrace(pw);
	    		Log.e(Util.getTag(getApplicationContext()), "Unable to convert image" + sw.toString());
	    	} 	
	    	
	        return null;
	    }
 
	    @Override
	    protected void onPostExecute(Void result) {
	        pd.dismiss();
	        
	        if (image != null)
	        	setThumbNail();
	        else
	        	Toast.makeText(CreateImageActivity.this, "Could not load image directly from camera. You may need to manually select the image from the gallery.", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Combines the images in the grid view into a multi-image TIFF
	 * and returns it as a byte array
	 * 
	 * @return the encoded image, or null on failure
	 */
	private byte[] encodeImage()
	{
		byte[] encodedImage = null;
		
		try
		{
			// The temporary TIFF goes under the app's directory on external storage.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/files";
			new File(path).mkdirs();
			String fileName = path + "/tmp.tiff";

			// create image array
			ArrayList<String> paths = new ArrayList<String>();
			
			// Grid order becomes page order in the combined TIFF. sendImage guarantees count is at
			// least 1.
			int count = gridViewAdapter.getCount();
			MagickImage[] images = new MagickImage[count];
			
			for(int i = 0; i < count; i++)
			{	
				paths.add(((ThumbnailViewItem)gridViewAdapter.getItem(i)).path);
				Log.d(Util.getTag(getApplicationContext()), "Path: " + paths.get(i));
	            ImageInfo imageInfo = new ImageInfo(paths.get(i));
				// Pages are loaded from the processed files, not from the thumbnails.
				images[i] = new MagickImage(imageInfo);
			
			}
		
			// combine the images
			MagickImage combinedImage = new MagickImage(images);
						
			// write multi-image to temp multi-tiff image file
            ImageInfo newInfo = new ImageInfo(fileName);
			newInfo.setFileName(fileName);
			combinedImage.setMagick("TIFF");
			// Depth 1 stores bilevel pages, matching the monochrome processing.
			combinedImage.setDepth(1);
			combinedImage.setCompression(7);
			combinedImage.setUnits(1);
			combinedImage.setXResolution(200.0);
			combinedImage.setYResolution(200.0);
			combinedImage.writeImage(newInfo);
			
			// The blob holds every page of the combined image. On any exception null is returned
			// instead.
			encodedImage = combinedImage.imagesToBlob(newInfo);
			
		}
		catch(Exception ex)
		{
			Log.e(Util.getTag(getApplicationContext()), ex.getMessage(), ex);
		}
			
		return encodedImage;
	}
	 
	/**
	 * For performing an async task to get document types
	 */
	class fillImageTypesTask extends AsyncTask<Void,Void,List<DocumentType>>
	{
		/**
		 * Tracked apart from the result, so an empty body or an error shows the toast while the
		 * spinner keeps its current entries.
		 */
		Boolean succeeded = true;
				
		@Override
		protected void onPreExecute() 
		{
			pb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<DocumentType> doInBackground(Void... params) 
		{
			List<DocumentType> types = null;
			
			try
			{
				// form URL
				StringBuilder sb = new StringBuilder();
				// Builds /images/<parentRowType>/<parentRowId>/documentTypes. A missing extra is
				// appended as the text "null".
				sb.append("/images/");
				sb.append(parentRowType);
				sb.append("/");
				sb.append(parentRowId);
				sb.append("/documentTypes");
				
				HttpRequest req = TmsHttpRequest.get(getApplicationContext(), sb.toString(), null);
				
				if (!req.isBodyEmpty())
				{	
					DocumentTypeParser parser = new DocumentTypeParser();
					types = parser.parseDataSet(req.body());
				}
				else
					succeeded = false;
			}
			catch (Exception ex)
			{
				Log.d(Util.getTag(getApplicationContext()), "Unable to get document types.");
				Log.d(Util.getTag(getApplicationContext()), String.valueOf(ex.getMessage()));
				succeeded = false;
			}
			
			return types;
		}
		
		@Override
		protected void onPostExecute(List<DocumentType> types) 
		{
			pb.setVisibility(View.GONE);
			
			// now fill the list with the returned document types
			if (types != null)
			{
				// The blank entry sits at position 0, which the spinner selects first, so the user
				// has to pick a real type.
				typeAdapter.clear();
				// add an empty document type at the top of the list
		        typeAdapter.add(new DocumentType());
		        
		        for (DocumentType t : types)
					typeAdapter.add(t);	
			}
			
			if (!succeeded)
			{
				Toast.makeText(getApplicationContext(), "Unable to get document types. This may be a permissions issue.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * This listener handles selecting an image type
	 *
	 */
	private class TypeSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			// Also runs for the spinner's automatic first selection, so imageType tracks whatever
			// is displayed.
			imageType = (DocumentType)parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			// We don't currently take any action when the selection is lost
		}
	}
		 /** Create a Uri for saving an image **/
   	    private static  Uri getOutputMediaFileUri(){
   	          File file = getOutputMediaFile();
   	          return file == null ? null : Uri.fromFile(file);
   	    }
   		
   	    /** Create a File for saving an image */
   	    private static File getOutputMediaFile(){
   	        // The folder is named by Util.getTag() under the public Pictures directory. null is
   	        // returned if it can't be created.
   	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
   	                  Environment.DIRECTORY_PICTURES), Util.getTag());
   		 
   	        // Create the storage directory if it does not exist
   	        if (! mediaStorageDir.exists()){
   	            if (! mediaStorageDir.mkdirs()){
   	                Log.d(Util.getTag(), "failed to create directory");
   	                return null;
   	            }
   	        }
   		 
   	        // Create a media file name
   	         String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
   	         File mediaFile;
   	         mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
   		 
   	        return mediaFile;
   	    }

	/**
	 * The method to send the image that was created
	 */
	private void sendImage()
	{
		// no point moving on if we don't have an image type ID
		if (imageType == null || Util.isEmptyString(imageType.getId()))
		{
			Toast.makeText(this, "Document type is required to create this record.", Toast.LENGTH_SHORT).show();
		}
		// or if we don't have an image
		else if (gridViewAdapter.getCount() < 1)
		{
			Toast.makeText(this, "An image is required to create this record.", Toast.LENGTH_SHORT).show();
		}
		else
		{	
			// Show the progress dialog because it takes sometimes
			// time to encode
			pd = ProgressDialog.show(CreateImageActivity.this,
									 "",
									 "Encoding and sending image...");
			
			// Encoding and the upload run off the UI thread. Views are touched only through
			// uiHandler posts.
			Thread t = new Thread()
			{
				public void run()
				{
					// now build and send the image
					HttpRequest req;
					
					try
					{	
						// encode the image
						byte[] encodedImage = encodeImage();
						
						// build the URL for the POST
						StringBuilder sb = new StringBuilder();
						sb.append("/images/");
						sb.append(parentRowType);
						sb.append("/");
						sb.append(parentRowId);
						sb.append("/");
						sb.append(imageType.getId());
					
						req = TmsHttpRequest.postNewImage(getApplicationContext(), sb.toString(), encodedImage);
						
						// if we've reached this point then we know the message was sent. 
						// now just disable the progress bar
						uiHandler.post(new DismissProgressBarRunnable());
						
						// see if the send was successful
						StringBuilder results = new StringBuilder();
						
						// get the result and notify the user
						if (HttpURLConnection.HTTP_CREATED == req.code())
						{
							// 201 (created) means a new image was added
							results.append("Image added successfully with confirmation number:\n\n");
							results.append(req.body());
							
							uiHandler.post(new Runnable() 
							{ 
								@Override
								public void run() 
								{
									// give the user positive feedback. return
									// to the caller with results code OK
									AlertDialog.Builder builder = new AlertDialog.Builder(CreateImageActivity.this);
									builder.setTitle("Results")
										   .setMessage(results.toString())
										   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
									       {
											   public void onClick(DialogInterface dialog, int which) 
											   {
												   // The caller gets RESULT_OK only after the user
												   // acknowledges the confirmation.
												   setResult(RESULT_OK);
												   finish();
											   }
										   })
										   .show();
								} 
							}); 
						}
						else
							showFailure("The image could not be added. " + req.body());
					}
					catch (Exception ex)
					{
						Log.e(Util.getTag(getApplicationContext()), "Unable to create new image. " + ex.getMessage());
						showFailure("Unable to create new image. " + ex.getMessage());
					}
					finally
					{
						// Runs on success, on a non-201 code and after an exception, so the dialog
						// is always dismissed.
						uiHandler.post(new Runnable() 
						{ 
							@Override
							public void run() 
							{
								pd.dismiss();
							} 
						}); 		
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * Tells the user, on the main thread, that the image was not sent
	 */
	private void showFailure(final String message)
	{
		uiHandler.post(new Runnable() 
		{ 
			@Override
			public void run() 
			{
				Toast.makeText(CreateImageActivity.this, message, Toast.LENGTH_LONG).show();
			} 
		}); 
	}
	
	private class DismissProgressBarRunnable implements Runnable
	{
		public void run()
		{
			pb.setVisibility(View.GONE);
		}
	}
}
