/*
 * Backs a fixed set of photo slots, one per label in the direction_in_self string array. Each slot
 * shows its label and starts as a TYPE_ADD tile with its own sample image from a parallel resource
 * array. The slot count never changes: the delete button puts a fresh TYPE_ADD Pic back at its
 * position through setItem, so each label keeps its slot. getPicPaths and getPicPairs collect the
 * filled slots, and saveState and restoreState carry the slots through a Bundle.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.DisplayUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickPicAdapterForSelfReturnCar extends SimpleItemAdapter<PickPicAdapterForSelfReturnCar.Pic> {

    public static final int TYPE_PIC = 0;
    public static final int TYPE_ADD = 1;

    /**
     * The monitor held while getPicPaths and getPicPairs read the data list.
     */
    private final byte[] lock = new byte[0];

    private float dividerSize = 1f;

    private String[] directionLabels;
    private int[] directionImageIds;
    private DisplayImageOptions displayOptions;

    public PickPicAdapterForSelfReturnCar(Context context) {
        super(context, R.layout.item_pick_pic_in_self);

        dividerSize = context.getResources().getDimension(R.dimen.divider_size);

        directionLabels = context.getResources().getStringArray(R.array.direction_in_self);
        // The image array needs at least as many entries as the label array, because each add tile
        // indexes it by position.
        directionImageIds = loadImageIds(R.array.direction_in_self_pics);
        // One placeholder is added per label, so slot i always belongs to label i.
        for (int i = 0; i < directionLabels.length; i++) {
            data.add(new Pic(TYPE_ADD, "", null, null, null));
        }

        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_addpic)
                .showImageOnFail(R.drawable.icon_addpic).showImageOnLoading(R.drawable.icon_addpic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Only filled slots are returned, so list indexes stop matching slot positions once a slot is
     * empty, e.g. with slots 0 and 2 filled the list holds two files.
     */
    public List<File> getPicPaths() {
        List<File> paths = new ArrayList<File>();
        synchronized (lock) {
            for (int i = 0, count = data.size(); i < count; i++) {
                Pic pic = data.get(i);
                if (isValidPic(pic)) {
                    paths.add(new File(pic.path));
                }
            }
            return paths;
        }
    }

    public List<Pair<String, String>> getPicPairs() {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        synchronized (lock) {
            for (int i = 0, count = data.size(); i < count; i++) {
                Pic pic = data.get(i);
                if (isValidPic(pic)) {
                    pairs.add(new Pair<String, String>(pic.title, pic.subtitle));
                }
            }
            return pairs;
        }
    }

    private boolean isValidPic(Pic pic) {
        return pic != null && pic.type == TYPE_PIC && !TextUtils.isEmpty(pic.path);
    }

    @Override
    public int getCount() {
        // The slot count comes from the labels, not from the list size.
        return directionLabels.length;
    }

    @Override
    public int getItemViewType(int position) {
        Pic pic = getItem(position);
        return pic.type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected void bindView(final ViewHolder holder, Pic item) {
        final int position = holder.getPosition();
        final RoundedImageView ivPic = (RoundedImageView) holder.getViewById(R.id.iv_pic);
        //需要动态修改宽高
        int screenwidth = DisplayUtil.getDisplayWidth(context);
        ViewGroup.LayoutParams params = ivPic.getLayoutParams();
        params.width = screenwidth / 3 - DensityUtil.dpToPx(context, 15f);
        params.height = screenwidth / 3 - DensityUtil.dpToPx(context, 15f);
        //根据需求修改宽高
        ivPic.setLayoutParams(params);
        View btnDel = holder.getViewById(R.id.btn_del);

        if (holder.isNew()) {
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because a reused holder may be bound to
                    // another slot after the listener was set; that slot turns back into an empty
                    // add tile.
                    setItem(holder.getPosition(), new Pic(TYPE_ADD, "", null, null, null));
                }
            });
        }

        TextView TvTitle = (TextView) holder.getViewById(R.id.tv_title);

        // Labels are indexed by position, so a slot keeps its label whether or not it holds a
        // photo.
        TvTitle.setText(directionLabels[position]);

        switch (getItemViewType(position)) {
            case TYPE_PIC:
                ivPic.setBorderWidth(dividerSize);

                if (item.bitmap != null) {
                    ivPic.setImageBitmap(item.bitmap);
                } else {
                    // Loads from the path with options that show the add icon while the image is
                    // empty, loading or failed.
                    ImageUtils.displayImageByModeWithOptions(item.path, 2, ivPic, displayOptions);
                }

                btnDel.setTag(item);
                break;
            case TYPE_ADD:
                ivPic.setBorderWidth(0f);
                ivPic.setImageResource(directionImageIds[position]);

                btnDel.setVisibility(View.GONE);
                // Clears the tag so the hidden button no longer refers to the picture that was
                // shown before.
                btnDel.setTag(null);
                break;
        }
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList("pick_pic_data", (ArrayList) data);
    }

    public void restoreState(Bundle savedState) {
        resetItems(savedState.getParcelableArrayList("pick_pic_data"));
    }

    private int[] loadImageIds(int resId) {
        // Any entry that is not a resource yields 0, and the TypedArray is recycled once the ids
        // have been copied out.
        TypedArray ta = context.getResources().obtainTypedArray(resId);
        int count = ta.length();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        return ids;
    }

    /**
     * A slot's content: a picture given by a path or an in-memory bitmap plus a title and
     * subtitle, or an empty add tile when type is TYPE_ADD.
     */
    public static class Pic implements Parcelable {
        public int type;
        public String path = "";
        public Bitmap bitmap = null;
        public String title;
        public String subtitle;

        public Pic(int type, String path, Bitmap bitmap, String title, String subtitle) {
            this.type = type;
            this.path = path;
            this.bitmap = bitmap;
            this.title = title;
            this.subtitle = subtitle;
        }

        /**
         * The field order must match writeToParcel exactly.
         */
        protected Pic(Parcel in) {
            type = in.readInt();
            path = in.readString();
            bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            title = in.readString();
            subtitle = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(path);
            dest.writeParcelable(bitmap, flags);
            dest.writeString(title);
            dest.writeString(subtitle);
        }

        public static final Creator<Pic> CREATOR = new Creator<Pic>() {
            public Pic createFromParcel(Parcel in) {
                return new Pic(in);
            }

            public Pic[] newArray(int size) {
                return new Pic[size];
            }
        };
    }
}
