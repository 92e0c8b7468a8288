/*
 * Hosts the media picker. It reads the picking limits from the launching Intent, makes sure media
 * read permission is granted, and starts loading through ImagePickViewModel. It switches the
 * container between the pick fragment and the album grid, fading the cancel and next buttons out
 * and back in. Selection state lives in the shared MediaManager singleton, which the preview
 * screen also changes. For that reason this activity refreshes, compresses or clears that
 * singleton at result, permission, resume and destroy time.
 */
package com.youdao.homework_student.imagepicker.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.youdao.homework_student.R;

import app.image.CompressImagesKt;

import app.imagepicker.cache.MediaManager;

import app.imagepicker.ui.ImageGridFragment;
import app.imagepicker.ui.ImagePickResultObserver;

import app.imagepicker.viewmodel.ImagePickViewModel;

import app.util.DialogHelper;

public class ImagePickActivity extends AppCompatActivity {
    public static final int RESULT_CANCELED = 0;
    /**
     * A value of -1 is kept when the Intent gives no limit. These three values are passed on
     * unchanged to the fragments and to compressImages.
     */
    private double maxWidth = -1.0;
    private double maxHeight = -1.0;
    private int quality = -1;
    private boolean imageOnly;
    private int maxCount;
    private String confirmText;
    private TextView titleView;
    private TextView leftText;
    private TextView rightText;
    private ValueAnimator fadeAnimator;
    /**
     * Set in onPause so onResume re-checks permission only when coming back from a pause, not on
     * the first resume after onCreate.
     */
    private boolean resumeFlag = false;
    /**
     * Stays null until the first check, so the partial-access toast appears only when access
     * becomes partial, not on every resume.
     */
    private Boolean partialAccess;
    private boolean onlyVideo;
    private ImagePickViewModel viewModel;

    /**
     * Used when permission is missing: it empties the shared selection and cache, resets the view
     * model if one exists, and redraws the pick fragment so no stale items stay on screen.
     */
    private void resetPicker() {
        MediaManager manager = MediaManager.getInstance();
        manager.invalidate();
        manager.clear();
        if (viewModel != null) {
            viewModel.reset();
        }

        ImagePickFragment pickFragment = (ImagePickFragment) this.getSupportFragmentManager()
                .findFragmentByTag(ImagePickFragment.class.getSimpleName());
        if (pickFragment != null) {
            pickFragment.refreshUi();
        }
    }

