/*
 * Shows balance records as a timeline grouped by month and by day. Each row parses its created
 * time into a Calendar to fill the date, weekday and time labels. It then compares prefixes of the
 * raw time string with the rows above and below to decide which group headers and divider lines to
 * show. Grouping depends on list order: records that share a prefix only merge into one group when
 * they sit next to each other.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.BalanceRecord;
import cn.midaria.util.DateUtil;
import cn.midaria.util.StringUtil;

import java.util.Calendar;

public class ReserveRecordAdapter extends SimpleItemAdapter<BalanceRecord>{

    public ReserveRecordAdapter(Context context) {
        super(context, R.layout.item_record_reserve);
    }

    @Override
    protected void convert(ViewHolder holder, BalanceRecord item) {
        TextView typeView = holder.getViewById(R.id.tv_record_name);
        TextView timeView = holder.getViewById(R.id.tv_record_time);
        TextView moneyView = holder.getViewById(R.id.tv_record_money);
        TextView yearView = holder.getViewById(R.id.tv_item_reserve_year_month);
        TextView dayView = holder.getViewById(R.id.tv_item_reserve_day);
        TextView weekView = holder.getViewById(R.id.tv_item_reserve_week);
        View divLeftTop = holder.getViewById(R.id.v_div_lt);
        View divLeftBottom = holder.getViewById(R.id.v_div_lb);
        View divRightBottom = holder.getViewById(R.id.v_div_rb);
        View divRightTop = holder.getViewById(R.id.v_div_rt);

        // Month, hour and minute are zero-padded to two digits (3 becomes "03"), but the day of
        // month is not, so the 5th is shown as "5日".
        Calendar c = DateUtil.parseCalendar(item.getCreatedTime());
        String y1 = c.get(Calendar.YEAR) + "";
        String m1;
        int m = c.get(Calendar.MONTH) + 1;
        if ( m > 9 ) m1 = m+""; else m1 = "0" + m;
        String d1 = c.get(Calendar.DAY_OF_MONTH) +"";
        String h1;
        int h = c.get(Calendar.HOUR_OF_DAY);
        if ( h > 9 ) h1 = h+""; else h1 = "0" + h;
        String s1;
        int s = c.get(Calendar.MINUTE);
        if ( s > 9 ) s1 = s+""; else s1 = "0" + s;

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6 into
        // DateUtil.weekNames, with Sunday at 0.
        int weekInt = c.get(Calendar.DAY_OF_WEEK) - 1;
        typeView.setText(item.getType());
        yearView.setText(y1 + "年" + m1 + "月");
        dayView.setText(d1 + "日");
        weekView.setText(DateUtil.weekNames[weekInt]);
        timeView.setText( h1 + ":" + s1);

        // The first 8 characters of the created time act as the month key and the first 10 as the
        // day key. A row hides its month header when its key equals the previous row's, and hides
        // its day and weekday when the day keys match.
        int position = holder.getPosition();
        if ( position != 0 && item.getCreatedTime().substring(0, 8).equals( getItem(position - 1).getCreatedTime().substring(0, 8) ) ) {
            yearView.setVisibility(View.GONE);
        } else {
            yearView.setVisibility(View.VISIBLE);
        }

        if ( position !=0 && item.getCreatedTime().substring(0, 10).equals( getItem(position - 1).getCreatedTime().substring(0, 10) )) {
            dayView.setVisibility(View.GONE);
            weekView.setVisibility(View.GONE);
        } else {
            dayView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.VISIBLE);
        }

        // The bottom dividers are hidden only when a next row exists and shares the 8-character
        // month key; the last row always shows them.
        if ( position != getCount() - 1 && (position >= getCount() - 1 || item.getCreatedTime().substring(0, 8).equals( getItem(position + 1).getCreatedTime().substring(0, 8) ))) {
            divRightBottom.setVisibility(View.GONE);
            divLeftBottom.setVisibility(View.GONE);
        } else {
            divRightBottom.setVisibility(View.VISIBLE);
            divLeftBottom.setVisibility(View.VISIBLE);
        }

        // The top-left divider follows the day label, so it appears only on the first row of each
        // day.
        if ( weekView.getVisibility() == View.VISIBLE ) {
            divLeftTop.setVisibility(View.VISIBLE);
        } else {
            divLeftTop.setVisibility(View.GONE);
        }


        // Positive amounts get a "+" prefix; zero and negative amounts get no added prefix before
        // formatting.
        double log = item.getAddBalance();
        moneyView.setText(context.getString(R.string.unit_rmb, ( log> 0 ? "+" : "" ) + StringUtil.formatMoney(log) ));
    }
}
