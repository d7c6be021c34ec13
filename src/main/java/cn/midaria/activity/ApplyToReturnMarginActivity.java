/*
 * Collects a margin refund request: the user ticks one or more causes in a grid of check boxes and
 * can add a free-text suggestion. On submit, validateInput requires at least one cause and rejects
 * text that XmlCharUtil flags as invalid. A non-cancellable dialog then asks the user to confirm.
 * submitApply joins the causes into one string, sends them with the suggestion, and on success
 * opens the wallet and closes this screen. CauseAdapter owns the selection state, and the activity
 * reads it only through getSelectedCauses.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.XmlCharUtil;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyToReturnMarginActivity extends BaseActivity implements
        View.OnClickListener {

    private MyGridView causesGrid;

    private EditText suggestionEdit;

    private Button submitButton;

    /**
     * Holds which causes are ticked; the activity reads the selection from here rather than from
     * the check boxes themselves.
     */
    private CauseAdapter causesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_to_return_margin;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        causesGrid = (MyGridView) findViewById(R.id.gv_causes_for_application);
        suggestionEdit = (EditText) findViewById(R.id.edt_suggestions);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initAfterViews() {
        // The positions of these resource strings are the keys CauseAdapter uses for selection, so
        // reordering the array changes which text each key maps to.
        List<String> causes = Arrays.asList(getResources().getStringArray(
                R.array.causes_for_application));
        causesAdapter = new CauseAdapter(causes, this,
                R.layout.item_causes_for_application);
        causesGrid.setAdapter(causesAdapter);
        submitButton.setOnClickListener(this);

        suggestionEdit.addTextChangedListener(new TextWatcher() {
            // This counter belongs to the watcher, so the emoji toast appears at most once per
            // screen. Submitting is still blocked by the check in validateInput.
            int warningCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit and only warns; the same check in validateInput is
                // what actually stops submission.
                if (XmlCharUtil.containsInvalidChar(s.toString())) {
                    if (warningCount == 0) {
                        ToastUtil.show(ApplyToReturnMarginActivity.this, "暂不支持表情，请删除后重试");
                        warningCount++;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                AnalyticsUtil.onEvent(this, "evt_deposite_return");
                // At least one cause must be chosen and the
                // suggestion must have no invalid characters. Each failure shows its own toast.
                boolean validated = validateInput();
                if (validated) {
                    // The causes are captured when submit is pressed, while the suggestion text is
                    // read later, when the positive button is clicked.
                    final String[] selectedCauses = getSelectedCauses();
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                            this);
                    builder.setMessageRes(R.string.dialog_msg_prompt_for_apply_to_returning);
                    builder.setPositiveButton(R.string.dialog_positive_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    submitApply(selectedCauses, suggestionEdit
                                            .getText().toString());
                                }
                            });
                    builder.setNegativeButton(R.string.dialog_negative_button_text,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create();
                    // Not cancellable, so only the two buttons close it; back or an outside tap
                    // does nothing.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    private boolean validateInput() {
        // getSelectedCauses builds a fresh array from the adapter on each call, so an empty array
        // means no box is currently ticked.
        if (getSelectedCauses().length == 0) {
            ToastUtil.show(this, R.string.prompt_please_choose_cause);
            return false;
        }
        if (XmlCharUtil.containsInvalidChar(suggestionEdit.getText().toString())) {
            ToastUtil.show(this, "暂不支持表情，请删除后重试");
            return false;
        }
        return true;
    }

    private String[] getSelectedCauses() {
        return causesAdapter.getSelectedItems();
    }

    private void submitApply(String[] causes, String advice) {
        // Each of the three callbacks below calls dismissLoading first, so the spinner is cleared
        // on success, network error and server message alike.
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("customerId", UserSession.getInstance().getUserId());
        // Each cause is followed by a semicolon, including the last one. For example, causes {"A",
        // "B"} give "A;B;". validateInput guarantees the array is not empty here.
        StringBuffer causesBuilder = new StringBuffer();
        for (String cause : causes) {
            causesBuilder.append(cause).append(";");
        }
        map.put("remarks", causesBuilder.toString());
        // A null or empty suggestion is sent as "" so the key is always present.
        map.put("advice", StringUtil.isEmpty(advice) ? "" : advice);
        MyApplication.getServiceManager().applyDrawBack(this, map,
                new RequestCallback() {

                    @Override
                    public void onSuccess(BaseResponse result) {
                        dismissLoading();
                        ToastUtil.showLong(
                                ApplyToReturnMarginActivity.this,
                                R.string.prompt_for_apply_submit_successfully);
                        // On success the user is sent to the wallet and this screen is finished,
                        // so pressing back will not return to the form.
                        IntentHelper
                                .goToWallet(ApplyToReturnMarginActivity.this);
                        finish();
                    }

                    @Override
                    public void showNetworkError(String traceId,
                                                 String errorMessage) {
                        dismissLoading();
                        ApplyToReturnMarginActivity.this.showNetworkError(ApplyToReturnMarginActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse result) {
                        dismissLoading();
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                                ApplyToReturnMarginActivity.this);
                        builder.setMessage(result.getMsg().getText());
                        builder.setPositiveButton(R.string.dialog_positive_button_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog dialog = builder.create();
                        // Unlike the confirmation dialog, this error dialog can be dismissed with
                        // back or an outside tap.
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }, BaseResponse.class);
    }

    /**
     * Adapter for the cause grid that tracks ticked rows by list position in a SparseBooleanArray.
     * Clicking a check box toggles its position in or out of the array.
     */
    private static class CauseAdapter extends SimpleItemAdapter<String> {

        /**
         * Only true entries are ever stored, because unticking deletes the key, so size() equals
         * the number of ticked causes.
         */
        SparseBooleanArray selectedPositions = new SparseBooleanArray(0);

        public CauseAdapter(List<String> items, Context context,
                            int itemLayoutId) {
            super(items, context, itemLayoutId);
        }

        @Override
        protected void convert(final ViewHolder holder, String item) {
            CheckBox causeCheckBox = (CheckBox) holder.getViewById(R.id.cb_cause);
            causeCheckBox.setText(item);
            // The listener is attached once per new holder. It reads the position from the holder
            // at click time instead of capturing it, so a reused view toggles the row it currently
            // shows.
            if (holder.isNew()) {
                causeCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getPosition();
                        if (selectedPositions.get(position)) {
                            selectedPositions.delete(position);
                        } else {
                            selectedPositions.put(position, true);
                        }
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        private int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * SparseBooleanArray keeps its keys sorted, so the result follows list order, not click
         * order. For example, ticking position 3 and then position 0 yields items 0 and 3 in that
         * order. With nothing ticked, a zero-length array is returned.
         */
        public String[] getSelectedItems() {
            if (selectedPositions.size() != 0) {
                List<String> selectedItems = new ArrayList<String>();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (selectedPositions.valueAt(i)) {
                        selectedItems.add(getItem(selectedPositions.keyAt(i)));
                    }
                }
                return selectedItems.toArray(new String[selectedItems.size()]);
            }
            return new String[0];
        }
    }
}
