/*
 * Shows a car's photos in a grid and opens a full-screen preview when one is tapped. initViews
 * takes the ImageInfo list from the intent and keeps each fastdfs URL in imageUrls for the
 * preview. It hands the list to ImageGridAdapter, which sizes each tile from the screen width.
 */
package cn.midaria.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import butterknife.BindView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.ImageInfo;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.DisplayUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CarImagesActivity extends BaseActivity {

    @BindView(R.id.gv_rent_car_images)
    GridView gvImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_images;
    }

    /**
     * Popup returned by the latest preview tap; each tap replaces it.
     */
    PopupWindow previewPopup;

    private ArrayList<ImageInfo> images;
    private ArrayList<String> imageUrls;

    @Override
    protected void initViews() {
        super.initViews();
        // Requires a bundle extra "data" holding a serializable "images" list; if either is
        // missing, the lookup or the loop throws NullPointerException.
        images = (ArrayList<ImageInfo>) getIntent().getBundleExtra("data").getSerializable("images");
        imageUrls = new ArrayList<>();
        for (ImageInfo imageInfo : images) {
            // imageUrls keeps the order of images, so a grid position selects the matching preview
            // URL.
            imageUrls.add(imageInfo.getFastdfsUrl());
        }
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewPopup = ImageUtils.showImagePopup(CarImagesActivity.this, gvImages, position, imageUrls);
            }
        });
        gvImages.setAdapter(new ImageGridAdapter(images, this));
    }

    class ImageGridAdapter extends SimpleItemAdapter<ImageInfo> {

        public ImageGridAdapter(List<ImageInfo> datas, Context context) {
            super(datas, context, R.layout.item_images_grid);
        }

        @Override
        protected void convert(ViewHolder holder, ImageInfo item) {
            RoundedImageView imageView = (RoundedImageView) holder.getViewById(R.id.iv_item_images_grid);
            int width = DisplayUtil.getScreenWidth(context);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Each tile is square, half the screen width less 25 dp. On a 1080 px screen where 25
            // dp is 50 px, each side is 540 - 50 = 490 px.
            params.width = width / 2 - DensityUtil.dp2px(context, 25);
            params.height = width / 2 - DensityUtil.dp2px(context, 25);
            imageView.setLayoutParams(params);
            ImageUtils.displayStubImage(item.getFastdfsUrl(), imageView, R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);
        }
    }
}
