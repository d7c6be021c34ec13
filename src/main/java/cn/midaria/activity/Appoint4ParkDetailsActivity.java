/*
 * Shows one parking space's deposit, hold time and price table, and lets the user book it.
 * onCreate reads the space, merchant and site identifiers from the intent, and initAfterViews uses
 * them to title the toolbar and call loadParkInfo. Pressing the appoint button runs checkContract
 * first. If the merchant agreement is unread, it opens AgreementDialogActivity with request code
 * 101, and booking follows only when that screen returns 102. If the agreement is already read,
 * reserveSpace runs at once. The scroll view's touch listener toggles the up and down arrows, and
 * it is attached only when the price table has more than two rows.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ContractNotice;
import cn.midaria.model.OrderIdPayload;
import cn.midaria.model.ParkDetailsResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.UserSession;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.InnerScrollView;

import java.util.HashMap;
import java.util.List;

public class Appoint4ParkDetailsActivity extends BaseActivity implements
        View.OnClickListener,View.OnTouchListener{
    /**
     * Identifiers from the launching intent. merchantId goes into all three requests, while
     * spaceId and siteCode go into the park-info and booking requests.
     */
    private String spaceId;
    private String siteName;
    private Button appointButton;
    private String merchantId;
    private String siteCode;
    private TextView moneyText;
    private TextView timeText;
    private TextView headerText;
    private ImageView icon;//内容的图片
    private TextView thirtyMinText;
    private TextView inText;
    private TextView outText;
    private TextView h24Text;
    private LinearLayout layout;
    private InnerScrollView scrollView;
    /**
     * Header row of the price table; the rows inflated per price entry are appended after it in
     * tableLayout.
     */
    private TableRow tableRow;//价格表主要属性内容
    private TableLayout tableLayout;//总表
    private ImageView parkOnArrow;
    private ImageView parkDownArrow;
    private double siteLat;
    private double siteLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. A missing coordinate falls back to 0.0, and
        // missing strings stay null in the request maps.
        if (getIntent() != null) {
            spaceId = getIntent().getStringExtra("spaceId");
            siteName = getIntent().getStringExtra("siteName");
            merchantId = getIntent().getStringExtra("merchantId");
            siteCode =  getIntent().getStringExtra("site_code");
            siteLat = getIntent().getDoubleExtra("siteLat",0.0);
            siteLng = getIntent().getDoubleExtra("siteLng", 0.0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apoint4_park_details;
    }

    @Override
    protected void initViews() {
        super.initViews();
        icon = (ImageView) findViewById(R.id.ivIcon);//停车场图片

        layout = (LinearLayout) findViewById(R.id.linear);
        scrollView = (InnerScrollView)findViewById(R.id.scrollView1);
        tableLayout = (TableLayout) findViewById(R.id.tablelayout);
        tableRow = (TableRow) findViewById(R.id.tableRow1);
        headerText = (TextView) findViewById(R.id.textView1);
        thirtyMinText = (TextView) findViewById(R.id.tvThirtyMin);
        inText = (TextView) findViewById(R.id.tvIn4);
        outText = (TextView) findViewById(R.id.tvOut4);
        h24Text = (TextView) findViewById(R.id.tv24h);

        appointButton = (Button) findViewById(R.id.btAppoint);

        moneyText = (TextView) findViewById(R.id.tvMoney);
        timeText = (TextView) findViewById(R.id.tvTime);
        parkOnArrow = (ImageView) findViewById(R.id.ivParkOn);
        parkDownArrow = (ImageView) findViewById(R.id.ivParkDown);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();

        // The title comes from the siteName extra, so it is null when the launcher did not pass
        // one.
        toolbar.setTitle(siteName);
        appointButton.setOnClickListener(this);
        loadParkInfo();
    }

    /**
     * Sends the customer id from UserSession together with the space identifiers. Every callback
     * path dismisses the loading indicator raised by showLoading before doing anything else.
     */
    public void loadParkInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("merchantId", merchantId);
        params.put("site_code", siteCode);
        params.put("spaceId", spaceId);

        showLoading();
        MyApplication.getServiceManager().findParkInfo(Appoint4ParkDetailsActivity.this, params, new RequestCallback() {

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(Appoint4ParkDetailsActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void showNetworkError(String errCode, String exception) {
                dismissLoading();
                Appoint4ParkDetailsActivity.this.showNetworkError(Appoint4ParkDetailsActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                try {
                    // The cast holds because ParkDetailsResponse.class is passed as the response
                    // type. Any exception while filling the screen, such as a null price list, is
                    // caught and printed, and the views filled up to that point stay as they are.
                    ParkDetailsResponse parkDetailsResponse = (ParkDetailsResponse) response;

                   ImageUtils.displayStubImage(parkDetailsResponse.getSpaceInfo().getImageUrl(), icon,
                           R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);
                    moneyText.setText("1.停车需缴纳"+parkDetailsResponse.getDeposit()+"元保证金：");//显示保证金存入金额
                    timeText.setText("2.预约该停车位系统将为您自动保留"+parkDetailsResponse.getReserveMinutes()+"分钟：");//系统保留时间
                    List<ParkDetailsResponse.PriceInfo>list=parkDetailsResponse.getPriceList();
                    //每个时间段价格
                    int num=list.size();
                    // One row is inflated per price entry and appended to tableLayout, so the
                    // table grows by exactly list.size() rows on each successful load.
                    TableRow[] tr=new TableRow[num];
                    for(int i=0;i<num;i++){
                        ParkDetailsResponse.PriceInfo priceInfo = list.get(i);
                        tr[i]=(TableRow)LayoutInflater.from(Appoint4ParkDetailsActivity.this).inflate(R.layout.item_park_reservations_table, null);
                        TextView textView4=(TextView)tr[i].findViewById(R.id.textView4);
                        textView4.setText(priceInfo.getPeriod());
                        TextView textView8=(TextView)tr[i].findViewById(R.id.textView8);
                        // Each price is compared as an exact string, so "0.00" shows 免费 while
                        // "5.00" shows "5.00元/小时"; a value written as "0" would be shown as a
                        // price.
                        if("0.00".equals(priceInfo.getThirtyMinPrice())){
                            textView8.setText("免费");
                        }else{
                            textView8.setText(priceInfo.getThirtyMinPrice()+"元/小时");
                        }
                        TextView textView9=(TextView)tr[i].findViewById(R.id.textView9);
                        if("0.00".equals(priceInfo.getWithin4hPrice())){
                            textView9.setText("免费");
                        }else{
                            textView9.setText(priceInfo.getWithin4hPrice()+"元/小时");
                        }
                        TextView textView10=(TextView)tr[i].findViewById(R.id.textView10);
                        if("0.00".equals(priceInfo.getOver4hPrice())){
                            textView10.setText("免费");
                        }else{
                            textView10.setText(priceInfo.getOver4hPrice()+"元/小时");
                        }
                        TextView textView17=(TextView)tr[i].findViewById(R.id.textView17);
                        // The all-day price carries only the 元 suffix, unlike the three hourly
                        // columns.
                        if("0.00".equals(priceInfo.getDayPrice())){
                            textView17.setText("免费");
                        }else{
                            textView17.setText(priceInfo.getDayPrice()+"元");
                        }
                        tableLayout.addView(tr[i]);
                    }
                    // With two entries, both arrows are hidden and no listener is attached. With
                    // three entries, the listener is attached and the arrows appear on the first
                    // move.
                    if(num<=2){//表格行数超过两行才加触摸监听
                        parkDownArrow.setVisibility(View.GONE);
                        parkOnArrow.setVisibility(View.GONE);
                    }else{
                        scrollView.setOnTouchListener(Appoint4ParkDetailsActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ParkDetailsResponse.class);
    }

    /** 预约停车位*/
    public void reserveSpace() {
        // Books the space using the space, merchant and site identifiers; unlike loadParkInfo, it
        // sends no customerId.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("spaceId", spaceId);
        params.put("merchantId", merchantId);
        params.put("site_code", siteCode);
        showLoading();
        MyApplication.getServiceManager().bookParkForLock(Appoint4ParkDetailsActivity.this, params, new RequestCallback() {

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(Appoint4ParkDetailsActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void showNetworkError(String errCode, String exception) {
                dismissLoading();
                Appoint4ParkDetailsActivity.this.showNetworkError(Appoint4ParkDetailsActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                OrderIdPayload orderIdResult = (OrderIdPayload) response;
            }
        }, OrderIdPayload.class);
    }

    /**检查合同*/
    private void checkContract(){
        // Only the merchantId is sent, because the agreement belongs to the merchant rather than
        // to the space.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantId", merchantId);
        showLoading();
        MyApplication.getServiceManager().findMerchantAgreement(Appoint4ParkDetailsActivity.this, params, new RequestCallback() {

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(Appoint4ParkDetailsActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void showNetworkError(String errCode, String exception) {
                dismissLoading();
                Appoint4ParkDetailsActivity.this.showNetworkError(Appoint4ParkDetailsActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                try {
                    ContractNotice contractNotice = (ContractNotice) response;
                    // Only the exact string "no" opens the agreement screen. Any other value,
                    // including null, goes straight to reserveSpace.
                    if("no".equals(contractNotice.getIsRead())){
                        Intent intent=new Intent(Appoint4ParkDetailsActivity.this,AgreementDialogActivity.class);
                        Bundle b =new Bundle();
                        b.putString("contractNO", contractNotice.getContractNO());
                        b.putString("merchantId", merchantId);
                        intent.putExtras(b);
                        // Request code 101 is the one onActivityResult checks for before booking.
                        startActivityForResult(intent, 101);
                    }else{
                        reserveSpace();//预约停车
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ContractNotice.class);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Booking continues only when the agreement screen finishes with 102; any other result,
        // such as backing out, leaves the space unbooked.
        if(requestCode==101){
            if(resultCode==102){
                reserveSpace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAppoint:
                checkContract();//先检查是否已经签署合同 再进行预约
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE is handled, so the arrows update while dragging but not on the final
        // release.
        switch(event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Both arrows are shown first and then hidden by the edge checks below, so in the
                // middle of the content both stay visible.
                parkOnArrow.setVisibility(View.VISIBLE);
                parkDownArrow.setVisibility(View.VISIBLE);

                // v is the scroll view, since this listener is registered only on scrollView.
                int scroolY=v.getScrollY();

                int height1= v.getHeight();
                // Height of the scrollable content, which is the scroll view's single child.
                int height2= scrollView.getChildAt(0).getMeasuredHeight();

                // At the top, only the down arrow is shown. For example, with a 300 px viewport,
                // 500 px of content and scrollY 0, the up arrow hides.
                if (scroolY == 0){
                    parkDownArrow.setVisibility(View.VISIBLE);
                    parkOnArrow.setVisibility(View.GONE);
                }
                // The bottom is reached when the offset plus the viewport height equals the
                // content height, as in 200 + 300 = 500. Then only the up arrow shows, unless the
                // content also starts at offset 0.
                if (scroolY + height1 == height2) {
                    parkDownArrow.setVisibility(View.GONE);
                    parkOnArrow.setVisibility(scroolY == 0 ? View.GONE : View.VISIBLE);
                }

                break;
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls normally.
        return false;

    }
}
