/*
 * Lets the user pick a city. The current city arrives in the EXTRA_CURRENT_CITY extra and is shown
 * as the toolbar title and in a label. The full city list is fetched from the server into a grid.
 * Tapping a grid item returns that city under "cityName" with result code 1, while tapping the
 * current-city label simply closes the screen with no result.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.SimpleTextAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.CityListResult;
import cn.midaria.net.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市
 */
public class SwitchCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public final static String EXTRA_CURRENT_CITY = "currentLocationCity";

    private TextView cityNameView;
    private String currentCity;
    private GridView cityGrid;
    /**
     * The list starts empty, so the grid shows nothing until loadCities replaces the adapter's
     * items.
     */
    private List<CityListResult.CityItem> cities = new ArrayList<CityListResult.CityItem>();
    private SimpleTextAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        if (i != null) {
            // If the extra is absent, currentCity stays null, and the title and label are set from
            // that null value.
            currentCity = i.getStringExtra(EXTRA_CURRENT_CITY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_city;
    }

    @Override
    protected void initViews() {
        super.initViews();
        cityNameView = (TextView) findViewById(R.id.tvCurrentCity);
        cityGrid = (GridView) findViewById(R.id.gvCities);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle(currentCity);
        cityNameView.setText(currentCity);
        cityAdapter = new SimpleTextAdapter(cities, this, R.layout.item_switch_city);
        cityGrid.setAdapter(cityAdapter);
        cityGrid.setOnItemClickListener(this);
        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadCities();
    }

    /**
     * 加载城市
     */
    private void loadCities() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The current user's id is sent as customerId.
        params.put("customerId", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().findAllCities(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                CityListResult cityList = (CityListResult) baseResponse;
                List<CityListResult.CityItem> list = cityList.getList();
                if (cityAdapter != null) {
                    // The null check guards against a response arriving when the adapter does not
                    // exist.
                    cityAdapter.resetItems(list);
                }
            }

            // Network and server errors are ignored, so on failure the grid stays as it was and
            // the user sees no message.
            @Override
            public void showNetworkError(String title, String message) {

            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {

            }
        }, CityListResult.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityListResult.CityItem selectItem = (CityListResult.CityItem)parent.getItemAtPosition(position);
        // The launching intent is reused as the result data, so any extras it carried, including
        // the current city, go back along with "cityName".
        Intent i = getIntent();
        i.putExtra("cityName", selectItem.getCity());
        // The result code is the literal 1, not RESULT_OK, so callers must compare against 1.
        setResult(1, i);
        finish();
    }
}
