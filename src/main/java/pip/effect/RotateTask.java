/*
 * Applies a list of rotate and flip codes to a pixel buffer and hands the result to the listener.
 * 0 and 1 turn counter-clockwise and clockwise, 2 swaps rows and 3 swaps columns; a list holding
 * only 10 turns by 180 degrees. The codes are first combined on a 2x2 grid that follows two
 * corners. The final corner positions pick one pixel traversal, so pixels are copied only once.
 */
package pip.effect;

import android.media.ExifInterface;

import app.talletor.BitmapTask;
import app.talletor.TaskListener;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.cookies.RotateCookie;

import java.util.Vector;

public class RotateTask extends BitmapTask {
	private Photo photo;
	private Vector<Integer> rotations;
	private boolean preserveSize;
	
	/**
	 * Width and height come from photo, so photo must be non-null. With auto-rotate set, the
	 * photo's stored size is left unchanged.
	 */
	public RotateTask(int[] pixels, Photo photo, TaskListener listener,
	                  RotateCookie cookies) {
		super(pixels, listener, photo.getWidth(), photo.getHeight());
		this.photo = photo;
		this.rotations = cookies.getOperations();
		this.preserveSize = cookies.isAutoRotate();
	}
	
	private void applyRotations() { 
		if (rotations.size() == 1 && rotations.elementAt(0) == 10) {
			rotate180();
		} else {
			// Tracks where the original top-left (1) and top-right (2) corners end up
			int[][] r = new int[2][2];  
			
		    r[0][0] = 1;
		    r[0][1] = 2;
		    
		    int oldOrientation = 1;       // normal orientation
		    if (photo != null) {
		    	oldOrientation = photo.getOrientation();
		    }
		    
		    // One clockwise turn moves 1 from top-left to top-right and 2 to bottom-right. That
		    // matches the case that sends source pixel (0, 0) to row 0, column height - 1.
		    for (int i = 0; i < rotations.size(); i++) {
		    	int di = rotations.elementAt(i);

		    	// Flips swap their direction for photos stored rotated by 90 or 270 degrees
				if (oldOrientation == ExifInterface.ORIENTATION_ROTATE_90
						|| oldOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			    	if (di == 2) {
			    		di = 3;
			    	} else if (di == 3) {
			    		di = 2;
			    	}
				}
		    	
		    	if (di == 0) {
		    		// rotate counter-clockwise
		    		int tmp = r[1][0];
		    		r[1][0] = r[0][0];
		    		r[0][0] = r[0][1];
		    		r[0][1] = r[1][1];
		    		r[1][1] = tmp;
		    	}
		    	else if (di == 1) {
		    		// rotate clockwise
		    		int tmp = r[0][1];
		    		r[0][1] = r[0][0];
		    		r[0][0] = r[1][0];
		    		r[1][0] = r[1][1];
		    		r[1][1] = tmp;
		    	}
		    	else if (di == 2) {
		    		// swap rows
		    		int tmp = r[0][0];
		    		r[0][0] = r[1][0];
		    		r[1][0] = tmp;
		    		int tmp2 = r[0][1];
		    		r[0][1] = r[1][1];
		    		r[1][1] = tmp2;
		    	}
		    	else if (di == 3) {
		    		// swap columns
		    		int tmp = r[0][0];
		    		r[0][0] = r[0][1];
		    		r[0][1] = tmp;
		    		int tmp2 = r[1][0];
		    		r[1][0] = r[1][1];
		    		r[1][1] = tmp2;
		    	}
		    }
	
		    if (photo != null) {
		    	width = photo.getWidth();
		    	height = photo.getHeight();
		    }
		    
		    // Corners in their starting places mean the net effect is identity, so the input
		    // buffer is returned untouched.
		    if (r[0][0] == 1 && r[0][1] == 2) {
		    	listener.onDone(pixels, width, height);
		    } else {
				int i = 0, j = 0, s = 1, iStep = 0, iStart = 0, jStep = 0, jStart = 0;
	
			    // Each case sets s, which is 1 when width and height swap, the destination row
			    // iStart and column jStart of the first source pixel, and their step directions.
			    // The final case is a plain horizontal mirror.
			    if      (r[0][0] == 1 && r[1][0] == 2) { s = 1; iStep = 1;  iStart = 0;          jStep = 1;  jStart = 0; }
				else if (r[1][0] == 1 && r[0][0] == 2) { s = 1; iStep = -1; iStart = width - 1;  jStep = 1;  jStart = 0; }
				else if (r[1][0] == 1 && r[1][1] == 2) { s = 0; iStep = -1; iStart = height - 1; jStep = 1;  jStart = 0; }
				else if (r[1][1] == 1 && r[1][0] == 2) { s = 0; iStep = -1; iStart = height - 1; jStep = -1; jStart = width - 1; }
				else if (r[1][1] == 1 && r[0][1] == 2) { s = 1; iStep = -1; iStart = width - 1;  jStep = -1; jStart = height - 1; }
				else if (r[0][1] == 1 && r[1][1] == 2) { s = 1; iStep = 1;  iStart = 0;          jStep = -1; jStart = height - 1; }
				else                                   { s = 0; iStep = 1;  iStart = 0;          jStep = -1; jStart = width - 1; }
			    
			    // Prepare result bitmap
			    int newWidth = width;
			    int newHeight = height;
			    
			    // Swap width & height in case of result image is rotated
			    if (s == 1) {
			    	newWidth = height;
			    	newHeight = width;
			    }
			    
			    int[] result = new int[width * height];
	
			    // Each source row fills one destination column. iStart walks the rows and wraps at
			    // width, which is the new height, while jStart moves one column per source row.
			    if (s == 1) {		// Swap width & height
		    		for (i = 0; i < height; i++) {
			    		int indexI = i * width;
			    		for (j = 0; j < width; j++) {
			    			result[iStart * newWidth + jStart] = pixels[j + indexI];
			    			iStart += iStep;
			        	
			    			if (iStart < 0) {
			    				iStart = width - 1;
			    				jStart += jStep;
			    			} else if (iStart == width) {
			    				iStart = 0;
			    				jStart += jStep;
			    			}
			    		}
			    	}
			    } else {  			// Keep width, height
			    	// Each source row fills one destination row. jStart wraps at width, while
			    	// iStart moves one row per source row.
			    	for (i = 0; i < height; i++) {
			    		int indexI = i * width;
			    		for (j = 0; j < width; j++) {
			    			result[iStart * newWidth + jStart] = pixels[j + indexI];
			    			jStart += jStep;
			        	
			    			if (jStart < 0) {
			    				iStart += iStep;
			    				jStart = width - 1;
			    			} else if (jStart == width) {
			    				iStart += iStep;
			    				jStart = 0;
			    			}
			    		}
		    		}
			    }
	
			    if (photo != null && !preserveSize) {
			    	photo.setWidth(newWidth);
			    	photo.setHeight(newHeight); 
			    }
		    
			    listener.onDone(result, newWidth, newHeight);
		    }
		}
	}
	
	/**
	 * Reverses pixel order within each row and the order of rows. In a 3x2 image, destination (0,
	 * 0) takes source row 1, column 2.
	 */
	private void rotate180() {
		int[] result = new int[width * height];
		
		for (int j = 0; j < height; j++) {
			int destOffset = j * width;
			int sourceOffset = (height - j - 1) * width;
			for (int i = 0; i < width; i++) {
				result[destOffset + i] = pixels[sourceOffset + width - i - 1];
			}
		}
		
		listener.onDone(result, width, height);
	}

	/**
	 * Any failure, including out-of-memory, is reported through onError instead of being thrown.
	 */
	@Override
	public void run() {
		try {
			System.currentTimeMillis();
			applyRotations();
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
