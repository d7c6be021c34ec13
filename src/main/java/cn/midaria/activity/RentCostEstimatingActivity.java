/*
 * Estimates the cost of a rental trip from a list of locations plus a return time held in
 * CostEstimateAdapter. The last row holds the return time and the second-to-last the return point.
 * Picking an address, a site or a time updates a row and calls estimateCost. estimateCost collects
 * the filled coordinates into planNodes. It runs a walking search from the device to the site
 * while walkingDuration is still 0, then a search over the nodes. routeListener's driving callback
 * turns the first route into kilometres and minutes and posts them to getCostEstimate. A
 * successful reply fills the total, the breakdown list, the discount text and the optional
 * description.
 */
package cn.midaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.CostEstimateAdapter;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.Location;
import cn.midaria.model.PriceResult;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DateUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.map.MapUtil;
import cn.midaria.widget.timepicker.TimePickerDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class RentCostEstimatingActivity extends BaseActivity {
    @BindView(R.id.lv_cost_estimate)
    ListView listView;
    @BindView(R.id.lv_cost_list)
    ListView lvCostList;
    @BindView(R.id.tv_estimate)
    TextView tvEstimate;
    @BindView(R.id.tv_cost_total)
    TextView tvCostTotal;
    @BindView(R.id.layout_estimate_result)
    LinearLayout layoutResult;
    @BindView(R.id.ic_estimate_help)
    View ivHelp;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_cost_discountDes)
    TextView tvDiscountDes;
    CostEstimateAdapter estimateAdapter;
    String priceId;
    String merchantId;
    String siteName;
    double siteLat;
    double siteLng;
    /**
     * Set from getItem(selectedPosition) in onActivityResult and changed in place with the
     * picker's result before the list is redrawn.
     */
    private Location selectedSite;
    /**
     * Last address chosen through the address search; its name, city and coordinates prefill the
     * next address search.
     */
    private Location lastSite;
    /**
     * Row being edited, stored before a picker is launched so onActivityResult knows which item to
     * update.
     */
    int selectedPosition;

    CostListAdapter costAdapter;
    private String helpUrl;
    private TimePickerDialog timePicker;
    /**
     * Becomes true once the user picks a return time, and nothing here sets it back. From then on,
     * the price duration runs from now to that time instead of coming from the driving duration.
     */
    private boolean customTimeSet;
    private int pendingFlag;
    int pendingIndex = 0;
    /**
     * Route points in list order, cleared and rebuilt on every estimateCost.
     */
    ArrayList<PlanNode> planNodes = new ArrayList<>();
    //步行距离
    private int walkingDistance;
    //步行时间 单位 秒
    private int walkingDuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rent_cost_estimating;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Missing latitude or longitude extras default to 0, which is also the value estimateCost
        // treats as having no coordinate.
        priceId = getIntent().getStringExtra("priceId");
        merchantId = getIntent().getStringExtra("merchantId");
        siteName = getIntent().getStringExtra("siteName");
        siteLat = getIntent().getDoubleExtra("siteLat", 0);
        siteLng = getIntent().getDoubleExtra("siteLng", 0);

        Location siteLocation = new Location(siteName, siteLat, siteLng);


        estimateAdapter = new CostEstimateAdapter(this, siteLocation);
        listView.setAdapter(estimateAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last two rows are special and row 0 ignores clicks; for example, with 4
                // rows, row 2 opens the site list (request 1), row 3 the time picker, and row 1
                // the address search (request 0).
                if (position == estimateAdapter.getCount() - 2) {
                    RentCostEstimatingActivity.this.selectedPosition = position;
                    // The list type is handed over as a static field on PointListActivity, set
                    // just before the launch, rather than as an intent extra.
                    PointListActivity.listType = 4;
                    startActivityForResult(new Intent(RentCostEstimatingActivity.this, PointListActivity.class), 1);
                } else if (position == estimateAdapter.getCount() - 1) {
                    // selectedPosition is not updated here because the time picker's listener
                    // always writes to the last row.
                    timePicker.show(DateUtil.getCurrentDateTime());
                } else if (position != 0) {
                    RentCostEstimatingActivity.this.selectedPosition = position;
                    Intent intent = new Intent(RentCostEstimatingActivity.this, AddrsSuggestionWithMapActivity.class);
                    // Prefill happens only after an address has been picked once.
                    if (lastSite != null) {
                        intent.putExtra("key_addrs_name", lastSite.getName());
                        intent.putExtra("key_city", lastSite.getCity());
                        intent.putExtra("key_latitude", lastSite.getLat());
                        intent.putExtra("key_longitude", lastSite.getLng());
                    }
                    startActivityForResult(intent, 0);
                }
            }
        });

        tvEstimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent(RentCostEstimatingActivity.this, "evt_usecar_now");
                finish();
            }
        });

        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RentCostEstimatingActivity.this, WebActivity.class);
                intent.putExtra("title", getString(R.string.title_cost_estimate_info));
                // Until the first successful estimate, helpUrl is still null and is passed as
                // such.
                intent.putExtra("url", helpUrl);
                startActivity(intent);
            }
        });

        // Must run inside initViews, because the last-row click handler calls show on this dialog.
        initTimePicker();

        costAdapter = new CostListAdapter(this);
        lvCostList.setAdapter(costAdapter);
    }


    /**
     * Nothing is requested until the second-to-last row (the return point) has a name; this relies
     * on the adapter having at least two rows.
     */
    public void estimateCost() {
        if (!TextUtils.isEmpty(estimateAdapter.getItem(estimateAdapter.getCount() - 2).getName())) {
            showLoading();
            //坐标集合重置
            planNodes.clear();

            for (int i = 0; i < estimateAdapter.getCount(); i++) {
                Location location = estimateAdapter.getItem(i);
                // Rows with no name, or with a zero latitude or longitude, are skipped, so only
                // filled points reach the route search.
                if (!TextUtils.isEmpty(location.getName()) && location.getLat() != 0 && location.getLng() != 0) {
                    planNodes.add(PlanNode.withLocation(new LatLng(location.getLat(), location.getLng())));
                }
            }
            //步行时间为空 需要计算一次
            if (walkingDuration == 0) {
                // The walking callback itself continues with searchRouteByNodes, so both branches
                // end in the same node search.
                searchRouteFromCurrent();
            } else {
                searchRouteByNodes();
            }
        }
    }

    public void searchRouteByNodes() {
        MapUtil.searchRoute(planNodes, routeListener);
    }

    /*
     * 计算当前位置到站点的路线
     * */
    public void searchRouteFromCurrent() {
        // Goes from the device location held by MyApplication to the site coordinates read from
        // the intent.
        MapUtil.searchRoute(PlanNode.withLocation(MyApplication.getInstance().getLocation()), PlanNode.withLocation(new LatLng(siteLat, siteLng)), routeListener);
    }


    /**
     * Only the walking and driving callbacks act; the transit, mass transit, indoor and biking
     * callbacks are empty.
     */
    private OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            // With no route lines, walkingDuration stays 0, so the next estimateCost call repeats
            // the walking search and this time is priced without the walking leg.
            if (walkingRouteResult.getRouteLines() != null) {
                //步行距离单位 米
                walkingDistance = walkingRouteResult.getRouteLines().get(0).getDistance();
                walkingDuration = walkingRouteResult.getRouteLines().get(0).getDuration();
                Log.d("算路", "onGetWalkingRouteResult: 步行🚫" + walkingDuration + "秒");
            }
            // Runs whether or not a walking line came back, so the price step always follows the
            // walking step.
            searchRouteByNodes();
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // Only the first route line is used. A null line list dismisses the loading and shows
            // a failure toast instead of pricing.
            if (drivingRouteResult.getRouteLines() != null) {
                int distance = drivingRouteResult.getRouteLines().get(0).getDistance();
                int duration = drivingRouteResult.getRouteLines().get(0).getDuration();
                Log.d("算路", "onGetDrivingRouteResult: " + duration);
                // Metres become kilometres before formatting, for example 12345 m gives 12.345.
                String distanceKm = StringUtil.formatKilometers((double) distance / 1000);

                // The last row's name holds the return time, either as picked by the user or as
                // written back below.
                String dateTime = estimateAdapter.getItem(estimateAdapter.getCount() - 1).getName();


                long duration1;
                if (customTimeSet) {
                    long timeMillis = System.currentTimeMillis();
                    long timeTo = DateUtil.parseMillis(dateTime);
                    // Whole minutes from now until the chosen time, for example a time 5430000 ms
                    // ahead gives 5430000 / 1000 / 60 = 90.
                    duration1 = (timeTo - timeMillis) / 1000 / 60;
                } else {
                    // Integer division drops partial minutes, for example 1530 s of driving gives
                    // 25.
                    duration1 = duration / 60;
                    long timeMillis = System.currentTimeMillis();
                    //重置时间
                    String arrivedTime = DateUtil.formatDateTime(1000 * ((walkingDistance > 5000 ? 0 : walkingDuration) + duration) + timeMillis);
                    estimateAdapter.getItem(estimateAdapter.getCount() - 1).setName(arrivedTime);
                    estimateAdapter.notifyDataSetChanged();
                }
                String merchantId = RentCostEstimatingActivity.this.merchantId;

                // The minutes are sent as a decimal string, alongside the formatted kilometres.
                MyApplication.getServiceManager().getCostEstimate(RentCostEstimatingActivity.this, priceId, distanceKm, duration1 + "", merchantId, new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        // The reply is cast to PriceResult, so getCostEstimate is expected to
                        // deliver that type on success.
                        PriceResult.PriceDetail data = ((PriceResult) response).getData();
                        helpUrl = data.getPriceUrl();
                        tvCostTotal.setText("¥ " + data.getTotalCost());
                        showEstimate(data);
                        ArrayList<String> discountDesList = data.getDiscountDesList();
                        if (discountDesList != null && discountDesList.size() > 0) {
                            // Joins the descriptions with newlines and no trailing one, for
                            // example [A, B, C] becomes A, newline, B, newline, C.
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < discountDesList.size(); i++) {
                                stringBuilder.append(discountDesList.get(i));
                                if (i + 1 == discountDesList.size()) {
                                    break;
                                }
                                stringBuilder.append("\n");
                            }
                            tvDiscountDes.setText(stringBuilder);
                        } else {
                            tvDiscountDes.setText("");
                        }


                        // Only calculation type "2" shows the description, which is rendered as
                        // HTML.
                        if ("2".equals(data.getCalType())) {
                            tvDescription.setVisibility(View.VISIBLE);
                            tvDescription.setText(Html.fromHtml(data.getDescribe()));
                        } else {
                            tvDescription.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void showServerMessage(BaseResponse response) {
                        super.showServerMessage(response);
                        // Each failure path also dismisses the loading shown in estimateCost, so
                        // the dialog never stays up.
                        dismissLoading();
                    }

                    @Override
                    public void showNetworkError(String error, String raw) {
                        super.showNetworkError(error, raw);
                        dismissLoading();
                    }
                });
            } else {
                // A missing driving route ends the estimate here, so the loading shown in
                // estimateCost is dismissed.
                dismissLoading();
                ToastUtil.showToast("算路失败");
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing, and no new estimate is run.
        if (resultCode == RESULT_OK) {
            selectedSite = estimateAdapter.getItem(selectedPosition);
            switch (requestCode) {
                // An address result carries a city as well and becomes lastSite. estimateCost
                // reads the item directly, so it does not depend on the list being redrawn first.
                case 0:
                    selectedSite.setName(data.getStringExtra("key_addrs_name"));
                    selectedSite.setCity(data.getStringExtra("key_city"));
                    selectedSite.setLat(data.getDoubleExtra("key_latitude", 0));
                    selectedSite.setLng(data.getDoubleExtra("key_longitude", 0));
                    lastSite = selectedSite;
                    estimateCost();
                    estimateAdapter.notifyDataSetChanged();
                    break;
                // A site result has no city, so the row keeps whatever city it had.
                case 1:
                    selectedSite.setName(data.getStringExtra("siteName"));
                    selectedSite.setLat(data.getDoubleExtra("siteLat", 0));
                    selectedSite.setLng(data.getDoubleExtra("siteLng", 0));
                    estimateAdapter.notifyDataSetChanged();
                    estimateCost();
                    break;
            }
        }
    }

    private void initTimePicker() {
        // 还车时间可选范围：从现在起一年内
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSelectedListener
                () {
            @Override
            public void onTimeSelected(String timestampStr, String timeFormatted, String tag) {

                // The picked timestamp string becomes the last row's name, which the driving
                // callback later parses with DateUtil.parseMillis.
                estimateAdapter.getItem(estimateAdapter.getCount() - 1).setName(timestampStr);
                estimateAdapter.notifyDataSetChanged();
                // The flag must be set before estimateCost so that the driving callback prices up
                // to the picked time.
                customTimeSet = true;
                estimateCost();
            }
        }, DateUtil.getCurrentDateTime(), DateUtil.addMinutes(DateUtil.getCurrentDateTime(), 365 * 24 * 60));

        timePicker.setCyclic(true);
        timePicker.setShowSeconds(false);
    }

    /**
     * Hides the row when the amount parses to 0; otherwise shows the label and the amount with a 元
     * suffix.
     */
    private void setPriceRow(String text, String numbers, TextView leftText, TextView rightText, RelativeLayout view) {
        if (StringUtil.parseAmount(numbers) == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            leftText.setText(text);
            rightText.setText(numbers + "元");
        }
    }

    private void showEstimate(PriceResult.PriceDetail detail) {
        List<CostItem> costItems = new ArrayList<>();

        double startPrice = StringUtil.parseAmount(detail.getStartingPrice());
        double costPrice = StringUtil.parseAmount(detail.getKmsCost()) + StringUtil.parseAmount(detail.getTimeCost());

        // When mileage plus time cost falls below the starting price, one starting-price row
        // replaces both. For example, a start of 30 against 12 + 10 = 22 shows only 30元.
        if (costPrice < startPrice) {
            addCostItem(costItems, "最低消费", detail.getStartingPrice());
        } else {
            // getKm must be a numeric string; its value is truncated for the label, so 12.8 shows
            // as 12.
            addCostItem(costItems, "里程 (" + (int) Double.parseDouble(detail.getKm()) + "公里)", detail.getKmsCost());
            addCostItem(costItems, "时长 (" + detail.getDuration() + "分钟)", detail.getTimeCost());
        }

        // The city discount row appears only when its amount is nonzero.
        addCostItem(costItems, detail.getCityDiscountDes(), detail.getCityDiscountCost());

        layoutResult.setVisibility(View.VISIBLE);

        // If every row was dropped, the adapter keeps the rows it showed before.
        if (!costItems.isEmpty()) {
            costAdapter.resetItems(costItems);
        }
    }


    /**
     * Amounts that parse to 0 are left out, and kept ones get the 元 suffix.
     */
    private void addCostItem(List<CostItem> list, String title, String cost) {
        if (StringUtil.parseAmount(cost) != 0) {
            list.add(new CostItem(title, cost + "元"));
        }
    }

    /**
     * One breakdown row: a title and a display value.
     */
    private static class CostItem {
        int kind;
        CharSequence title, value;
        Object tag;

        public CostItem(CharSequence title, CharSequence value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Starts with no list and is filled through resetItems. Each row binds the item's title and
     * value into item_cost_list.
     */
    private static class CostListAdapter extends SimpleItemAdapter<CostItem> {
        public CostListAdapter(Context context) {
            this(context, null);
        }

        public CostListAdapter(Context context, List<CostItem> list) {
            super(list, context, R.layout.item_cost_list);
        }

        @Override
        protected void bindItem(ViewHolder vh, CostItem item) {
            TextView tvTitle = (TextView) vh.getViewById(R.id.tv_title);
            TextView tvValue = (TextView) vh.getViewById(R.id.tv_value);
            tvTitle.setText(item.title);
            tvValue.setText(item.value);
        }
    }

}
