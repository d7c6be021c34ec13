/*
 * Lists rental, charging or parking sites, narrows them by name as the user types, and opens the
 * matching appointment screen for a tapped site; in rental-select mode it returns that site to the
 * caller instead. The mode comes from the static listType, which onCreate, initAfterViews,
 * filterSites and onItemClick all branch on, so it has to be set before the activity starts.
 * Rental sites come from MapCache, while charging and parking sites come from a serialized bean in
 * the launch intent. Each mode keeps a full source list and a filtered list, and the filtered one
 * is the list handed to the adapter.
 */
package cn.midaria.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.midaria.R;
import cn.midaria.adapter.ChargeStationAdapter;
import cn.midaria.adapter.ParkingLotAdapter2;
import cn.midaria.adapter.PointListAdapter;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.model.SiteListResponse;
import cn.midaria.model.SiteListResult;
import cn.midaria.model.SiteListResult2;
import cn.midaria.util.map.MapCache;
import cn.midaria.util.MapMarkerHelper;
import cn.midaria.util.PermissionUtils;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares it and it keeps the last value assigned; a value outside
     * the four constants leaves the title, adapter and item clicks unset.
     */
    public static int listType;

    /**租赁点列表*/
    public static final int listTypeRent = 1;

    /**充电点列表*/
    public static final int listTypeCharge = 2;

    /**停车点列表*/
    public static final int listTypePark = 3;

    /**租赁点列表选*/
    public static final int listTypeRentSelect = 4;

    private String title;

    private XListView listView;

    private SiteListResult2 chargeBean;

    private SiteListResult parkBean;

    private EditText searchEdit;

    private List<SiteListResponse.SiteItem> rentSites ;

    private List<SiteListResult2.SiteItem> chargeSites ;

    private List<SiteListResult.SiteInfo> parkSites ;

    private View emptyView;

    /**
     * The filtered lists start as full copies in initAfterViews and are rebuilt on each text
     * change; the adapter is given these same list objects.
     */
    private List<SiteListResponse.SiteItem> filteredRentSites = new ArrayList<>();

    private List<SiteListResult2.SiteItem> filteredChargeSites = new ArrayList<>();

    private List<SiteListResult.SiteInfo> filteredParkSites = new ArrayList<>();

    private SimpleItemAdapter adapter = null;

    public static final String pointBeanKey = "pointBean";

    public static final String latLngKey = "LATLNG";

    /**
     * Passed to every adapter. It returns true only when coarse and fine location are both
     * granted; otherwise it starts a permission request and returns false without waiting for the
     * answer.
     */
    MapMarkerHelper.Guard locationPermission = new MapMarkerHelper.Guard() {
        @Override
        public boolean check() {
            boolean ok = true;
            if (!PermissionUtils.hasPermissions(
                    PointListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            )) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                });
                ok = false;
            }
            return ok;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The title and beans are set before super.onCreate. The rental modes take no bean,
        // charging expects a SiteListResult2 under pointBeanKey and parking expects a
        // SiteListResult under the same key.
        Intent intent = getIntent();
        if(listType == listTypeRent || listType == listTypeRentSelect){
            title = "租赁点列表";
        }else if(listType == listTypeCharge){
            title = "充电点列表";
            chargeBean = (SiteListResult2) intent.getSerializableExtra(pointBeanKey);
        }else if(listType == listTypePark){
            title = "停车点列表";
            parkBean = (SiteListResult) intent.getSerializableExtra(pointBeanKey);
        }

        super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static navigating flag each time this screen comes back to the foreground.
        MapMarkerHelper.navigating = false;
    }

    @Override
	protected int getLayoutId() {
		return R.layout.activity_point_list;
	}

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.empty_view);
        listView = (XListView)findViewById(R.id.lv_point_list);
        searchEdit =  (EditText)findViewById(R.id.et_earch_car);
        // Paging and pull-to-refresh are turned off because the whole list is already in memory.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
	protected void initAfterViews() {
		super.initAfterViews();

		toolbar.setTitle(title);
        if(listType == listTypeRent || listType == listTypeRentSelect){
        	// Rental mode reads MapCache.siteResponse directly, so that cache must be filled
        	// before this screen opens.
        	rentSites = MapCache.siteResponse.getList();
        	filteredRentSites.addAll(rentSites);

        	adapter = new PointListAdapter(MapCache.cachedLocation,filteredRentSites,this, R.layout.point_list_item, locationPermission);
        }else if(listType == listTypeCharge){
        	chargeSites = chargeBean.getSiteList();
        	filteredChargeSites.addAll(chargeSites);

        	adapter = new ChargeStationAdapter(MapCache.cachedLocation,filteredChargeSites,this, R.layout.point_list_item, locationPermission);
        }else if(listType == listTypePark){
            parkSites = parkBean.getSiteList();
            filteredParkSites.addAll(parkSites);

            adapter = new ParkingLotAdapter2(MapCache.cachedLocation,filteredParkSites,this, R.layout.point_list_item, locationPermission);
        }
        listView.setAdapter(adapter);

        // The listeners are attached after the adapter is set, so the first text change already
        // has an adapter to update.
        searchEdit.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
	}

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every edit and uses the full current text, not just the changed span.
        filterSites();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void filterSites() {
        if(listType == listTypeRent || listType == listTypeRentSelect){
        	filterRentSites();
        }else if(listType == listTypeCharge){
        	filterChargeSites();
        }else if(listType == listTypePark){
            filterParkSites();
        }
    }

    /**过滤租赁点*/
    private void filterRentSites() {
		// Rules shared by the three filters: nothing happens when the source list is null or
		// empty, and a site matches when its name contains the trimmed search text,
		// case-sensitively. Empty text matches every site because contains of an empty string is
		// true. For example, names 东门站 and 西门站 with the input " 东 " keep only 东门站.
		if(rentSites != null && rentSites.size()>0){
			filteredRentSites.clear();
			for (int i = 0; i < rentSites.size(); i++) {
				SiteListResponse.SiteItem matchItem = rentSites.get(i);
				String mSiteName = matchItem.getSiteName();

				if(mSiteName.contains(searchEdit.getText().toString().trim())){
					filteredRentSites.add(matchItem);
				}
	        }

			if(adapter!=null){
				// On a match the adapter gets the filtered list and the keyword; with no match the
				// adapter is cleared and the empty view is attached.
				if(filteredRentSites != null && filteredRentSites.size()>0){
					adapter.resetItems(filteredRentSites);
					((PointListAdapter) adapter).setKeyword(searchEdit.getText().toString().trim());
		        }else{
		            adapter.clearItems();
                    listView.setEmptyView(emptyView);
		        }
			}
		}
	}

    /**过滤充电点*/
	private void filterChargeSites() {
		if(chargeSites != null && chargeSites.size()>0){
			filteredChargeSites.clear();
			for (int i = 0; i < chargeSites.size(); i++) {
				SiteListResult2.SiteItem matchItem = chargeSites.get(i);
				String mSiteName = matchItem.getSiteName();
				if(mSiteName.contains(searchEdit.getText().toString().trim())){
					filteredChargeSites.add(matchItem);
				}
	        }
			if(adapter!=null){
				if(filteredChargeSites != null && filteredChargeSites.size()>0){
					adapter.resetItems(filteredChargeSites);
					((ChargeStationAdapter) adapter).setKeyword(searchEdit.getText().toString().trim());
		        }else {
		            adapter.clearItems();
                    listView.setEmptyView(emptyView);
		        }
			}
		}
	}

    /**过滤停车点*/
	private void filterParkSites() {
		if(parkSites != null && parkSites.size()>0){
			filteredParkSites.clear();
			for (int i = 0; i < parkSites.size(); i++) {
				SiteListResult.SiteInfo matchItem = parkSites.get(i);
				String mSiteName = matchItem.getSiteName();
				// Unlike the other two filters, this one skips parking sites whose name is null.
				if(mSiteName != null && mSiteName.contains(searchEdit.getText().toString().trim())){
					filteredParkSites.add(matchItem);
				}
	        }
			if(adapter!=null){
				if(filteredParkSites != null && filteredParkSites.size()>0){
					adapter.resetItems(filteredParkSites);
					((ParkingLotAdapter2) adapter).setFilterText(searchEdit.getText().toString().trim());
		        }else {
		            adapter.clearItems();
                    listView.setEmptyView(emptyView);
		        }
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listType == listTypeRent){
			// Items are read through the parent, so the position maps to what the adapter
			// currently shows rather than to the full source list.
			SiteListResponse.SiteItem item = (SiteListResponse.SiteItem)parent.getItemAtPosition(position);
            Intent intent = new Intent(this, Appoint4CarListActivity.class);
            intent.putExtra("siteId",item.getId());
            intent.putExtra("siteName", item.getSiteName());
            intent.putExtra("siteLat", item.getLat());
            intent.putExtra("siteLng", item.getLng());
			startActivity(intent);
		}else if(listType == listTypeCharge){
			SiteListResult2.SiteItem item = (SiteListResult2.SiteItem)parent.getItemAtPosition(position);
            Intent intent = new Intent(this, Appoint4ChargeListActivity.class);
            intent.putExtra("id",item.getId());
            intent.putExtra("siteName", item.getSiteName());
            intent.putExtra("siteLat", item.getLat());
            intent.putExtra("siteLng", item.getLng());
			startActivity(intent);
		}else if(listType == listTypePark){
			SiteListResult.SiteInfo item = (SiteListResult.SiteInfo)parent.getItemAtPosition(position);
            Intent intent = new Intent(PointListActivity.this,Appoint4ParkListActivity.class);
            intent.putExtra("id", item.getSiteCode()); //停车不用ID，用SiteCode
            intent.putExtra("siteName", item.getSiteName());
            intent.putExtra("siteLat", item.getLat());
            intent.putExtra("siteLng", item.getLng());
            startActivity(intent);
        }else if(listType == listTypeRentSelect){
            SiteListResponse.SiteItem item = (SiteListResponse.SiteItem)parent.getItemAtPosition(position);
            Intent intent = new Intent(this, Appoint4CarListActivity.class);
            intent.putExtra("siteId",item.getId());
            intent.putExtra("siteName", item.getSiteName());
            intent.putExtra("siteLat", item.getLat());
            intent.putExtra("siteLng", item.getLng());
            // Select mode builds the same extras as rental mode, but returns them as the result
            // and closes instead of opening the car list.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
	}
}
