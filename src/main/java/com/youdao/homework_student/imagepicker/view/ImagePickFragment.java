/*
 * Shows the photos of one media group in a three-column grid and tracks the user's picks through
 * the shared MediaManager singleton, which the preview screen and the compression step also read.
 * The group list comes from an activity-scoped ImagePickViewModel that is observed from onResume.
 * currentIndex chooses which group fills the adapter and the host's title. setPickConfig must run
 * before onCreateView, because the adapter is built with the maxCount held at that moment.
 */
package com.youdao.homework_student.imagepicker.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.CompressImagesKt;

import app.imagepicker.ui.DispatchClickListener;
import app.imagepicker.ui.GridSpacingDecoration;
import app.imagepicker.ui.PickResultObserver;
import app.imagepicker.ui.PickerClickListener;

import app.imagepicker.cache.MediaManager;

import app.util.DialogHelper;

import com.youdao.homework_student.R;
import com.youdao.homework_student.imagepicker.media.MediaFile;

import imagepicker.ui.PhotoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.imagepicker.viewmodel.ImagePickViewModel;

import callback.ImagePickView;

import app.imagepicker.model.MediaGroup;

public class ImagePickFragment extends Fragment implements ImagePickView {

    public static final int INITIAL_STATE = 0;

    private Button confirmButton;
    private TextView titleText;// 相册选择
    private RecyclerView recyclerView;// 图片列表
    /**
     * Column count of the grid layout; read only in onCreateView.
     */
    private int spanCount = 3;

    private int maxCount;// 最多选择张数
    private double maxWidth;
    private double maxHeight;
    private int quality;
    private String confirmText;

    /**
     * Index into items of the group on screen; kept non-negative and reset to 0 whenever it falls
     * outside the list.
     */
    private int currentIndex = 0;// 当前目录索引

    private ImagePickViewModel viewModel;

    /**
     * Latest group list from the view model; null until the first emission, and never null after
     * it because a null emission becomes an empty list.
     */
    private List<MediaGroup> items;

    private PhotoAdapter adapter;

    /**
     * Does nothing while MediaManager holds no items. The preview is started from the host
     * activity with request code 1314, so its result arrives in the activity's onActivityResult
     * rather than the fragment's. Unlike openPreviewAt, no start index or "is_all" flag is sent.
     */
    public static void openPreview(ImagePickFragment pickFragment) {
        if (MediaManager.getInstance().getItems().isEmpty()) {
            return;
        }
        Intent intent = new Intent(pickFragment.getActivity(), ImagePreviewActivity.class);
        intent.putExtra("maxCount", pickFragment.maxCount);
        intent.putExtra("confirmText", pickFragment.confirmText);

        if (pickFragment.getActivity() != null) {
            pickFragment.getActivity().startActivityForResult(intent, 1314);
        }
    }

    public static void loadSelectedPhotos(ImagePickFragment pickFragment) {
        MediaManager mediaManager = MediaManager.getInstance();
        Context context = pickFragment.getContext();

        // With no context or nothing selected there is nothing to compress, so no dialog is shown.
        if (context == null || mediaManager.size() == 0) {
            return;
        }

        AlertDialog alertDialog = DialogHelper.showNonCancelableDialog(context);

        // Compression is bounded by maxWidth, maxHeight and quality from setPickConfig. Its result
        // is observed with the activity as lifecycle owner, and PickResultObserver also gets the
        // dialog shown just before.
        CompressImagesKt.compressImages(mediaManager, pickFragment.maxWidth, pickFragment.maxHeight, pickFragment.quality)
                .observe(pickFragment.requireActivity(), new PickResultObserver(pickFragment, alertDialog, mediaManager, context));
    }

    /**
     * The label follows confirmText(count/max): "OK" with 2 picked and maxCount 9 gives "OK(2/9)",
     * while maxCount 0 drops the limit and gives "OK(2)". Requires onCreateView to have set
     * confirmButton.
     */
    private void updateConfirmButton() {
        ArrayList<MediaFile> selected = MediaManager.getInstance().getItems();
        StringBuilder sb = new StringBuilder();
        sb.append(confirmText).append("(").append(selected.size());
        if (maxCount > 0) {
            sb.append("/").append(maxCount);
        }
        sb.append(")");
        // An empty selection dims the button to 40% opacity, but its click listener stays
        // attached.
        confirmButton.setAlpha(selected.isEmpty() ? 0.4f : 1f);
        confirmButton.setText(sb.toString());
    }

