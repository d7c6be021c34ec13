/*
 * Small view helpers. They size a ListView to the full height of its rows, show and hide the soft
 * keyboard, block a feature for business users with a toast, and add a global layout listener that
 * removes itself after its first call. addLayoutListener relies on removeLayoutListener, which
 * picks the removal method by platform version.
 */
package cn.midaria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.midaria.UserSession;

public class ViewUtils {

    /** 设置列表高度 */
    public static void setListHeightByChildren(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return;
        }

        // Builds each row with no recycled view, measures it unconstrained (0 is UNSPECIFIED), and
        // adds one divider between each pair of rows. For example, three 100 px rows with a 2 px
        // divider give 300 + 2 × 2 = 304. An empty adapter gives height 0. The list must already
        // have layout params.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listview.setLayoutParams(params);
    }

    public static void showSoftInput(View target) {
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, 0);
        }
    }

    public static void hideSoftInput(View target) {
        if (target != null) {
            // Focus is cleared first so the view does not keep focus after the keyboard is gone.
            target.clearFocus();
            InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * Shows the toast and returns true when the session user is a business user, so callers can
     * stop early.
     */
    public static boolean rejectIfEnterprise(Context context) {
        boolean reject = UserSession.getInstance().isBusinessUser();
        if (reject) {
            ToastUtil.show(context, "政企用户不能使用此功能");
        }
        return reject;
    }
    
    /**
     * 便捷的添加布局监听器。当返回非null值时表示添加成功，当返回null值时表示传入的view为null。
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addLayoutListener(final View view, final Runnable action) {
        if (view == null) {
            return null;
        }
        // 监听器回调一次后立刻移除，避免每次布局时重复执行。
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed before the action runs, so the action runs once even if
                // it triggers another layout.
                removeLayoutListener(view, this);
                if (action != null) {
                    action.run();
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    @SuppressLint("NewApi")
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below Jelly Bean the older remove method is used, since removeOnGlobalLayoutListener
        // exists only from API 16. The lint annotation covers that newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
