/*
 * Pages a ViewPager through message images. instantiateItem inflates one page per MessageItem,
 * loads its image at full screen width and 120dp height, adds the page to the container and
 * returns it, and destroyItem removes the same view again. Tapping an image opens WebActivity with
 * that item's link URL as the "url" extra.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.activity.WebActivity;
import cn.midaria.model.MessageListResponse;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.ScreenUtils;
import cn.midaria.widget.photoview.HackyViewPager;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
private LayoutInflater inflater;
    private int selectedPage;
    private PopupWindow popupWindow;private List<MessageListResponse.MessageItem> items;
    private Context context;
    private HackyViewPager viewPager;
    /**
     * Both values are replaced in the constructor by the measured screen width and by 120dp in
     * pixels.
     */
    private int screenWidth = 1080;
    private int imageSize = 120;

    public ImagePagerAdapter(Context context, List<MessageListResponse.MessageItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context=context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        imageSize = DensityUtil.dpToPx(context, 120f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_vehicle_reservation, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.ivr_Image1);
        String useingImgUrl = ImageUtils.appendSizeSuffix(items.get(position).getImgUrl(), screenWidth, imageSize);
        ImageUtils.displayImage(useingImgUrl, imgView);
        // The listener reads items.get(position) when tapped, not when bound, so it uses whatever
        // item sits at that index at tap time.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", items.get(position).getLinkUrl());
                context.startActivity(intent);
            }
        });
        // The pager keeps only the returned object, so the view must be attached here; destroyItem
        // later removes this same view.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }


}
