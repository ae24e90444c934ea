/*
 * Shows the tag drawables in a three-column grid inside a panel forced to 385 dp tall, puts a
 * badge on each tag that is not yet available, and reports taps to a listener. Setup depends on
 * lifecycle order: onAttach stores the context, onCreateView inflates root, and onActivityCreated
 * uses both to size root and attach the adapter, so refresh works only after that point. The inner
 * adapter reads the fragment's tags array and listener directly. Availability is decided on every
 * bind by checking for a file under getTagDirectory.
 */
package app.poster.fonteditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.DrawableRes;
import app.resid.LayoutRes;
import app.resid.ViewIds;

import com.telvivo.photolib.util.SpacingItemDecoration;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.editimage.download.ColorUnlockUtil;

import java.io.File;

public class TagPickerFragment extends Fragment {

    private Context context;
    private View root;
    /**
     * Position order is shared: item i shows tags[i], and isTagAvailable uses the same i to index
     * ColorUnlockUtil.tagFileNames, so the two arrays must stay in step.
     */
    private int[] tags = new int[]{DrawableRes.tag1, DrawableRes.tag2, DrawableRes.tag3, DrawableRes.tag4, DrawableRes.tag5, DrawableRes.tag6, DrawableRes.tag7,
            DrawableRes.tag8,
            DrawableRes.tag9,
            DrawableRes.tag10, DrawableRes.tag11, DrawableRes.tag12, DrawableRes.tag13, DrawableRes.tag14,
            DrawableRes.tag15, DrawableRes.tag16, DrawableRes.tag17, DrawableRes.tag18, DrawableRes.tag19, DrawableRes.tag20, DrawableRes.tag21, DrawableRes.tag22
    };
    private TagAdapter adapter;
    /**
     * Receives the tapped position; onItemClicked calls it without a null check, so it has to be
     * set before the user can tap.
     */
    private TagAddListener listener;

    private boolean isTagAvailable(Context context, int position) {
        // the first 11 tags need no file on disk
        if (position < 11) {
            return true;
        }
        // From position 11 on, the tag counts as available only if the file <files
        // dir>/PhotoEditor/Tags_new/<tagFileNames[position]> exists; for example, position 14
        // looks for tagFileNames[14] in that folder.
        String path = String.format("%s%s%s",
                getTagDirectory(context),
                File.separator,
                ColorUnlockUtil.tagFileNames[position]);
        File tagPath = new File(path);
        if (tagPath.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Static and public, so it needs only a Context; it joins getFilesDir() with PhotoEditor and
     * Tags_new using the platform separator.
     */
    public static String getTagDirectory(Context context) {
        return String.valueOf(context.getFilesDir()) +
                File.separator + "PhotoEditor" +
                File.separator + "Tags_new";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces whatever height the layout gave root with 385 dp converted to pixels.
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.height = DensityUtil.dpToPx(385.0F);
        root.setLayoutParams(lp);

        RecyclerView tagsRecycler = root.findViewById(ViewIds.tagRecycler);
        // With three columns, the 22 tags fill seven full rows plus a last row holding one tag.
        tagsRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        tagsRecycler.addItemDecoration(new SpacingItemDecoration(0));
        adapter = new TagAdapter(context);
        tagsRecycler.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(LayoutRes.fragmentTagPicker, container, false);
        return root;
    }

    public interface TagAddListener {
        public void onTagSelected(int position);
    }

    /**
     * Rebinding every item runs isTagAvailable again, so the badges match the files on disk at
     * that moment; adapter exists only once onActivityCreated has run.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setOnAddTagListener(TagAddListener listener) {
        this.listener = listener;
    }

    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {


        private Context context;

        class TagViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private ImageView badge;

            public TagViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(ViewIds.tagIcon);
                badge = itemView.findViewById(ViewIds.tagBadge);
            }
        }


        public TagAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onBindViewHolder(TagViewHolder viewHolder, int i) {
            // i is the adapter position; it picks the image, and the click lambda captures it as
            // the index reported to the listener.
            viewHolder.icon.setImageResource(tags[i]);
            viewHolder.icon.setOnClickListener(v -> onItemClicked(i, v));
            // The badge is visible only for unavailable tags, while the click handler is attached
            // in both cases, so badged tags still reach the listener.
            if (isTagAvailable(context, i)) {
                viewHolder.badge.setVisibility(View.GONE);
            } else {
                viewHolder.badge.setVisibility(View.VISIBLE);
            }
        }

        private void onItemClicked(int index, View v) {
            listener.onTagSelected(index);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LayoutRes.itemTag, viewGroup, false);
            return new TagViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return tags.length;
        }
    }
}