    /**
     * Below API 33 only READ_EXTERNAL_STORAGE counts. From API 34, a user-selected-only grant also
     * counts. Example: on API 34 with READ_MEDIA_IMAGES denied but READ_MEDIA_VISUAL_USER_SELECTED
     * granted, this returns true.
     */
    private boolean hasMediaPermission() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT < 33) {
            granted = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        } else {
            // Outside image-only mode, videos need their own read grant as well.
            boolean imagesGranted = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
                    && (this.imageOnly || ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED);
            if (imagesGranted) {
                granted = true;
            } else if (Build.VERSION.SDK_INT >= 34) {
                granted = ContextCompat.checkSelfPermission(this,
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED;
            }
        }
        return granted;
    }

    private void checkPartialAccess() {
        boolean partial = false;
        // Partial means full image access is denied while the user-selected grant is held. Below
        // API 34 it is always false.
        if (Build.VERSION.SDK_INT >= 34) {
            partial = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED;
        }

        if (partial && !Boolean.TRUE.equals(partialAccess)) {
            Toast.makeText(this, "当前仅可访问部分照片，可在系统设置中调整照片权限", Toast.LENGTH_LONG).show();
        }
        partialAccess = partial;
    }

    public final void showPickFragment(int index) {
        // Does nothing if the pick fragment is already present. Otherwise it replaces the grid and
        // runs the fade animator in reverse, from 0 back to 1, so the buttons reappear.
        if (getSupportFragmentManager().findFragmentByTag(ImagePickFragment.class.getSimpleName()) == null) {
            ImagePickFragment fragment = new ImagePickFragment();
            fragment.setPickConfig(maxCount, maxWidth, maxHeight, quality, confirmText);
            fragment.setCurrentIndex(index);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.container, fragment, ImagePickFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            fadeAnimator.reverse();
        }
    }

    /**
     * Re-invalidates the shared cache and registers its observers before each load, so a reload
     * after a permission change or a resume starts from fresh data.
     */
    public final void loadImages() {
        MediaManager manager = MediaManager.getInstance();
        manager.invalidate();
        manager.registerObservers();

        // imageOnly wins over onlyVideo: both true gives 1, only onlyVideo gives 2, and neither
        // gives 3.
        int loadType = this.imageOnly ? 1 : this.onlyVideo ? 2 : 3;
        if (this.viewModel == null) {
            this.viewModel = (new ViewModelProvider(this)).get(ImagePickViewModel.class);
        }

        this.viewModel.load(loadType);
    }

    public final void setTitleText(String text) {
        this.titleView.setText(text);
    }

    /**
     * Acts as a toggle. If the grid is already shown, the call closes the whole picker instead of
     * opening the grid again.
     */
    public void goAlbum(View view) {
        if (getSupportFragmentManager().findFragmentByTag(ImageGridFragment.class.getSimpleName()) == null) {
            Fragment fragment = new ImageGridFragment();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in_long, R.anim.fade_out_long)
                    .replace(R.id.container, fragment, ImageGridFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            setTitleText("相册");
            // Runs the fade from 1 to 0. The update listener hides both buttons once the value
            // reaches 0.
            fadeAnimator.start();
        } else {
            onCloseClick(view);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The pick fragment's adapter is refreshed whatever the result, because the preview screen
        // may have changed the shared selection.
        if (requestCode == 1314) {
            ImagePickFragment pickFragment = (ImagePickFragment) this.getSupportFragmentManager()
                    .findFragmentByTag(ImagePickFragment.class.getSimpleName());
            if (pickFragment != null) {
                pickFragment.notifyAdapterChanged();
            }

            if (resultCode == Activity.RESULT_OK) {
                MediaManager manager = MediaManager.getInstance();
                // The blocking dialog stays up while compressImages works on the MediaManager
                // selection. ImagePickResultObserver receives the result together with the dialog.
                AlertDialog dialog = DialogHelper.showNonCancelableDialog(this);
                CompressImagesKt.compressImages(manager, maxWidth, maxHeight, quality)
                        .observe(this, new ImagePickResultObserver(this, dialog, manager));
            } else if (resultCode == 2) {
                this.onCloseClick(null);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void onCloseClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        Intent intent = this.getIntent();
        // When an extra is missing, the defaults are off, a maxCount of 0, and the use-photo
        // string as confirm text.
        this.onlyVideo = intent.getBooleanExtra("onlyVideo", false);
        this.imageOnly = intent.getBooleanExtra("image_only", false);
        this.maxCount = intent.getIntExtra("max", 0);
        this.confirmText = intent.getStringExtra("confirmText");
        if (this.confirmText == null) {
            this.confirmText = getString(R.string.use_photo);
        }
        this.maxWidth = intent.getDoubleExtra("max_width", -1.0);
        this.maxHeight = intent.getDoubleExtra("max_height", -1.0);
        this.quality = intent.getIntExtra("quality", -1);

        this.titleView = findViewById(R.id.title);
        this.leftText = findViewById(R.id.cancel_btn);
        this.rightText = findViewById(R.id.next_btn);

        if (Build.VERSION.SDK_INT >= 33) {
            if (this.hasMediaPermission()) {
                loadImages();
            } else {
                // On API 34 the user-selected permission is requested alongside images, so the
                // user can grant access to chosen photos only. Video read access is added unless
                // only images are picked.
                String[] permissions = (Build.VERSION.SDK_INT >= 34)
                        ? new String[]{
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                }
                        : new String[]{
                        "android.permission.READ_MEDIA_IMAGES"
                };
                if (!this.imageOnly) {
                    permissions = java.util.Arrays.copyOf(permissions, permissions.length + 1);
                    permissions[permissions.length - 1] = "android.permission.READ_MEDIA_VIDEO";
                }
                // Request code 1111 is matched in onRequestPermissionsResult.
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 1111);
            }
        } else {
            boolean hasRead = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (hasRead) {
                this.loadImages();
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1111);
            }
        }

        // The pick fragment is added even before permission is granted. Its content is filled by
        // the later load, or cleared by resetPicker.
        ImagePickFragment fragment = new ImagePickFragment();
        fragment.setPickConfig(this.maxCount, this.maxWidth, this.maxHeight, this.quality, this.confirmText);
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, ImagePickFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        // Created here and needed by showPickFragment and goAlbum, so those must not run before
        // onCreate finishes.
        this.fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.fadeAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            this.leftText.setAlpha(value);
            this.rightText.setAlpha(value);
            if (value == 0.0f) {
                this.leftText.setVisibility(View.GONE);
                this.rightText.setVisibility(View.GONE);
            } else {
                // Buttons are made visible again as soon as the value rises above 0 during a
                // reverse run.
                if (this.leftText.getVisibility() == View.GONE) {
                    this.leftText.setVisibility(View.VISIBLE);
                }
                if (this.rightText.getVisibility() == View.GONE) {
                    this.rightText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Clears the shared selection that both this activity and the preview screen use.
        MediaManager.getInstance().clear();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        this.resumeFlag = true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (1111 == requestCode) {
            boolean granted;
            if (Build.VERSION.SDK_INT >= 33) {
                // Re-checks the actual grants instead of reading grantResults, so a
                // user-selected-only grant on API 34 still counts as granted.
                granted = this.hasMediaPermission();
            } else {
                granted = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
                        "android.permission.READ_EXTERNAL_STORAGE");
            }

            if (granted) {
                this.loadImages();
                // Runs after loading so a newly partial grant shows the toast.
                this.checkPartialAccess();
            } else {
                this.resetPicker();
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // Permission may have changed in system settings while the activity was paused, so the
        // list is reloaded or cleared to match.
        if (this.resumeFlag) {
            if (this.hasMediaPermission()) {
                this.loadImages();
            } else {
                this.resetPicker();
            }
        }

        // Runs on every resume, including the first, so partialAccess is set before any later
        // comparison.
        this.checkPartialAccess();
        this.resumeFlag = false;
    }
}
