/*
 * Shows a single image full screen with one-finger drag and two-finger pinch zoom. A bitmap passed
 * as bytes under "picture" is drawn at once and fitted to the screen width, while ImageLoadTask is
 * started with "photoURL". Touch handling edits imageMatrix: baseMatrix keeps the fitted state to
 * snap back to, and savedMatrix keeps the state at gesture start. mode, startPoint, midPoint and
 * oldDistance track the gesture in progress. On release, an unzoomed image snaps back, and a
 * zoomed one is shifted so its edges meet the screen where a gap opened on only one side.
 */
package com.alvobex.Activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public class ImageViewerActivity extends TBBaseActivity implements View.OnTouchListener {

	ImageView imageView;
	ProgressBar loadingBar;
	String photoPath = null;
	/**
	 * Stays null until fitToScreen runs; onTouch ignores every event while it is null.
	 */
	Matrix imageMatrix;

	// These matrices will be used to scale points of the image
	private Matrix baseMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode = NONE;

	// these PointF objects are used to record the point(s) the user is
	// touching
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; newDist / oldDistance is the zoom factor applied to
	 * savedMatrix.
	 */
	private float oldDistance = 1f;
	
	/**
	 * Set when a pinch starts, cleared when a pinch ends narrower than the screen. It decides
	 * whether a drag release snaps back to baseMatrix or is clamped.
	 */
	private boolean zoomed = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		setupToolbar(R.drawable.btn_back);
		getSupportActionBar().setTitle("");
		
		imageView    = (ImageView) findViewById(R.id.imageView);
		loadingBar   = (ProgressBar) findViewById(R.id.pb_loading);

		Bundle extras = getIntent().getExtras();
		String photoURL = extras.getString("photoURL");
		
		if (getIntent().hasExtra("photoPath"))
			photoPath = getIntent().getStringExtra("photoPath");
		
		ImageLoadTask downloader = new ImageLoadTask(this);
		// The thread pool executor runs this task alongside other AsyncTasks instead of queuing it
		// on the serial default.
		downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoURL);
		
		// Without this extra, imageMatrix stays null and touches are ignored.
		byte[] byteArray = extras.getByteArray("picture");
		if (byteArray != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

			imageView.setImageBitmap(bitmap);
			fitToScreen(bitmap);
			imageView.setImageMatrix(imageMatrix);
		}
		
		imageView.setOnTouchListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void registerActionReceiver() {
	}

	@Override
	protected final void handleResult(int requestCode, ApiResponse response) {

	}
	
	/**
	 * Scales the bitmap so its width fills the screen width, and centres it vertically by
	 * translating by half the height gap before scaling around the screen's vertical centre.
	 * Portrait example: a 1080x1920 display and a 540x600 bitmap give scale 2 and dh 660. Top y
	 * 660 maps to 960+2*(660-960)=360, and bottom 1260 maps to 1560, leaving 360 above and below.
	 * The landscape branch uses displayHeight as the horizontal extent and displayWidth as the
	 * vertical one.
	 */
	void fitToScreen(Bitmap bitmap) {
		imageMatrix = new Matrix();
		float scale;
		int dw, dh;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scale = (float)TBApplication.displayHeight / (float)bitmap.getWidth();
			dw = (TBApplication.displayWidth - bitmap.getHeight()) / 2;
			imageMatrix.postTranslate(0, dw);
			imageMatrix.postScale(scale, scale, 0, TBApplication.displayWidth / 2);
		}
		else {
			scale = (float)TBApplication.displayWidth / (float)bitmap.getWidth();
			dh = (TBApplication.displayHeight - bitmap.getHeight()) / 2;
			imageMatrix.postTranslate(0, dh);
			imageMatrix.postScale(scale, scale, 0, TBApplication.displayHeight / 2);
		}
		// Kept so a release or a shrunken pinch can return to this fitted state.
		baseMatrix.set(imageMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Handle touch events here...
		if (imageMatrix == null)
			return true;
		ImageView view = (ImageView) v;
        // MATRIX scale type is needed for the ImageView to apply the matrix set below.
        view.setScaleType(ImageView.ScaleType.MATRIX);

        // ACTION_MASK drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            savedMatrix.set(imageMatrix);
	            startPoint.set(event.getX(), event.getY());
	            mode = DRAG;
	            Log.d("Touch", "mode=DRAG");
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            oldDistance = spacing(event);
	            Log.d("Touch", "oldDist=" + oldDistance);
	            // Spacing of 5 px or less is ignored, because the later ratio newDist /
	            // oldDistance would swing wildly near zero.
	            if (oldDistance > 5f) {
	                savedMatrix.set(imageMatrix);
	                midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	                mode = ZOOM;
	                Log.d("Touch", "mode=ZOOM");
	                zoomed = true;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        	// ACTION_UP is the last finger lifting; only a drag acts on it.
	        	float [] matrixValues = new float[9];
		        imageMatrix.getValues(matrixValues);
		        if (mode == DRAG) {
		        	if (!zoomed)
		        		imageMatrix.set(baseMatrix);
		        	else {
		        		int screenWidth, screenHeight;
			        	
			        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			        		screenWidth = TBApplication.displayHeight;
			        		screenHeight = TBApplication.displayWidth;
			        	}
			        	else {
			        		screenWidth = TBApplication.displayWidth;
			        		screenHeight = TBApplication.displayHeight;
			        	}
			        	
			        	float maxX, maxY, leftBlank, rightBlank, topBlank, bottomBlank, dx, dy;
			        	
			        	// Index 2 is the x translation, 5 the y translation and 0 the x scale.
			        	// Using index 0 for height relies on the uniform scale that
			        	// postScale(scale, scale) keeps.
			        	leftBlank = matrixValues[2];
			        	topBlank = matrixValues[5];
			        	Rect bounds = imageView.getDrawable().getBounds();
			        	rightBlank = screenWidth - (bounds.width() * matrixValues[0] + leftBlank);
			        	bottomBlank = screenHeight - (bounds.height() * matrixValues[0] + topBlank);
			        	// Example: screen width 1080 and image shown 2000 wide with leftBlank 100
			        	// give rightBlank -1020. The signs differ, so dx = -100 and the left edge
			        	// meets the screen. Gaps on both sides, or overflow on both sides, leave
			        	// that axis unshifted.
			        	maxX = leftBlank > rightBlank ? leftBlank : rightBlank;
			        	maxY = topBlank > bottomBlank ? topBlank : bottomBlank;
			        	
			        	//	move to bounds
			        	if ((leftBlank > 0 && rightBlank > 0) || (leftBlank < 0 && rightBlank < 0))
			        		dx = 0;
			        	else
			        		dx = leftBlank > 0 ? (-maxX) : maxX;
			        	
			        	if ((topBlank > 0  && bottomBlank > 0) || (topBlank < 0 && bottomBlank < 0))
			        		dy = 0;
			        	else
			        		dy = topBlank > 0 ? (-maxY) : maxY;
			        	imageMatrix.postTranslate(dx, dy);
		        	}
		        } 
		        break;
	        // Ends the pinch by setting mode to NONE, so a finger still down neither drags nor
	        // triggers the ACTION_UP clamp.
	        case MotionEvent.ACTION_POINTER_UP:
	            mode = NONE;
	            ImageView imageView = (ImageView) v;
	            float[] values = new float[9];
		        imageView.getImageMatrix().getValues(values);
		        // Displayed width is the x scale times the drawable's intrinsic width; narrower
		        // than the screen resets to the fitted matrix.
		        int actualImageWidth = (int) (values[Matrix.MSCALE_X] * imageView.getDrawable().getIntrinsicWidth());
		        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && TBApplication.displayHeight > actualImageWidth) {
		        	imageMatrix.set(baseMatrix);
		        	zoomed = false;
		        } 
		        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && TBApplication.displayWidth > actualImageWidth) {
		        	imageMatrix.set(baseMatrix);
		        	zoomed = false;
		        }
	            Log.d("Touch", "mode=NONE");
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (mode == DRAG) {
	                // Restarting from savedMatrix makes the translation the total offset since
	                // touch-down, not a sum over move events.
	                imageMatrix.set(savedMatrix);
	                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
	            }
	            else if (mode == ZOOM) {
	                float newDist = spacing(event);
	                Log.d("Touch", "newDist=" + newDist);
	                if (newDist > 5f) {
	                    imageMatrix.set(savedMatrix);
	                    // Scaling is relative to the spacing and midpoint fixed when the pinch
	                    // began, applied to the matrix saved then.
	                    float scale = newDist / oldDistance;
	                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
	                }
	            }
	            break;
        }
        view.setImageMatrix(imageMatrix);
        return true; // indicate event was handled

	}

	/**
	 * Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
	 */
	private static float spacing(MotionEvent event) {
		
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}
}
