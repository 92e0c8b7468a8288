/*
 * Shows media in a ViewPager and lets the user select or deselect the current page against the
 * limit held in maxCount. Selection is read from and written to the shared MediaManager singleton,
 * which the picker activity reads when this screen returns. The pages come either from
 * MediaManager's selection list, when opened with "is_all", or from the currently selected items.
 * The bottom bar's background and the confirm button's count are updated after each change.
 */
package com.youdao.homework_student.imagepicker.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.imagepicker.cache.MediaManager;

import app.imagepicker.ui.DispatchClickListener;

import app.media.MediaFileUtilsKt;

import com.youdao.homework_student.R;
import com.youdao.homework_student.imagepicker.media.MediaFile;

import imagepicker.ui.PreviewPagerAdapter;

import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private int currentIndex = 0;
    private Button confirmButton;
    private ViewPager pager;
    private View bottomBar;
    private int maxCount;
    private String confirmText;
    private ArrayList<MediaFile> mediaList;

    /**
     * The list the pager shows, fixed in onCreate. Toggling selection does not remove pages from
     * it.
     */
    private ArrayList<MediaFile> selectedList = new ArrayList<>();

    /**
     * Adding can fail once the limit is reached. In that case a toast with maxCount is shown and
     * the method returns without changing the UI. The bottom bar is then drawn from the state
     * before the toggle, inverted.
     */
    public static void toggleSelection(ImagePreviewActivity activity) {
        MediaManager manager = MediaManager.getInstance();
        // Assumes currentIndex is a valid position in selectedList, which onCreate and
        // onPageSelected keep true whenever the list is not empty.
        boolean containsImage = manager.contains(activity.selectedList.get(activity.currentIndex));
        if (containsImage) {
            manager.removeItem(activity.selectedList.get(activity.currentIndex));
        } else {
            boolean added = manager.addItem(activity.selectedList.get(activity.currentIndex), activity.maxCount);
            if (!added && !manager.contains(activity.selectedList.get(activity.currentIndex))) {
                Toast.makeText(activity, String.format("你最多只能选择%d个图片", activity.maxCount), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        activity.mediaList = manager.getItems();
        activity.updateBottomBar(!containsImage);
        activity.updateConfirmButton();
    }

    private void updateBottomBar(boolean selected) {
        if (selected) {
            bottomBar.setBackground(getResources().getDrawable(R.drawable.btn_selected));
        } else {
            bottomBar.setBackground(getResources().getDrawable(R.drawable.btn_check));
        }
    }

    /**
     * Example: with confirmText "Use", 2 items selected and maxCount 9, the label is "Use(2/9)".
     * With maxCount 0 it is "Use(2)". The button is enabled only while something is selected.
     */
    private void updateConfirmButton() {
        ArrayList<MediaFile> selectedMedia = MediaManager.getInstance().getItems();
        StringBuilder text = new StringBuilder();
        text.append(confirmText).append("(").append(selectedMedia.size());
        if (maxCount > 0) {
            text.append("/").append(maxCount);
        }
        text.append(")");
        confirmButton.setEnabled(!selectedMedia.isEmpty());
        confirmButton.setText(text.toString());
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            // A result of 2 tells ImagePickActivity to close the whole picker, while onCloseClick
            // only finishes this screen.
            setResult(2);
            finish();
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        Intent intent = getIntent();
        maxCount = intent.getIntExtra("maxCount", 0);
        confirmText = intent.getStringExtra("confirmText");
        if (confirmText == null) {
            confirmText = getString(R.string.use_photo);
        }
        mediaList = MediaManager.getInstance().getItems();
        // With "is_all", paging starts at the given index over MediaManager's selection list.
        // Otherwise it pages over the already chosen items from the start.
        if (intent.getBooleanExtra("is_all", false)) {
            currentIndex = intent.getIntExtra("index", 0);
            ArrayList selection = MediaManager.getInstance().getSelection();
            if (selection != null) {
                selectedList.addAll(selection);
            }
        } else {
            selectedList.addAll(mediaList);
        }

        // An out-of-range index falls back to 0, which also covers an empty list.
        if (currentIndex < 0 || currentIndex >= selectedList.size()) {
            currentIndex = 0;
        }

        // 初始化 UI 组件
        findViewById(R.id.back_btn).setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom_bar);
        pager = findViewById(R.id.pager);
        confirmButton = findViewById(R.id.btn_confirm);

        // The pager and the bottom bar are only set up when there is something to show.
        if (!selectedList.isEmpty()) {
            updateBottomBar(MediaFileUtilsKt.containsMedia(mediaList, selectedList.get(currentIndex)));
            PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, selectedList);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setCurrentItem(currentIndex);
            bottomBar.setOnClickListener(new DispatchClickListener(this, 1));
            // Runs after the mediaList-based call above and overrides it, so the final background
            // reflects MediaManager's state.
            updateBottomBar(MediaManager.getInstance().contains(selectedList.get(currentIndex)));
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        mediaList = null;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        currentIndex = position;
        // Keeps currentIndex in step with the visible page, since toggleSelection acts on that
        // index.
        updateBottomBar(MediaManager.getInstance().contains(selectedList.get(position)));
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Recomputed on each resume so the count reflects any selection changes made elsewhere
        // through MediaManager.
        updateConfirmButton();
    }

    public void useImages(View view) {
        // RESULT_OK makes ImagePickActivity compress the current MediaManager selection.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
