/*
 * Lets the user crop, rotate and flip the photo held by PhotoHolder, then records what was done as
 * operations and opens the editor. The rotate and flip buttons change the CropImageView directly
 * and append a code to transformHistory: 1 for rotate, 2 for vertical flip, 3 for horizontal flip.
 * They also track the quarter-turn count and the last flip. Apply turns the history into a
 * RotateCookie operation and the crop points into a CropCookie operation, then replaces the
 * session bitmap with the cropped image and starts EditActivity. Back clears the stored selection
 * and the image.
 */
package com.ixlevia.valrivex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.cookies.RotateCookie;
import com.ixlevia.photostudio.utils.OperationsManager;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.data.CropCookie;
import com.ixlevia.valrivex.ui.components.SpinnerDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.core.Lib;

import editor.Config;

import java.util.Vector;

public class CropActivity extends AppCompatActivity {
    private Photo currentSession;
    private Context context;
    /**
     * Transform codes in click order. Example: rotate, then vertical flip, gives [1, 2].
     */
    private Vector<Integer> transformHistory;
    private OperationsManager operationsManager;
    private SpinnerDialog waitDialog;
    /**
     * Quarter turns in the range 0 to 3, passed to CropCookie on apply.
     */
    private int rotation;
    /**
     * Holds 0 until a flip, then 4 after a vertical flip or 5 after a horizontal one. Only the
     * most recent flip is kept here; the full sequence is in transformHistory.
     */
    private int flipState;
    @BindView(R.id.cropLayout)
    FrameLayout cropLayout;
    @BindView(R.id.cropImageView)
    CropImageView cropImage;
    @BindView(R.id.btnCropApply)
    ImageView btnCropApply;
    @BindView(R.id.btnCropFlipVert)
    ImageView btnCropFlipVert;
    @BindView(R.id.btnCropFlipHor)
    ImageView btnCropFlipHor;
    @BindView(R.id.btnCropRotate)
    ImageView btnCropRotate;

    @OnClick({R.id.btnCropApply, R.id.btnCropFlipVert, R.id.btnCropFlipHor, R.id.btnCropRotate})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnCropApply:
                // The rotate operation is added only after at least one rotate or flip, so a plain
                // crop records just the crop operation.
                if (transformHistory != null && transformHistory.size() > 0) {
                    RotateCookie rotateCookie = new RotateCookie(transformHistory);
                    operationsManager.addOperation(new Operation(8, rotateCookie), null);
                }

                float[] points = cropImage.getCropPoints();
                // Width and height are read from the session bitmap before it is replaced a few
                // lines below, so they describe the image as it was before cropping.
                CropCookie cropCookie = new CropCookie(points, rotation, flipState, currentSession.getBitmap().getWidth(), currentSession.getBitmap().getHeight(), currentSession.getOrientation());
                operationsManager.addOperation(new Operation(9, cropCookie), null);

                // If cropping fails, the error is only printed and the editor still opens.
                // clearImage runs in both cases.
                try {
                    final Bitmap bmCropped = cropImage.getCroppedImage();
                    currentSession.setBitmap(bmCropped, null);
                    bmCropped.recycle();
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    cropImage.clearImage();
                }

                // Finishing this screen means pressing back in the editor does not return to the
                // crop view.
                startActivity(new Intent(context, EditActivity.class));
                finish();
                break;
            case R.id.btnCropFlipVert:
                // Each flip or rotate is applied to the view immediately and also logged in
                // transformHistory.
                transformHistory.add(2);
                cropImage.flipImageVertically();
                flipState = 4;
                break;
            case R.id.btnCropFlipHor:
                transformHistory.add(3);
                cropImage.flipImageHorizontally();
                flipState = 5;
                break;
            case R.id.btnCropRotate:
                transformHistory.add(1);
                cropImage.rotateImage(90);
                // rotation counts quarter turns and wraps after four
                switch (rotation) {
                    case 0:
                        rotation = 1;
                        break;
                    case 1:
                        rotation = 2;
                        break;
                    case 2:
                        rotation = 3;
                        break;
                    case 3:
                        rotation = 0;
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the stored selection before leaving, so the crop view's image is dropped along
        // with it.
        Lib.getMessenger().putString("SELECTED_PATH", "");
        Lib.getMessenger().putString("SELECTED_URI", "");
        cropImage.clearImage();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        context = this;

        // The shared photo's scale is updated and its change notified before its bitmap is handed
        // to cropImage below.
        currentSession = PhotoHolder.getInstance().getPhoto();

        if (currentSession != null) {
            Config.updateScale(currentSession);
            currentSession.notifyBitmapChanged();
        }

        // A fresh history for each creation, so transforms from an earlier visit are not carried
        // over.
        transformHistory = new Vector<>();
        operationsManager = Lib.getOperations();
        cropImage.setImageBitmap(currentSession.getBitmap());

        // Made non-cancelable and dismissed in onDestroy.
        waitDialog = new SpinnerDialog(this);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitDialog.dismiss();
        cropImage.clearImage();
    }
}
