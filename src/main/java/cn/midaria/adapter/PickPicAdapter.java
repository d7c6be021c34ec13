/*
 * Backs a grid of picked pictures followed by one add tile. The constructor seeds the list with a
 * single TYPE_ADD item. addPic and removePic change only TYPE_PIC items under a lock and then
 * refresh the view. Sorting by type keeps every picture ahead of the add tile, and at most four
 * tiles are shown, so once four pictures exist the add tile falls outside the visible range.
 * getPicPaths and getPicPairs read the valid pictures back out, and saveState and restoreState
 * carry the list through a Bundle.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickPicAdapter extends SimpleItemAdapter {

    public static final int TYPE_PIC = 0;
    public static final int TYPE_ADD = 1;

    /**
     * A zero-length array used only as the monitor for the data list in add, remove and the two
     * getters.
     */
    private final byte[] lock = new byte[0];

    /**
     * After the constructor this holds 75dp converted to pixels, and it is used as both the width
     * and the height requested for remote thumbnails.
     */
    private int jpegQuality = 75;
    private float dividerSize = 1f;

    private DisplayImageOptions displayOptions;

    public PickPicAdapter(Context context) {
        super(context, R.layout.item_pick_pic);

        jpegQuality = DensityUtil.dpToPx(context, jpegQuality);
        dividerSize = context.getResources().getDimension(R.dimen.divider_size);

        // The add tile is the only item at first, so the grid starts with just the add button.
        data.add(new Pic(TYPE_ADD, "", null, null, null));

        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_placeholder_img)
                .showImageOnFail(R.drawable.default_placeholder_img).showImageOnLoading(R.drawable.default_placeholder_img)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    protected void bindView(ViewHolder holder, Object item) {
        bindPicView(holder, (Pic) item);
    }

    @Override
    public void removeItem(Object item) {
        removePic((Pic) item);
    }

    @Override
    public void addItem(Object item) {
        addPic((Pic) item);
    }

    /**
     * TYPE_ADD items are ignored, so the seeded tile stays the only add tile; the refresh runs
     * after the lock is released.
     */
    public void addPic(Pic pic) {
        if (pic.type != TYPE_ADD) {
            synchronized (lock) {
                if (data != null) {
                    data.add(pic);
                    sortPics();
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removePic(Pic pic) {
        if (pic.type != TYPE_ADD) {
            synchronized (lock) {
                if (data != null) {
                    data.remove(pic);
                }
            }
            notifyDataSetChanged();
        }
    }

    public List<String> getPicPaths() {
        List<String> paths = new ArrayList<String>();
        synchronized (lock) {
            // Skips the add tile and any picture with an empty path, so the result can be shorter
            // than the tile count.
            for (int i = 0, count = data.size(); i < count; i++) {
                Pic pic = (Pic) data.get(i);
                if (isValidPic(pic)) {
                    paths.add(pic.path);
                }
            }
            return paths;
        }
    }

    public List<Pair<String, String>> getPicPairs() {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        synchronized (lock) {
            for (int i = 0, count = data.size(); i < count; i++) {
                Pic pic = (Pic) data.get(i);
                // Uses the same filter as getPicPaths, so the pairs line up index by index with
                // the paths.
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

    private void sortPics() {
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object p0, Object p1) {
                return comparePics((Pic) p0, (Pic) p1);
            }

            public int comparePics(Pic p0, Pic p1) {
                // TYPE_PIC is 0 and TYPE_ADD is 1, so pictures sort first, and the stable sort
                // keeps them in insertion order, e.g. adding A to [add] gives [A, add], and adding
                // B then gives [A, B, add].
                return p0.type - p1.type;
            }
        });
    }

    @Override
    public int getCount() {
        // Caps the grid at four tiles; with four pictures the list is [p1, p2, p3, p4, add], so
        // the add tile at index 4 is not shown.
        return Math.min(4, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        Pic pic = (Pic) getItem(position);
        return pic.type;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per tile kind, so row views are reused only within the same kind.
        return 2;
    }

    protected void bindPicView(ViewHolder holder, Pic item) {
        RoundedImageView ivPic = (RoundedImageView) holder.getViewById(R.id.iv_pic);
        View btnDel = holder.getViewById(R.id.btn_del);
        // Attached once per new holder, the listener reads the picture from the button's tag,
        // which each TYPE_PIC bind resets to the current item.
        if (holder.isNew()) {
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePic((Pic) v.getTag());
                }
            });
        }

        final int position = holder.getPosition();
        switch (getItemViewType(position)) {
            case TYPE_PIC:
                ivPic.setBorderWidth(dividerSize);

                if (item.bitmap != null) {
                    ivPic.setImageBitmap(item.bitmap);
                } else {
                    String url = item.path;
                    // Only http and https paths get a size suffix; any other path loads unchanged.
                    boolean isHttpUrl = ImageDownloader.Scheme.ofUri(item.path) == ImageDownloader.Scheme.HTTP
                            || ImageDownloader.Scheme.ofUri(item.path) == ImageDownloader.Scheme.HTTPS;
                    if (isHttpUrl) {
                        url = ImageUtils.appendSizeSuffix(item.path, jpegQuality, jpegQuality);
                    }
                    ImageUtils.displayImageWithOptions(url, ivPic, displayOptions);
                }

                btnDel.setTag(item);
                break;
            case TYPE_ADD:
                ivPic.setBorderWidth(0f);
                // The add tile sorts last, so it is at position 0 only when no picture exists, and
                // only then shows the camera icon.
                ivPic.setImageResource(position == 0 ? R.drawable.ic_add_camera : R.drawable.ic_add_bg);

                btnDel.setVisibility(View.GONE);
                break;
        }
    }

    public void saveState(Bundle outState) {
        // The cast requires the backing list to be an ArrayList; each Pic is written through its
        // own writeToParcel.
        outState.putParcelableArrayList("pick_pic_data", (ArrayList) data);
    }

    public void restoreState(Bundle savedState) {
        // Replaces the whole list, add tile included, with the saved one.
        resetItems(savedState.getParcelableArrayList("pick_pic_data"));
    }

    /**
     * One grid tile: a picture given by a path or an in-memory bitmap plus a title and subtitle,
     * or the add tile when type is TYPE_ADD.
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
         * Reads the fields in the same order writeToParcel writes them, so the two must change
         * together.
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

        public static final Parcelable.Creator<Pic> CREATOR = new Parcelable.Creator<Pic>() {
            public Pic createFromParcel(Parcel in) {
                return new Pic(in);
            }

            public Pic[] newArray(int size) {
                return new Pic[size];
            }
        };
    }
}
