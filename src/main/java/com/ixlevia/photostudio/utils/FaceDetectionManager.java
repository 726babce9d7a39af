/*
 * Runs face detection on bitmaps and reports a normalized face center together with the detected
 * faces. detectFacesAsync copies the bitmap, keeps the copy in the pending list and queues a job
 * on a single worker thread. The job calls detectFaceCenter, then notifies each still-live
 * listener from a snapshot taken under the instance lock, which addListener and removeListener
 * also hold. The face detector is created on first use and reused afterwards, and each copy is
 * recycled once its job ends.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.core.Lib;

public class FaceDetectionManager {
    /**
     * Built lazily on the first detectFaceCenter call, with tracking off and all landmarks on,
     * then reused for every later frame.
     */
    @SuppressWarnings("rawtypes")
    private FaceDetector detector;

    private static FaceDetectionManager instance;
    /**
     * One core thread, one maximum thread and an unbounded queue, so detection jobs run one at a
     * time in the order they were submitted.
     */
    private ThreadPoolExecutor executor;

    /**
     * Weak references, so a listener that is no longer strongly held elsewhere drops out. Cleared
     * entries are pruned in addListener and removeListener and skipped during notification.
     */
    private List<WeakReference<OnFaceDetectedListener>> listeners = new ArrayList<WeakReference<OnFaceDetectedListener>>();
    /**
     * Holds each bitmap copy from the moment it is queued until its job finishes, when it is
     * removed and recycled.
     */
    private List<Bitmap> pendingBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

    private FaceDetectionManager() {
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static FaceDetectionManager getInstance() {
        if (instance == null) {
            instance = new FaceDetectionManager();
        }
        return instance;
    }

    public interface OnFaceDetectedListener {
        void onFaceDetected(float x, float y, SparseArray<Face> faces);
    }


    /**
     * Matches listeners by identity, so adding the same object twice keeps one entry. With
     * addToFirst set, the new listener goes to the front and is notified before the others.
     */
    public synchronized void addListener(OnFaceDetectedListener listener, boolean addToFirst) {
        Iterator<WeakReference<OnFaceDetectedListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnFaceDetectedListener> listenerRef = iterator.next();
            if (listenerRef == null || listenerRef.get() == null) {
                iterator.remove();
                continue;
            }

            if (listenerRef.get() == listener) {
                return;
            }
        }
        if (addToFirst) {
            listeners.add(0, new WeakReference<OnFaceDetectedListener>(listener));
        } else {
            listeners.add(new WeakReference<OnFaceDetectedListener>(listener));
        }
    }

    /**
     * Returns the face center as fractions of the bitmap width and height. It returns (-1, -1)
     * when the bitmap is null or recycled, when no face is found, or when detection throws.
     * Detected faces are appended to the caller's array under keys 0 to n-1.
     */
    public PointF detectFaceCenter(Bitmap bitmap, SparseArray<Face> faces) {
        PointF faceCenter = new PointF(-1,-1);
        try {
            // The detector is built before the bitmap check, so even a call with a null bitmap
            // creates it.
            if (detector == null) {
                detector = new FaceDetector.Builder(Lib.getAppContext()).setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
            }
            
            if (bitmap == null || bitmap.isRecycled()) {
                return faceCenter;
            }

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Face> detectedFaces = detector.detect(frame);
            for (int i = 0; i < detectedFaces.size(); i++) {
                faces.append(i, detectedFaces.valueAt(i));
            }

            if (faces.size() == 0) {
                faceCenter = new PointF(-1,-1);
            } else { if (faces.size() == 1) {
                    // Example: a face at (100, 50) sized 200 by 100 in a 1000 by 500 bitmap has
                    // its center at (200, 100), returned as (0.2, 0.2).
                    Face face = faces.valueAt(0);
                    float centerX = face.getPosition().x + face.getWidth() / 2f;
                    float centerY = face.getPosition().y + face.getHeight() / 2f;
                    faceCenter = new PointF(centerX/bitmap.getWidth(), centerY/bitmap.getHeight());
                } else {
                    // center of the box spanning all face centers
                    float minX = bitmap.getWidth(), maxX = 0, minY = bitmap.getHeight(), maxY = 0;
                    for(int i = 0; i < faces.size(); i++) {
                        Face face = faces.valueAt(i);
                        float faceCenterX = face.getPosition().x + face.getWidth() / 2f;
                        float faceCenterY = face.getPosition().y + face.getHeight() / 2f;
                        if (faceCenterX < minX) {
                            minX = faceCenterX;
                        }
                        if (faceCenterX > maxX) {
                            maxX = faceCenterX;
                        }

                        if (faceCenterY < minY) {
                            minY = faceCenterY;
                        }
                        if (faceCenterY > maxY) {
                            maxY = faceCenterY;
                        }
                    }
                    // Example: face centers (100, 100) and (300, 200) in a 400 by 400 bitmap give
                    // a box center of (200, 150), returned as (0.5, 0.375).
                    faceCenter = new PointF(((minX+maxX)/2f)/bitmap.getWidth(), ((minY+maxY)/2f)/bitmap.getHeight());
                }
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                System.out.println("::::Error detecting face: " + e);
            }
        }
        return faceCenter;
    }

    public void detectFacesAsync(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        try {
            // An immutable copy lets the caller reuse or recycle its own bitmap while the job is
            // still queued; the job recycles only this copy.
            Bitmap bitmapToDetect = bitmap.copy(bitmap.getConfig(), false);
            if (bitmapToDetect == null) {
                return;
            }

            pendingBitmaps.add(bitmapToDetect);
            // Runs on the executor thread, so listeners are called on that worker thread rather
            // than on the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SparseArray<Face> faces = new SparseArray<Face>();
                        PointF faceCenter = detectFaceCenter(bitmapToDetect, faces);

                        List<WeakReference<OnFaceDetectedListener>> snapshot;
                        // Copying under the same lock that guards addListener and removeListener
                        // lets a listener change registrations from inside its callback without
                        // disturbing this loop.
                        synchronized (FaceDetectionManager.this) {
                            snapshot = new ArrayList<WeakReference<OnFaceDetectedListener>>(listeners);
                        }
                        for (WeakReference<OnFaceDetectedListener> listenerRef : snapshot) {
                            OnFaceDetectedListener listener = listenerRef != null ? listenerRef.get() : null;
                            if (listener != null) {
                                // Every listener receives the same faces array instance.
                                listener.onFaceDetected(faceCenter.x, faceCenter.y, faces);
                            }
                        }
                    } catch (Exception e) {
                        if (DebugFlags.DEBUG) {
                            System.out.println("::::Error detecting face: " + e);
                        }
                    } finally {
                        // Runs even if detection or a listener throws, so a copy never stays in
                        // the pending list.
                        pendingBitmaps.remove(bitmapToDetect);
                        bitmapToDetect.recycle();
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            if (DebugFlags.DEBUG) {
                System.out.println("::::Error copy bitmap: " + e);
            }
            Logger.error(e);
        } catch (NullPointerException e) {
            if (DebugFlags.DEBUG) {
                System.out.println("::::Exception while copy bitmap: " + e);
            }
            Logger.error(e);
        }
    }

    public synchronized void removeListener(OnFaceDetectedListener listener) {
        Iterator<WeakReference<OnFaceDetectedListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnFaceDetectedListener> listenerRef = iterator.next();
            if (listenerRef == null || listenerRef.get() == null || listenerRef.get() == listener) {
                iterator.remove();
            }
        }
    }
}
