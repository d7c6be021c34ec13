/*
 * Shows a guide screen, keeps the intent's extras, and when the go-next view is tapped forwards
 * them unchanged to ISVSpeechActivity.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import cn.midaria.R;

public class ISVGuideActivity extends BaseActivity {

    Bundle arguments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_isv_guide;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            arguments = intent.getExtras();
        }
    }

    @OnClick(R.id.tv_go_next)
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_go_next:
                forwardToSpeech();
                break;
        }
    }

    private void forwardToSpeech() {
        // Without extras the tap does nothing and the guide stays open.
        if(arguments!=null){
            Intent intent = new Intent(this,ISVSpeechActivity.class);
            intent.putExtras(arguments);
            // FORWARD_RESULT hands ISVSpeechActivity's result to whoever started this guide, which
            // then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }
}
