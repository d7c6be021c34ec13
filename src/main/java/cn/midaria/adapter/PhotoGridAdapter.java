/*
 * Shows image URLs as a RecyclerView of thumbnails. Tapping a thumbnail notifies an optional
 * listener and then opens a full-screen popup. The popup holds a pager over the same URL list,
 * starting at the tapped image. While the popup is open the host window's alpha is lowered to 0.7,
 * and each way of closing the popup sets it back to 1.0. The adapter's context is cast to Activity
 * for this, so it must be an Activity. A nested decoration puts spacing between items.
 */
package cn.midaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.photoview.HackyViewPager;
import cn.midaria.widget.photoview.PhotoView;
import cn.midaria.widget.photoview.PhotoViewAttacher.OnViewTapListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

      private Context context;

      private LayoutInflater inflater;

      private PhotoGridItemClickListener itemClickListener;

      private List<String> imageUrls;

      public PhotoGridAdapter(Context context) {
          this(context, null);
      }

      public PhotoGridAdapter(Context context, List<String> data) {
          this.context = context;
          inflater = LayoutInflater.from(context);
          // The given list is copied, so later changes to the caller's list do not reach the
          // adapter, and a null list starts it empty.
          imageUrls = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
      }

      /**
       * Null is ignored; otherwise the URLs are appended after the existing ones.
       */
      public void addImages(List<String> data) {
          if (data != null) {
              imageUrls.addAll(data);
              notifyDataSetChanged();
          }
      }

      /**
       * Replaces all URLs. A null argument leaves the current list unchanged rather than clearing
       * it.
       */
      public void setImages(List<String> data) {
          if (data != null) {
              imageUrls.clear();
              imageUrls.addAll(data);
              notifyDataSetChanged();
          }
      }
      @Override
      public int getItemCount() {
          return imageUrls.size();
      }

      @Override
      public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          View itemView = inflater.inflate(R.layout.layout_item_order_detail_cart_pic, parent, false);
          PhotoViewHolder holder = new PhotoViewHolder(itemView);
          holder.picView = (ImageView) itemView.findViewById(R.id.iv_car_pic);
          return holder;
      }

      @Override
      public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
          // The listener is rebuilt on each bind and captures the position as it was at bind time.
          holder.picView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  if (itemClickListener != null) {
                      itemClickListener.onItemClick(holder.itemView, position);
                  }
                  // The popup opens whether or not an item listener was set.
                  showPhotoPopup(v, position);
              }
          });
          // The tag holds the raw URL, while the thumbnail loads a URL with a 70dp by 70dp size
          // suffix converted to pixels.
          holder.itemView.setTag(imageUrls.get(position));
          String imageUrl = ImageUtils.appendSizeSuffix(imageUrls.get(position), DensityUtil.dpToPx(context, 70.0f), DensityUtil.dpToPx(context, 70.0f));
          ImageUtils.displayImage(imageUrl, holder.picView);
      }

      private void showPhotoPopup(final View view, int initIndex) {

          final View contentView = LayoutInflater.from(context).inflate(R.layout.photoview_popwindos, null);
          // The last argument makes the popup focusable, so it takes touches and key events away
          // from the window below it.
          final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
          // params is the window's own attributes object. It is changed and applied here, and the
          // close handlers below reuse the same object to restore alpha to 1.0.
          final WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
          params.alpha = 0.7f;
          ((Activity)context).getWindow().setAttributes(params);
          HackyViewPager hvp = (HackyViewPager) contentView.findViewById(R.id.view_pager);
          hvp.setAdapter(new PhotoPagerAdapter(new OnViewTapListener() {

              @Override
              public void onViewTap(View tappedView, float x, float y) {
                  // A tap on a photo restores alpha and dismisses the popup. The dismiss listener
                  // then sets alpha to 1.0 again, which leaves the result unchanged.
                  params.alpha = 1.0f;
                  ((Activity) (view.getContext())).getWindow().setAttributes(params);
                  popupWindow.dismiss();
              }
          }));
          // Opens on the tapped image; for example, tapping the third thumbnail passes 2 and shows
          // the third page.
          hvp.setCurrentItem(initIndex);

          contentView.setFocusable(true);
          popupWindow.setTouchable(true);
          contentView.setFocusableInTouchMode(true);
          contentView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  params.alpha = 1.0f;
                  ((Activity) (v.getContext())).getWindow().setAttributes(params);
                  popupWindow.dismiss();
              }
          });
          // Covers dismissals that skip the tap handlers, so the window is not left dimmed.
          popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

              @Override
              public void onDismiss() {
                  params.alpha = 1.0f;
                  ((Activity) (contentView.getContext())).getWindow().setAttributes(params);
              }
          });

          popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

      }

      public void setOnItemClickListener(PhotoGridItemClickListener listener) {
          this.itemClickListener = listener;
      }

      /**
       * Reads the outer imageUrls directly, so the pages always match the grid's current list.
       */
      class PhotoPagerAdapter extends PagerAdapter {

          OnViewTapListener tapListener;

          public PhotoPagerAdapter(OnViewTapListener tapListener) {
              this.tapListener = tapListener;
          }

          @Override
          public int getCount() {
              return imageUrls.size();
          }

          @Override
          public View instantiateItem(ViewGroup container, int position) {
              return createPage(container, position);
          }

          @Override
          public void destroyItem(ViewGroup container, int position, Object object) {
              // The object is the page view returned by instantiateItem, so it can be removed
              // directly.
              container.removeView((View)object);
          }

          @Override
          public boolean isViewFromObject(View view, Object object) {
              // The key for each page is the view itself, which is why identity comparison is
              // enough.
              return view == object;
          }

          public View createPage(ViewGroup container, int position) {
              // A new PhotoView is created for every page and not reused. The tap listener closes
              // the popup from any page.
              PhotoView pv = new PhotoView(container.getContext());
              if (tapListener != null) {
                  pv.setOnViewTapListener(tapListener);
              }
              ImageUtils.displayImage(imageUrls.get(position), pv);
              container.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
              return pv;
          }

      }

      public static class PhotoViewHolder extends RecyclerView.ViewHolder {

          ImageView picView;

          public PhotoViewHolder(View itemView) {
              super(itemView);
          }

      }

      public static interface PhotoGridItemClickListener {

          public void onItemClick(View view, int position);
      }

      /**
       * RecyclerView item decoration - adds spacing to the right of every item except the last
       * 给除最后一项外的item右侧添加间隙
       */
      public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

          private int spacing;

          public SpacingItemDecoration(int spacing) {
              this.spacing = spacing;
          }

          @Override
          public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
              // super sets all offsets to zero first, so the last item ends with no spacing.
              super.getItemOffsets(outRect, view, parent, state);
              int position = parent.getChildPosition(view);   //获得position
              int count = parent.getAdapter().getItemCount(); //获得总数
              //最后一个不设置
              if (position != count - 1) {
                  // Only the right edge gets spacing; for 3 items, positions 0 and 1 get it and
                  // position 2 does not.
                  outRect.set(0, 0, spacing, 0);
              }
          }
      }
}
