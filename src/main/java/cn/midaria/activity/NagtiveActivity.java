/*
 * Onboarding screen that pages through three guide layouts and then leaves for sign-in or the main
 * screen. initAfterViews inflates the pages, hands them to a ViewPager adapter, and attaches this
 * activity as the click listener for the buttons found inside those pages. Each of the three
 * buttons makes the same choice: with no stored session token it opens SignInActivity, otherwise
 * MainActivity, and it finishes this activity either way.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NagtiveActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private Button startButton;
	private Button skipButton1;
	private Button skipButton2;
	
	private ArrayList<View> guideViews;
	private LayoutInflater inflater;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_nagtive;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		viewPager=(ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initAfterViews() {
		inflater=LayoutInflater.from(this);
		
		// This must run before the listener setup below, because the three button fields are
		// assigned only inside initGuidePages.
		initGuidePages();
		
		viewPager.setAdapter(new GuidePagerAdapter(guideViews));
		
		startButton.setOnClickListener(this);
		skipButton1.setOnClickListener(this);
		skipButton2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSkip1:
		case R.id.btnSkip2:
		case R.id.start_btn:
			// An empty token is treated as signed out, so the user is sent to sign-in.
			if (StringUtil.isEmpty(UserSession.getInstance().getToken()))
				goToSignIn();
			else
				goToMain();
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化滑动页面
	 */
	private void initGuidePages() {
		guideViews = new ArrayList<View>();

		// The pages are inflated with no parent, so the adapter can add them to the pager itself.
		// Each button is looked up in the page that holds it.
		View view1 = LayoutInflater.from(this).inflate(R.layout.nag_guide1,
				null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.nag_guide2,
				null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.nag_guide3,
				null);

		guideViews.add(view1);
		guideViews.add(view2);
		guideViews.add(view3);
		
		//初始化button
		skipButton1 = (Button) view1.findViewById(R.id.btnSkip1);
		skipButton2 = (Button) view2.findViewById(R.id.btnSkip2);
		startButton = (Button) view3.findViewById(R.id.start_btn);
	}

	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void goToSignIn() {
		startActivity(new Intent(this, SignInActivity.class));
		finish();
	}

	/**
	 * 
	 * ViewPager的滑动适配器
	 * 
	 */
	class GuidePagerAdapter extends PagerAdapter {

		private List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This identity test works because instantiateItem returns the page view itself as the
			// key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager reuses the same three inflated views. They are added on demand and removed
			// in destroyItem, and never inflated again.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
