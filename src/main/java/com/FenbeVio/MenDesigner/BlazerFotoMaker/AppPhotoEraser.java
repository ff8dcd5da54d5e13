package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher screen. Without a shared photo it asks for one with the system picker, then shows
 * it in an Eraseview with the eraser size and finger offset bars and the undo, redo and reset
 * buttons.
 */
public class AppPhotoEraser extends Activity implements SeekBar.OnSeekBarChangeListener {

    private static final int PICK_PHOTO = 1;

    private Eraseview mEraseview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_eraser);
        // Set before showEraser, which sizes the photo from it, and before Eraseview draws.
        MainAppView.mGyngalW = getResources().getDisplayMetrics().widthPixels;
        // The photo is shared through AppConstant, so a later start shows it again without asking
        // for a new one.
        if (AppConstant.getBitmap() == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
        } else {
            showEraser();
        }
    }

    /**
     * A cancelled picker, or a file that is no picture, closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;
        // A cancelled picker may return no intent, or an intent without a URI.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                photo = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // an unreadable file is no picture
            }
        }
        if (photo == null) {
            finish();
            return;
        }
        AppConstant.setBitmap(photo);
        showEraser();
    }

    /**
     * Eraseview widens the photo to W - W/20 and keeps its height, so it gets the photo already
     * that wide with its aspect ratio kept.
     */
    private void showEraser() {
        Bitmap photo = AppConstant.getBitmap();
        // Screen width less a twentieth: 320 px gives 320 - 16 = 304.
        int width = MainAppView.mGyngalW - MainAppView.mGyngalW / 20;
        mEraseview = new Eraseview(this);
        // The height keeps the aspect ratio and is rounded down: a 100 x 100 photo becomes 304 x
        // 304.
        mEraseview.setScratchBitmap(Bitmap.createScaledBitmap(photo, width,
                photo.getHeight() * width / photo.getWidth(), true));
        ((ViewGroup) findViewById(R.id.eraser_container)).addView(mEraseview);

        SeekBar size = findViewById(R.id.seek_size);
        // The listener fires only on changes, so the bar's starting size is passed on here.
        mEraseview.setSeekValue(size.getProgress(), this);
        size.setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seek_offset)).setOnSeekBarChangeListener(this);

        findViewById(R.id.undo).setOnClickListener(v -> mEraseview.onClickUndo());
        findViewById(R.id.redo).setOnClickListener(v -> mEraseview.onClickRedo());
        findViewById(R.id.reset).setOnClickListener(v -> mEraseview.resetView());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the size and offset bars use this listener, so any other bar is the offset bar.
        if (seekBar.getId() == R.id.seek_size) {
            mEraseview.setSeekValue(progress, this);
        } else {
            mEraseview.setSeekDistance(progress, this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MainAppView.mGyngalSeek = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MainAppView.mGyngalSeek = false;
    }
}