    final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSelectionChanged() {
        // Unlike refreshUi, this does not check that the view has been built.
        updateConfirmButton();
    }

    @Override
    public final void openPreviewAt(int index) {
        // Bails out before the first group list arrives or when currentIndex is stale, so index is
        // never applied to a missing group.
        if (items == null || items.isEmpty() || currentIndex < 0 || currentIndex >= items.size()) {
            return;
        }
        // The whole current group is handed to MediaManager.setSelection before the preview opens
        // at position index, with "is_all" set to true.
        MediaManager.getInstance().setSelection(items.get(currentIndex).getMediaFiles());
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("index", index);
        intent.putExtra("confirmText", confirmText);
        intent.putExtra("is_all", true);
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 1314);
        }
    }

    /**
     * Each part is skipped until onCreateView has created it, so this may run before the view
     * exists.
     */
    public final void refreshUi() {
        if (confirmButton != null) {
            updateConfirmButton();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the values. maxCount reaches the adapter only when onCreateView next runs, and
     * the size limits and quality are read when loadSelectedPhotos runs.
     */
    public final void setPickConfig(int maxCount, double maxWidth, double maxHeight, int quality, String confirmText) {
        this.maxCount = maxCount;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
        this.confirmText = confirmText;
    }

    public final void setCurrentIndex(int index) {
        // Negative input clamps to 0. Until the adapter and list exist the value is only stored,
        // and the onResume observer shows that group later.
        currentIndex = Math.max(0, index);
        if (adapter == null || items == null) {
            return;
        }

        // An index past the end, such as 5 with three groups, resets to 0 and empties the grid
        // without changing the title.
        if (items.isEmpty() || currentIndex >= items.size()) {
            currentIndex = 0;
            adapter.setItems(Collections.emptyList());
        } else {
            // The cast below requires the host to be ImagePickActivity, which takes the group's
            // name as its title.
            MediaGroup group = items.get(currentIndex);
            adapter.setItems(group.getMediaFiles());
            ((ImagePickActivity) getActivity()).setTitleText(group.getName());
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_imagepicker, container, false);
        confirmButton = view.findViewById(R.id.confirm);
        titleText = view.findViewById(R.id.folderName);
        recyclerView = view.findViewById(R.id.gridView);

        // The adapter keeps the maxCount held now and gets this fragment as its listener.
        adapter = new PhotoAdapter(getContext(), maxCount);
        adapter.setListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(view.getResources().getDimensionPixelSize(R.dimen.size_2), Color.parseColor("#FFFFFF")));
        // Keeps up to 30 scrolled-off item views ready for reuse without rebinding them.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(new DispatchClickListener(this, 0));
        titleText.setOnClickListener(new PickerClickListener(this));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Detaching the adapter drops the RecyclerView's reference to it when the fragment is
        // destroyed.
        recyclerView.setAdapter(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The observer is registered only on the first resume; later resumes reuse viewModel and
        // only refresh the button.
        if (viewModel == null) {

            // Scoped to the activity, so the host shares the same ImagePickViewModel and its group
            // list.
            viewModel = new ViewModelProvider(getActivity()).get(ImagePickViewModel.class);
            viewModel.getMediaGroups().observe(this, new Observer<List<MediaGroup>>() {
                @Override
                public void onChanged(List<MediaGroup> medias) {

                    items = medias == null ? Collections.emptyList() : medias;
                    // With no groups the grid is cleared and currentIndex is left as it was.
                    if (items.isEmpty()) {
                        adapter.setItems(Collections.emptyList());
                        refreshUi();
                    } else {
                        // An index that no longer fits, such as 4 after the list shrinks to two
                        // groups, falls back to the first group.
                        if (currentIndex < 0 || currentIndex >= items.size()) {
                            currentIndex = 0;
                        }
                        MediaGroup group = items.get(currentIndex);
                        adapter.setItems(group.getMediaFiles());
                        ((ImagePickActivity) getActivity()).setTitleText(group.getName());
                        refreshUi();
                    }

                }
            });
        }
        // Runs on every resume so the count reflects selection changes made while the fragment was
        // paused.
        updateConfirmButton();
    }
}
