/*
 * Lists the media groups held by the activity-scoped ImagePickViewModel in a vertical RecyclerView
 * through FolderAdapter. onResume subscribes to the groups once, caches each list in items and
 * pushes it to the adapter when one exists. onCreateView builds the list and adapter and replays
 * any cached groups, so the data and the view can arrive in either order.
 */
package app.imagepicker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.youdao.homework_student.R;

import java.util.List;

import app.imagepicker.model.MediaGroup;
import app.imagepicker.viewmodel.ImagePickViewModel;
import imagepicker.ui.FolderAdapter;

public class ImageGridFragment extends Fragment {

    public static final int DEFAULT_POSITION = 0;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private ImagePickViewModel viewModel;
    private List<MediaGroup> items;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_gallery_fragment_main, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The adapter gets this fragment as its launcher, so the adapter can start screens from
        // it.
        adapter.setLauncher(this);
        // A rebuilt view gets the groups already observed, as the observer is not called again.
        if (items != null) {
            adapter.setItems(items);
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The adapter is detached when the fragment is destroyed. This relies on onCreateView
        // having set recyclerView.
        recyclerView.setAdapter(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The null check keeps this to one observer across repeated resumes. The ViewModel comes
        // from the activity's provider, so this fragment reads the same instance as other
        // fragments of that activity. The observer is bound to this fragment's lifecycle.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(ImagePickViewModel.class);
            viewModel.getMediaGroups().observe(this, it -> {
                items = it;
                // Groups are still cached when no adapter exists yet, so onCreateView can show
                // them later.
                if (adapter != null) {
                    adapter.setItems(it);
                }
            });
        }
    }
}
